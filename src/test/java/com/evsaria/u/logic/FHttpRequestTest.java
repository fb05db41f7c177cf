/*
 * Tests FHttpRequest against a local HTTP server that each test starts on a free port. The
 * server's handler picks its reply by path. For ok.ashx it echoes the posted form body inside a
 * code 1 JSON reply. It answers code 0 for fail.ashx and code 4 for busy.ashx, and gives HTML for
 * any other path. Every test goes through run(), which sends fixed params under task id 132. It
 * then pumps the main looper until the loading dialog closes, and the test checks what Rec
 * recorded.
 */
package com.evsaria.u.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.evsaria.u.model.ResponseJson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FHttpRequestTest {
	private HttpServer server;
	private String base;
	private Activity activity;

	/** Records the callbacks FHttpRequest makes. */
	static class Rec implements Refresh {
		/**
		 * calls counts both onRefresh and onTimeOut, while timeOuts counts only the latter, so
		 * calls minus timeOuts is the number of onRefresh callbacks.
		 */
		int calls, taskId, timeOuts;
		Object[] params;

		public void onRefresh(int taskId, Object... params) {
			calls++;
			this.taskId = taskId;
			this.params = params;
		}

		public void onDoing(int taskId, Object... params) {
		}

		public void onTimeOut(int taskId) {
			calls++;
			timeOuts++;
			this.taskId = taskId;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port; base reads the chosen port back after
		// start().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					// The "\\A" delimiter makes the whole body one token; an empty body yields no
					// token, hence the "" fallback.
					Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
					String form = s.hasNext() ? s.next() : "";
					String path = ex.getRequestURI().getPath();
					// ok.ashx puts the raw form text into result, so a test can see exactly how
					// FHttpRequest encoded its params.
					String reply = path.endsWith("ok.ashx") ? "{\"code\":1,\"msg\":\"\",\"type\":1,\"result\":\"" + form + "\"}"
							: path.endsWith("fail.ashx") ? "{\"code\":0,\"msg\":\"密码错误\"}"
							: path.endsWith("busy.ashx") ? "{\"code\":4,\"msg\":\"\",\"result\":[]}" : "<html>oops</html>";
					byte[] b = reply.getBytes("UTF-8");
					// The length must be the UTF-8 byte count, not the char count: each Chinese
					// character in the fail message takes three bytes.
					ex.sendResponseHeaders(200, b.length);
					OutputStream out = ex.getResponseBody();
					out.write(b);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Rec run(String url, boolean fialReturn, HashMap<String, Object> attach) throws Exception {
		Rec rec = new Rec();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pageIndex", 2);
		params.put("name", "张三 &");
		// The null value is expected to be sent as an empty value, "key=".
		params.put("key", null);
		FHttpRequest request = new FHttpRequest(activity, rec, 132, url, params);
		request.setFialReturn(fialReturn);
		request.setAttachParams(attach);
		request.request();
		// The newest dialog is taken to be the loading dialog that request() showed.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// the reply is handled on the main thread together with the dismissal of the dialog
		for (int i = 0; i < 400 && loading.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(loading.isShowing());
		return rec;
	}

	@Test
	public void goodReplyReachesOnRefreshWithAttachAndPage() throws Exception {
		HashMap<String, Object> attach = new HashMap<String, Object>();
		attach.put("orderCode", "A1");
		Rec rec = run(base + "ok.ashx", false, attach);
		assertEquals(1, rec.calls);
		assertEquals(132, rec.taskId);
		ResponseJson rj = (ResponseJson) rec.params[0];
		assertEquals(1, rj.getCode());
		// Wrapping in & lets each contains check match a whole pair; the name is expected UTF-8
		// percent-encoded, with the space as + and & as %26.
		String form = "&" + rj.getResult() + "&";
		assertTrue(form, form.contains("&pageIndex=2&") && form.contains("&key=&")
				&& form.contains("&name=%E5%BC%A0%E4%B8%89+%26&"));
		// params[1] is the attach map passed in, and params[2] the page index taken from
		// pageIndex.
		assertEquals(attach, rec.params[1]);
		assertEquals(2, Integer.parseInt(rec.params[2].toString()));
	}

	@Test
	public void codeZeroIsToastedAndConsumedUnlessFialReturn() throws Exception {
		// With fialReturn false, a code 0 reply is only shown as a toast of its msg and never
		// reaches onRefresh.
		Rec rec = run(base + "fail.ashx", false, null);
		assertEquals(0, rec.calls);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

		rec = run(base + "fail.ashx", true, null);
		assertEquals(1, rec.calls);
		assertEquals(0, ((ResponseJson) rec.params[0]).getCode());
		// A null attach map is passed through as null.
		assertNull(rec.params[1]);
	}

	@Test
	public void otherCodesAreDelivered() throws Exception {
		Rec rec = run(base + "busy.ashx", false, null);
		assertEquals(4, ((ResponseJson) rec.params[0]).getCode());
	}

	@Test
	public void notJsonAndServerDownCallOnTimeOut() throws Exception {
		// An HTML reply that is not JSON is reported through onTimeOut, just like an unreachable
		// server.
		Rec rec = run(base + "page.html", false, null);
		assertEquals(1, rec.timeOuts);
		assertEquals(132, rec.taskId);

		// Binding and then closing a socket gives a port that nothing listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		rec = run("http://127.0.0.1:" + port + "/ok.ashx", false, null);
		assertEquals(1, rec.timeOuts);
		// calls equals timeOuts here, so onRefresh was not called.
		assertEquals(1, rec.calls);
	}
}
