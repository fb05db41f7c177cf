/*
 * Pays open bills through the app's screens against a stub server, then checks what the server's
 * state holds afterwards. Each test seeds an order, logs in, and reaches the pay dialog in one of
 * two ways: scanBill scans the bill's code from Home, and orderAtPayFirstTable sends an order at a
 * pay-first restaurant. It then pays with a way and a password, and checks the toast, the order's
 * state and the balances in server.state. Every test waits for a toast or a condition before
 * reading server.state, so the payment has reached the server before the asserts run.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import com.evsaria.u.R;
import com.evsaria.u.activity.DishListActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.ODishConfirmActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** Pay a bill by scanning its code, and the pay dialog's ways to pay as the ordering jobs use them. */
public class PayJobsTest extends OrderingTestCase {

	@Test
	public void payABillByScanningItsCodeFromTheWallet() {
		// The bill is opened before login, so the scan finds it unpaid; its amount of 64.00 is
		// checked through the dialog text below.
		State.Order bill = openOrder(1001, 104, 110101, 2);
		loginSeeded();
		DialogConfirmPay dialog = scanBill(bill.code);
		// The info text is compared exactly, line breaks included, and its due amount is written
		// with a single decimal.
		assertEquals("订单号：" + bill.code + "\n订单金额：￥64.00\n优惠金额：￥0.00\n已付金额：￥0.00\n应付金额：￥64.0",
				text(dialog, R.id.diaconfirmpay_txt_info));
		assertEquals("591钱包（余额￥500.00）", text(dialog, R.id.diaconfirmpay_txt_checks591));
		assertEquals("商家钱包（余额￥220.00）", text(dialog, R.id.diaconfirmpay_txt_checkstore));
		// With 0 as the way to pay, the charge comes from the 591 wallet, as the balance check
		// below shows: 500.00 - 64.00 = 436.00.
		pay(dialog, 0, "123456");
		waitForToast("订单支付成功！");
		// bill is the State.Order object that the server updates, so its fields show the payment
		// without a new lookup.
		assertEquals(3, bill.state);
		assertEquals(64.0, bill.paidWallet, 0.001);
		State.Member m = server.state.member(1001);
		assertEquals(436.0, m.balance, 0.001);
		// The newest platform record is the last one in the list.
		State.PlatformRecord rec = server.state.platformRecords.get(server.state.platformRecords.size() - 1);
		assertEquals(bill.code + " 64.0", rec.orderCode + " " + rec.money);
	}

	@Test
	public void walletPaymentNeedsThePayPasswordAndEnoughMoney() {
		State.Order bill = openOrder(1001, 104, 110101, 2);
		loginSeeded();
		DialogConfirmPay dialog = scanBill(bill.code);
		// An empty password is refused, and the dialog stays open, so the same dialog is used
		// again for the wrong-password try.
		pay(dialog, 0, "");
		waitForToast("支付密码不能为空！");
		assertTrue(dialog.isShowing());
		pay(dialog, 0, "654321");
		waitForToast("支付密码错误");
		// The balance is lowered on the server, and a new scan is made so the payment runs against
		// it; the toast echoes the 10.00.
		server.state.member(1001).balance = 10;
		pay(scanBill(bill.code), 0, "123456");
		waitForToast("591钱包余额不足，当前余额￥10.00");
		// After all three refusals nothing has moved: the bill is still unpaid and the wallet
		// still holds 10.
		assertEquals(0, bill.state);
		assertEquals(0.0, bill.paid(), 0.001);
		assertEquals(10.0, server.state.member(1001).balance, 0.001);
	}

	@Test
	public void aBillCanBePaidFromTheStoreWalletAndAlipayLeavesItUnpaid() {
		State.Order bill = openOrder(1001, 104, 110101, 2);
		loginSeeded();
		pay(scanBill(bill.code), R.id.diaconfirmpay_ll_balancestore, "123456");
		waitForToast("订单支付成功！");
		State.Card card = server.state.cards.get(501);
		// The store card held 220 before the payment; 220 - 64 = 156. Only the sum of balance and
		// gift is checked, so how the charge is split between them does not matter.
		assertEquals(136.0 + 20.0, card.balance + card.gift, 0.001);
		assertEquals(64.0, bill.paidCard, 0.001);
		assertEquals(500.0, server.state.member(1001).balance, 0.001);

		final State.Order other = openOrder(1001, 105, 110102, 1);
		// Alipay takes no password, so an empty one is passed.
		pay(scanBill(other.code), R.id.diaconfirmpay_ll_alipay, "");
		waitFor("the online trade", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.state.trades.size() == 1;
			}
		});
		// Exactly one trade exists by this point, so the first value is the one this payment
		// created.
		State.Trade trade = server.state.trades.values().iterator().next();
		assertEquals(other.code + " 28.0", trade.orderCode + " " + trade.money);
		// Idling the main looper runs any pending main-thread work before the test checks that the
		// trade is still unpaid.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(trade.paid);
		assertEquals(28.0, other.due(), 0.001);
	}

	@Test
	public void aPayFirstRestaurantTakesCashOrAnOnlinePayment() {
		loginSeeded();
		ODishConfirmActivity confirm = orderAtPayFirstTable(201);
		// The negative button takes the cash path, which needs no pay dialog.
		answer("该店铺需先支付，请选择支付方式", DialogInterface.BUTTON_NEGATIVE);
		waitFor("the cash order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the newest order on the server is the one for table 201.
				return lastOrder().tableId == 201;
			}
		});
		assertEquals(2, lastOrder().payCashType);
		assertEquals(4, lastOrder().state);

		confirm = orderAtPayFirstTable(202);
		// The positive button opens the pay dialog, which is paid from the wallet like a scanned
		// bill.
		answer("该店铺需先支付，请选择支付方式", DialogInterface.BUTTON_POSITIVE);
		pay(payDialog(), 0, "123456");
		waitForToast("支付成功");
		// A successful payment closes the confirm screen.
		assertTrue(confirm.isFinishing());
		State.Order o = lastOrder();
		assertEquals(202, o.tableId);
		assertEquals(33, o.state);
		// The wallet balance drops, which confirms the wallet paid this order and not cash.
		assertEquals(452.0, server.state.member(1001).balance, 0.001);
	}

	// ---------------------------------------------------------------- helpers

	/** Home -> scan -> the bill's code; the scanner's result opens the pay dialog on Home. */
	private static DialogConfirmPay scanBill(String orderCode) {
		// Type 5 with orderType 2 is the bill-code form that ScanJobsTest also scans.
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.framain_img_scanner);
		scan(home, "591:type=5&orderType=2&orderId=" + orderCode);
		return payDialog();
	}

	/** Restaurant 2 (pay first) -> scan a table -> one pot -> send the order. */
	private static ODishConfirmActivity orderAtPayFirstTable(int tableId) {
		StoreDetailActivity store = store(2);
		click(store, R.id.storedetail_ll_orderdish);
		// A type 3 table code for store 2; the desk name is made from the table id, for example
		// T201.
		scan(store, "591:type=3&storeId=2&deskId=" + tableId + "&deskName=T" + tableId);
		DishListActivity dishes = opens(store, DishListActivity.class);
		add(dishes, "牛油红锅");
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		// The confirm screen is returned after sending, so callers can answer the pay-first
		// question and later check that it finishes.
		click(confirm, R.id.odishconfirm_btn_confirm);
		return confirm;
	}

	/**
	 * Fails with a ClassCastException if the id is not a TextView.
	 */
	private static String text(DialogConfirmPay dialog, int id) {
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}
}
