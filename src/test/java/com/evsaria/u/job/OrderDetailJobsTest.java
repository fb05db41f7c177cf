/*
 * Drives the screens that open from a row of the Home Orders tab: reservation detail, open-order
 * detail and finished-order detail with its review. Each test first places an order on the stub
 * server through the shared post helpers, logs in, opens the list with orders() and taps a row
 * with open(). Prepaying and paying go through two dialogs in order, an amount alert and then the
 * pay dialog, and the results are checked both on screen and in server.state. order() reads server
 * state under its monitor.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.activity.CommentCommitActivity;
import com.evsaria.u.activity.DishListActivity;
import com.evsaria.u.activity.HaveOrderDetailActivity;
import com.evsaria.u.activity.ODishConfirmActivity;
import com.evsaria.u.activity.OrderDetailActivity;
import com.evsaria.u.activity.ReserveDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The detail screens a row of the order lists opens. */
public class OrderDetailJobsTest extends OrderJobsTestCase {

	/**
	 * Holds the monitor of server.state while looking up the order, as OrderListJobsTest does
	 * around its direct inserts.
	 */
	private State.Order order(String code) {
		synchronized (server.state) {
			return server.state.order(code);
		}
	}

	/** Taps data row i of a list whose rows open a screen. */
	private static void open(ListView list, int i) {
		// ListView positions count header views, so the data index is shifted by the header count
		// before the click; the bound row view is passed along.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
	}

	private static void waitForText(final Activity a, final int id, final String expected) {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	/** DishListActivity, started by from: one 回锅肉 from the first class, OK, then confirm. */
	private void addDish(Activity from) {
		// The dish list for restaurant 1 has four rows; the add button on row 0 adds one dish, and
		// the add is only done after the confirm screen's button gets the server's success toast.
		DishListActivity dishes = follow(from, DishListActivity.class);
		ListView list = (ListView) dishes.findViewById(R.id.fradishlist_list_dish);
		waitForRows(list, 4);
		row(list, 0).findViewById(R.id.itemlist_dish_img_add).performClick();
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		click(confirm, R.id.odishconfirm_btn_confirm);
		waitForToast("加菜成功");
	}

	private ReserveDetailActivity reservationDetail() {
		// reserve() makes the only reservation, so the list waits for one row and row 0 is it.
		ListView reserves = orders(R.id.fraorderlist_rbtn_reserve, R.id.fraorderlist_list_orderreserve, 1);
		open(reserves, 0);
		ReserveDetailActivity detail = follow(home, ReserveDetailActivity.class);
		waitForText(detail, R.id.reserve_store_name, "蜀香园");
		return detail;
	}

	/** Prepay: the amount dialog, then the pay dialog. */
	private static void prepay(ReserveDetailActivity detail, String amount) {
		click(detail, R.id.reserve_pay);
		((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(amount);
		confirm();
	}

	private static Dialog payDialog() {
		Dialog pay = ShadowDialog.getLatestDialog();
		// Fails at once if no dialog is showing, rather than handing back a dismissed one.
		assertTrue(pay.isShowing());
		return pay;
	}

	@Test
	public void aReservationAndItsDeposit() {
		String code = reserve();
		loginSeeded();
		ReserveDetailActivity detail = reservationDetail();
		// A new reservation starts with nothing paid and a total of zero.
		assertEquals("已付款：￥0.0", text(detail, R.id.reserve_payment));
		assertEquals("总计：￥0.00", text(detail, R.id.total_money));
		prepay(detail, "30");
		payFromWallet("123456");
		waitForToast("预付成功");
		assertEquals("已付款：￥30.0", text(detail, R.id.reserve_payment));
		prepay(detail, "20");
		payFromWallet("123456");
		// Two prepayments add up: 30 + 20 = 50 on the order, and the wallet drops from 500 to 450.
		waitForText(detail, R.id.reserve_payment, "已付款：￥50.0");
		assertEquals(50.0, order(code).reserveMoney, 0.001);
		assertEquals(450.0, server.state.member(1001).balance, 0.001);
	}

	@Test
	public void aDepositByAlipayStaysUnpaidAndAnEmptyAmountOpensNoPayDialog() {
		String code = reserve();
		loginSeeded();
		ReserveDetailActivity detail = reservationDetail();
		// An empty amount opens no pay dialog, so the latest dialog is the amount alert, which
		// closed when confirmed.
		prepay(detail, "");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		prepay(detail, "30");
		// The pay dialog's info text ends with the amount typed into the amount dialog, here 30.0.
		assertTrue(text(payDialog().getWindow().getDecorView(), R.id.diaconfirmpay_txt_info).endsWith("应付金额：￥30.0"));
		payDialog().findViewById(R.id.diaconfirmpay_ll_alipay).performClick();
		payDialog().findViewById(R.id.diaconfirmpay_btn_pay).performClick();
		// The pay dialog closing is taken as the sign that the server's reply arrived.
		waitFor("the reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Without the PaidAlipay shadow the Alipay route records a trade for 30 that is not paid,
		// so the deposit stays at 0 both on screen and on the order.
		State.Trade trade = server.state.trades.values().iterator().next();
		assertEquals(code, trade.orderCode);
		assertEquals(30.0, trade.money, 0.001);
		assertFalse(trade.paid);
		assertEquals("已付款：￥0.0", text(detail, R.id.reserve_payment));
		assertEquals(0.0, order(code).reserveMoney, 0.001);
	}

	@Test
	public void preOrderDishesForAReservation() {
		String code = reserve();
		loginSeeded();
		ReserveDetailActivity detail = reservationDetail();
		click(detail, R.id.reserve_dish);
		addDish(detail);
		assertEquals(1, order(code).items.size());
		assertEquals("回锅肉", order(code).items.get(0).name);
	}

	@Test
	public void anOpenOrderCallTheWaiterAddDishesAndCheckOut() {
		// Desk 104 with dish 110104 makes a fourth row after the three seeded dine-in orders; its
		// detail shows a total of 18.00.
		String code = dineIn(1, 104, 110104, -1);
		loginSeeded();
		ListView dishes = orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 4);
		open(dishes, 0);
		HaveOrderDetailActivity detail = follow(home, HaveOrderDetailActivity.class);
		waitForText(detail, R.id.total_money, "总计：￥18.00");
		assertEquals("蜀香园", text(detail, R.id.reserve_store_name));

		click(detail, R.id.call_the_waiter_btn);
		waitForToast("呼叫成功,请耐心等候。");
		// The waiter call is recorded on the server with the name of the order's table.
		assertEquals("B1", server.state.waiterCalls.get(0).tableName);

		click(detail, R.id.reserve_dish);
		addDish(detail);
		// Adding one dish to the open order makes two items on it.
		assertEquals(2, order(code).items.size());

		click(detail, R.id.reserve_pay);
		payFromWallet("123456");
		final View pay = detail.findViewById(R.id.reserve_pay);
		waitFor("pay hidden", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return pay.getVisibility() == View.GONE;
			}
		});
		assertEquals(View.GONE, detail.findViewById(R.id.reserve_dish).getVisibility());
		// Checkout hides both the pay and add-dish buttons; the order's state becomes 3 and the
		// wallet ends at 450.
		assertEquals(3, order(code).state);
		assertEquals(450.0, server.state.member(1001).balance, 0.001);
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key sets the detail's result; Robolectric does not deliver it, so it is handed
		// to home by hand, and the list row then reloads as 已结账.
		shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		waitForText(dishes, 0, R.id.itemlist_orderodish_txt_status, "已结账");
	}

	@Test
	public void anOpenTakeoutOrderHasNoTableToCallAWaiterTo() {
		takeout();
		loginSeeded();
		ListView outs = orders(R.id.fraorderlist_rbtn_takeout, R.id.fraorderlist_list_orderout, 2);
		open(outs, 0);
		HaveOrderDetailActivity detail = follow(home, HaveOrderDetailActivity.class);
		waitForText(detail, R.id.total_money, "总计：￥28.00");
		// Toasts are reset so the count covers only this click: a takeout order has no table, and
		// the click shows nothing and records no waiter call.
		ShadowToast.reset();
		click(detail, R.id.call_the_waiter_btn);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(server.state.waiterCalls.isEmpty());
	}

	@Test
	public void aFinishedOrderAndItsReview() {
		loginSeeded();
		ListView dishes = orders(R.id.fraorderlist_rbtn_orderdish, R.id.fraorderlist_list_orderodish, 3);
		// Row 2 of the three seeded dine-in orders is the finished order D100001.
		open(dishes, 2);
		OrderDetailActivity detail = follow(home, OrderDetailActivity.class);
		State.Order o = order("D100001");
		waitForText(detail, R.id.store_name, "店铺：蜀香园");
		assertEquals("订单编号：D100001", text(detail, R.id.order_code));
		// The paid amount is built from the order's own clearing(), so the label follows the
		// server's figure.
		assertEquals("实付金额：￥" + o.clearing(), text(detail, R.id.pay_money));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cash_pay).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.alipay_pay).getVisibility());
		assertEquals(3, ((ListView) detail.findViewById(R.id.dish_list)).getAdapter().getCount());

		click(detail, R.id.commit);
		CommentCommitActivity review = follow(detail, CommentCommitActivity.class);
		assertEquals("5.0 分", text(review, R.id.txt_level));
		((RatingBar) review.findViewById(R.id.star_level)).setRating(0);
		assertEquals("1.0 分", text(review, R.id.txt_level));
		((RatingBar) review.findViewById(R.id.star_level)).setRating(4);
		type(review, R.id.comment_content, "好吃\n下次再来");
		((CheckBox) review.findViewById(R.id.cb_niming)).setChecked(true);
		click(review, R.id.commit);
		waitForToast("评价成功，感谢您的评价！");
		assertTrue(review.isFinishing());
		State.Comment c = server.state.comments.get(server.state.comments.size() - 1);
		// The newline is dropped from the content, and the anonymous box sends the user name 匿名用户;
		// joining the fields checks all of them in one assert.
		assertEquals("D100001|4|好吃下次再来|匿名用户", c.orderCode + "|" + c.star + "|" + c.content + "|" + c.userName);

		click(detail, R.id.commit);
		CommentCommitActivity again = follow(detail, CommentCommitActivity.class);
		// A second review of the same order is refused by the server, and the screen stays open.
		click(again, R.id.commit);
		waitForToast("该订单已评价过");
		assertFalse(again.isFinishing());
	}
}
