package com.evsaria.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.LoginActivity;
import com.evsaria.u.i.Constants;
import com.evsaria.u.logic.FHttpRequest;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the job tests: each test runs the app's real screens against the server stand-in, started
 * in-process on a free port, with the app's Constants pointed at it as AboutActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(0);
		server.verbose = false;
		Constants.BASE_URL = server.baseUrl();
		Constants.urlChanged();
		System.setProperty("evsaria.update.url", server.baseUrl() + "json/getNewApp.ashx");
	}

	/**
	 * Requests still running are answered within this test, not in the next one's set-up (where
	 * their replies would reach a torn-down app): each is awaited and its reply delivered, until none
	 * is left.
	 */
	@After
	public void stopServer() throws InterruptedException {
		for (int round = 0; round < 10; round++) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().startsWith(FHttpRequest.class.getName())) {
						running = true;
						t.join(10000);
						break;
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (!running)
				break;
		}
		server.stop();
	}

	/** Runs the main looper (replies of background requests included) until the condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for " + what);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app has shown this toast (the latest one). */
	protected static void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The data rows a list holds, its header and footer left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void waitForRows(final ListView list, final int n) {
		waitFor(n + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(list) == n;
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		else
			intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity `from` started last must be of class `cls`; it is started and returned. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Shows one of Home's four tabs (1 Orders, 2 Cards, 3 Mine). */
	protected static void tab(HomeActivity home, int index) {
		((ViewGroup) home.findViewById(R.id.linearLayout1)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through LoginActivity, as a user does. */
	protected static void login(String account, String password) {
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_edt_account, account);
		type(login, R.id.login_edt_pswd, password);
		click(login, R.id.login_btn_login);
		waitFor("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(true, new SPUserInfo(login).isLogined());
	}

	/** The seeded member 1001 (balance 500, pay password 123456). */
	protected static void loginSeeded() {
		login("13800000000", "123456");
	}
}
