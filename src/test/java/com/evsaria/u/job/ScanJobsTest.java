/*
 * Scans codes from Home and checks where each kind leads. scan() taps Home's scan icon, captures
 * the started request, and builds ScannerActivity with the code in the "scan_text" extra. Table
 * and queue codes open store detail, a bill opens the pay dialog on Home, a link opens a view
 * intent, plain text is toasted, and a WeChat table code asks for a login when no one is signed
 * in. The request is kept in a field so returnToHome can hand the scanner's result back for that
 * same request. home is inherited and must be started before scan().
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evsaria.u.R;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.LoginActivity;
import com.evsaria.u.activity.ScannerActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A code scanned from Home, each kind to its screen. */
public class ScanJobsTest extends OrderJobsTestCase {
	/**
	 * Set by each scan() and read by returnToHome, which must follow the scan whose result it
	 * delivers.
	 */
	private Intent request;

	/** Home's scan icon; the scanner stand-in reads this code. */
	private ScannerActivity scan(String code) {
		click(home, R.id.framain_img_scanner);
		// This consumes the queued start, so each scan reads its own request.
		request = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(ScannerActivity.class.getName(), request.getComponent().getClassName());
		// The scanner is built from a copy of the request plus the code to read.
		ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class,
				new Intent(request).putExtra("scan_text", code)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return scanner;
	}

	/** Waits until the scanner has acted on its code and closed. */
	private static ScannerActivity closed(final ScannerActivity scanner) {
		waitFor("the scanner to close", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		return scanner;
	}

	/** The scanner's result handed back to Home, once the scanner has closed. */
	private void returnToHome(ScannerActivity scanner) {
		closed(scanner);
		// Forwards the scanner's result code and intent to Home; the bill's pay dialog opens only
		// after this.
		shadowOf(home).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent storeDetail(ScannerActivity scanner, int autoskip) {
		Intent next = shadowOf(scanner).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("intentkey_int_storeId", 0));
		// The asserts below show autoskip 2 for a table code and 4 for a queue code.
		assertEquals(autoskip, next.getIntExtra("intentkey_int_autoskip_type", 0));
		assertTrue(scanner.isFinishing());
		return next;
	}

	@Test
	public void aTableAQueueABillALinkAndText() {
		// The bill is opened first so the type 5 code finds it unpaid; its 58.00 shows in the
		// dialog.
		String bill = dineIn(1, 105, 110103, -1);
		home = start(HomeActivity.class, null);

		Intent table = storeDetail(scan("591:type=3&storeId=1&deskId=101&deskName=A1"), 2);
		assertEquals(101, table.getIntExtra("intentkey_int_presetdeskid", 0));
		assertEquals("A1", table.getStringExtra("intentkey_int_presetdeskname"));

		// The queue code carries desk 0 and an empty desk name.
		storeDetail(scan("591:type=4&storeId=1&deskId=0&deskName="), 4);

		returnToHome(scan("591:type=5&orderType=2&orderId=" + bill));
		Dialog pay = ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof DialogConfirmPay && pay.isShowing());
		assertTrue(text(pay.getWindow().getDecorView(), R.id.diaconfirmpay_txt_info).startsWith("订单号：" + bill + "\n订单金额：￥58.00"));
		// Dismissed so it does not stay open under the later scans.
		pay.dismiss();

		Intent link = shadowOf(scan("http://example.com/menu")).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/menu", link.getDataString());

		scan("蜀香园欢迎您");
		waitForToast("蜀香园欢迎您");
	}

	@Test
	public void aSettledBillIsNotPaidAgain() {
		home = start(HomeActivity.class, null);
		// D100001 is already settled in the seeded data, so a notice opens instead of the pay
		// dialog.
		returnToHome(scan("591:type=5&orderType=2&orderId=D100001"));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(notice).getTitle());
		assertEquals("该账单已结账", shadowOf(notice).getMessage());
	}

	@Test
	public void aWeChatTableCodeNeedsALogin() {
		home = start(HomeActivity.class, null);
		ScannerActivity scanner = scan("http://weixin.qq.com/q/desk101");
		// Without a login the scanner toasts and starts LoginActivity.
		waitForToast("请先登录！");
		assertEquals(LoginActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());

		loginSeeded();
		// After login the WeChat code resolves to table 104, named B1; closed() waits for the
		// scanner to finish before its started intent is read.
		Intent table = storeDetail(closed(scan("http://weixin.qq.com/q/desk104")), 2);
		assertEquals(104, table.getIntExtra("intentkey_int_presetdeskid", 0));
		assertEquals("B1", table.getStringExtra("intentkey_int_presetdeskname"));
	}
}
