/*
 * Exercises the four lists of the Orders tab (reservations, queue numbers, takeout and dine-in)
 * and the buttons each row shows for its state. Tests place orders on the stub server with the
 * inherited post helpers, or change its state directly (confirmOrder, setOrderState, callNext,
 * inserted orders), then log in and load a list with orders(). Each action is checked twice: in
 * the row's status label after the list reloads, and in the order's state held by the server.
 * PaidAlipay replaces the Alipay SDK's pay call for the one test that needs a paid result.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evsaria.u.R;
import com.evsaria.u.activity.Create2dDialogActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.OrderListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubserver.State;

/** The four order lists and what their rows offer. */
public class OrderListJobsTest extends OrderJobsTestCase {
	/**
	 * The status label id of each list's row layout, used by the label checks below.
	 */
	private static final int RESERVE_STATUS = R.id.itemlist_orderreserve_txt_status, OUT_STATUS = R.id.itemlist_orderout_txt_status,
			DISH_STATUS = R.id.itemlist_orderodish_txt_status, QUEUE_STATUS = R.id.itemlist_orderqueue_txt_status;

	/**
	 * Reads under the monitor of server.state, as the direct inserts below do.
	 */
	private State.Order order(String code) {
		synchronized (server.state) {
			return server.state.order(code);
		}
	}

	@Test
	public void fourListsWithTheirStateLabelsAndPages() {
		// One reservation stays pending and a second is confirmed on the server, so the list has
		// two rows in different states.
		String pending = reserve();
		server.confirmOrder(reserve());
		String number = queue(1);
		loginSeeded();
		ListView reserves = orders(R.id.fraorderlist_rbtn_reserve, R.id.fraorderlist_list_orderreserve, 2);
		assertEquals("已预定", text(row(reserves, 0), RESERVE_STATUS));
		// Only the pending reservation offers cancel; the confirmed one hides it.
		assertFalse(shown(row(reserves, 0), R.id.itemlist_orderreserve_img_cancel));
		assertEquals("待确认", text(row(reserves, 1), RESERVE_STATUS));
		assertTrue(shown(row(reserves, 1), R.id.itemlist_orderreserve_img_cancel));
		assertEquals(4, order(pending).state);

		click(home, R.id.fraorderlist_rbtn_queue);
		ListView queues = (ListView) home.findViewById(R.id.fraorderlist_list_orderqueue);
		waitForRows(queues, 1);
		assertEquals("排队中", text(row(queues, 0), QUEUE_STATUS));
		assertEquals(number, text(row(queues, 0), R.id.itemlist_orderqueue_txt_queuenum));

		click(home, R.id.fraorderlist_rbtn_takeout);
		ListView outs = (ListView) home.findViewById(R.id.fraorderlist_list_orderout);
		waitForRows(outs, 1);
		// The single seeded takeout order is finished, and a finished row shows none of cancel,
		// pay or confirm-received.
		View done = row(outs, 0);
		assertEquals("已完成", text(done, OUT_STATUS));
		assertFalse(shown(done, R.id.itemlist_orderout_img_cancel) || shown(done, R.id.itemlist_orderout_img_pay)
				|| shown(done, R.id.itemlist_orderout_img_pay_ok));

		// Mine → Orders: the same lists in OrderListActivity, 20 rows a page.
		synchronized (server.state) {
			// 21 inserted finished orders plus the three seeded dine-in orders make 24, one more
			// page than the first 20 rows.
			for (int i = 0; i < 21; i++) {
				State.Order o = server.state.newOrder(State.DINE_IN);
				o.memberId = 1001;
				o.restaurantId = 1;
				o.state = 3;
				server.state.orders.put(o.code, o);
			}
		}
		tab(home, 3);
		click(home, R.id.framine_rl_orders);
		OrderListActivity mine = follow(home, OrderListActivity.class);
		click(mine, R.id.fraorderlist_rbtn_orderdish);
		ListView dishes = (ListView) mine.findViewById(R.id.fraorderlist_list_orderodish);
		waitForRows(dishes, 20);
		// With 20 data rows bound, index 20 is the list's footer; tapping it loads the next page,
		// 20 + 4 = 24 rows.
		row(dishes, 20).findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(dishes, 24);
		assertEquals("已结账", text(row(dishes, 0), DISH_STATUS));
		assertEquals("挂单", text(row(dishes, 21), DISH_STATUS));
		assertEquals("已结账", text(row(dishes, 23), DISH_STATUS));
		// A finished dine-in row shows neither cancel nor pay.
		assertFalse(shown(row(dishes, 23), R.id.itemlist_orderodish_img_cancel) || shown(row(dishes, 23), R.id.itemlist_orderodish_img_pay));
		// Messages opens the same lists.
		click(home, R.id.framine_rl_msgs);
		follow(home, OrderListActivity.class);
	}

	@Test
	public void emptyListsAndLoggedOut() {
		// Logged out, the list stays empty, the app asks for login and the empty image shows.
		orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 0);
		waitForToast("请先登录");
		assertTrue(shown(home.getWindow().getDecorView(), R.id.fraorderlist_img_null));

		// For this account the empty image shows on the tab while the reservation list's adapter
		// holds two rows.
		login("13900000000", "654321");
		home = start(HomeActivity.class, null);
		tab(home, 1);
		final View empty = home.findViewById(R.id.fraorderlist_img_null);
		waitFor("the empty image", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, ((ListView) home.findViewById(R.id.fraorderlist_list_orderreserve)).getAdapter().getCount());
	}

	@Test
	public void cancelAPendingReservation() {
		String code = reserve();
		loginSeeded();
		ListView reserves = orders(R.id.fraorderlist_rbtn_reserve, R.id.fraorderlist_list_orderreserve, 1);
		// A pending reservation can be cancelled; after the dialog the label and the server state
		// change together.
		row(reserves, 0).findViewById(R.id.itemlist_orderreserve_img_cancel).performClick();
		confirm();
		waitForText(reserves, 0, RESERVE_STATUS, "已取消");
		assertEquals(-2, order(code).state);
	}

	@Test
	public void takeoutQrCodeOfTheOrder() throws Exception {
		String code = takeout();
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		row(outs, 0).findViewById(R.id.create2d_img_btn).performClick();
		Create2dDialogActivity qr = follow(home, Create2dDialogActivity.class);
		// The QR image is read back into ARGB pixels and decoded with ZXing; the text must be the
		// order's code.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.view_2d_img)).getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText());
	}

	@Test
	public void payATakeoutOrderFromTheList() {
		String code = takeout();
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		// A takeout order that must be paid first shows pay; paying 28 from the wallet leaves 500
		// − 28 = 472.
		assertEquals("支付后下单成功", text(row(outs, 0), OUT_STATUS));
		row(outs, 0).findViewById(R.id.itemlist_orderout_img_pay).performClick();
		payFromWallet("123456");
		waitForText(outs, 0, OUT_STATUS, "支付成功待商家确认");
		assertEquals(8, order(code).state);
		assertEquals(472.0, server.state.member(1001).balance, 0.001);
	}

	/** Alipay answering that the user paid, in place of the stand-in's unpaid. */
	@Implements(className = "com.alipay.sdk.app.PayTask")
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			return "resultStatus={9000};memo={};result={}";
		}
	}

	@Test
	@Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay")
	public void anAlipayPaymentMarksTheRowPaid() {
		takeout();
		// The dine-in order adds a fourth row to the three seeded ones, giving a second unpaid row
		// for the Alipay route.
		dineIn(1, 101, 110101, -1);
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		row(outs, 0).findViewById(R.id.itemlist_orderout_img_pay).performClick();
		// The password is empty because the Alipay route does not use the wallet's pay password.
		payBy(R.id.diaconfirmpay_ll_alipay, "");
		waitForText(outs, 0, OUT_STATUS, "支付成功待商家确认");
		assertFalse(shown(row(outs, 0), R.id.itemlist_orderout_img_pay));

		click(home, R.id.fraorderlist_rbtn_orderdish);
		ListView dishes = (ListView) home.findViewById(R.id.fraorderlist_list_orderodish);
		waitForRows(dishes, 4);
		row(dishes, 0).findViewById(R.id.itemlist_orderodish_img_pay).performClick();
		payBy(R.id.diaconfirmpay_ll_alipay, "");
		waitForText(dishes, 0, DISH_STATUS, "支付成功待商家确认");
		assertFalse(shown(row(dishes, 0), R.id.itemlist_orderodish_img_pay));
	}

	@Test
	public void confirmATakeoutOrderWasReceived() {
		String code = takeout();
		// Paying on the server with the MD5 of the pay password makes the row show 已付款待确认, which
		// hides cancel and offers confirm-received.
		post("checkout.ashx", "mid", 1001, "orderId", code, "state", 1, "payPass", State.md5("123456"));
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		assertEquals("已付款待确认", text(row(outs, 0), OUT_STATUS));
		assertFalse(shown(row(outs, 0), R.id.itemlist_orderout_img_cancel));
		row(outs, 0).findViewById(R.id.itemlist_orderout_img_pay_ok).performClick();
		confirm();
		waitForText(outs, 0, OUT_STATUS, "已完成");
		assertEquals(3, order(code).state);
	}

	@Test
	public void cancelATakeoutOrder() {
		String code = takeout();
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		row(outs, 0).findViewById(R.id.itemlist_orderout_img_cancel).performClick();
		confirm();
		waitForText(outs, 0, OUT_STATUS, "已取消");
		assertEquals(-2, order(code).state);
	}

	@Test
	public void payADineInOrderOnlineOrInCash() {
		// Two dine-in orders give five rows; row 1 is paid from the wallet (500 − 468 = 32 taken)
		// and row 0 is sent as cash through the dialog's negative button.
		String online = dineIn(1, 101, 110101, -1);
		String cash = dineIn(2, 201, 210101, -1);
		loginSeeded();
		ListView dishes = orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 5);
		View first = row(dishes, 1);
		assertEquals("已下单", text(first, DISH_STATUS));
		assertFalse(shown(first, R.id.itemlist_orderodish_img_cancel));
		first.findViewById(R.id.itemlist_orderodish_img_pay).performClick();
		payFromWallet("123456");
		waitForToast("支付成功");
		waitForText(dishes, 1, DISH_STATUS, "已结账");
		assertEquals(3, order(online).state);
		assertEquals(468.0, server.state.member(1001).balance, 0.001);

		assertEquals("支付后下单成功", text(row(dishes, 0), DISH_STATUS));
		row(dishes, 0).findViewById(R.id.itemlist_orderodish_img_pay).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("下单成功");
		// Choosing cash leaves the order at state 4 with payCashType 2, matching what dineIn with
		// payCashType 2 produces.
		assertEquals(4, order(cash).state);
		assertEquals(2, order(cash).payCashType);
	}

	@Test
	public void cancelADineInOrder() {
		// Ordering with payCashType 2 puts the row at 待确认 with cancel shown.
		String code = dineIn(1, 102, 110102, 2);
		loginSeeded();
		ListView dishes = orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 4);
		assertEquals("待确认", text(row(dishes, 0), DISH_STATUS));
		row(dishes, 0).findViewById(R.id.itemlist_orderodish_img_cancel).performClick();
		confirm();
		waitForToast("取消成功");
		waitForText(dishes, 0, DISH_STATUS, "已取消");
		assertEquals(-2, order(code).state);
	}

	@Test
	public void refusedCancelAndWrongPayPasswordLeaveTheRow() {
		String seated = dineIn(1, 103, 110103, 2);
		String unpaid = dineIn(1, 104, 110104, -1);
		loginSeeded();
		ListView dishes = orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 5);
		// The state changes on the server after the list loaded, so the row still offers cancel;
		// the server refuses it and the label stays.
		server.setOrderState(seated, 2);
		row(dishes, 1).findViewById(R.id.itemlist_orderodish_img_cancel).performClick();
		confirm();
		waitForToast("正在用餐，无法取消");
		assertEquals("待确认", text(row(dishes, 1), DISH_STATUS));
		assertEquals(2, order(seated).state);

		row(dishes, 0).findViewById(R.id.itemlist_orderodish_img_pay).performClick();
		// A wrong pay password is refused: the row, the order's state 0 and the balance of 500 are
		// all unchanged.
		payFromWallet("654321");
		waitForToast("支付密码错误");
		assertEquals("已下单", text(row(dishes, 0), DISH_STATUS));
		assertEquals(0, order(unpaid).state);
		assertEquals(500.0, server.state.member(1001).balance, 0.001);
	}

	@Test
	public void leaveOrRefreshAQueueFromTheList() {
		// Two queue numbers at restaurants 1 and 4 give two rows.
		queue(1);
		queue(4);
		loginSeeded();
		ListView queues = orders(R.id.fraorderlist_rbtn_queue, R.id.fraorderlist_list_orderqueue, 2);
		row(queues, 1).findViewById(R.id.itemlist_orderqueue_img_cancel).performClick();
		confirm();
		waitForText(queues, 1, QUEUE_STATUS, "已作废");
		// A cancelled number shows 已作废 and no refresh button; the server's ticket 1 state becomes
		// -1.
		assertFalse(shown(row(queues, 1), R.id.itemlist_orderqueue_img_refresh));
		assertEquals(-1, server.state.tickets.get(1).state);

		// Calling the next number on the server changes nothing in the list until the row's
		// refresh button is pressed; row 1 keeps its cancelled label.
		server.callNext(4);
		row(queues, 0).findViewById(R.id.itemlist_orderqueue_img_refresh).performClick();
		waitForText(queues, 0, QUEUE_STATUS, "已完成");
		assertEquals("已作废", text(row(queues, 1), QUEUE_STATUS));
	}
}
