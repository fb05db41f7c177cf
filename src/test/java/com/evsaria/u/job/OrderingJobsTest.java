/*
 * End-to-end ordering tests: each one seeds the stub server's state, logs in, walks the app's
 * screens under Robolectric and then checks both what the screens show and what the server
 * recorded as orders, menus, trades or queue tickets. Seeding locks server.state, as the base
 * class helpers do while reading it. Navigation goes through the shared helpers store, scan,
 * follow and opens, which wait for each asynchronous reply before the next tap. Each takeout and
 * table test starts from a restaurant page and ends by reading lastOrder() or items() back from
 * the server.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.evsaria.u.R;
import com.evsaria.u.activity.CommitInfoActivity;
import com.evsaria.u.activity.DishListActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.MenuListActivity;
import com.evsaria.u.activity.ODishConfirmActivity;
import com.evsaria.u.activity.OrderedDishesForTableActivity;
import com.evsaria.u.activity.QueueActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.model.ResponseJson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Reserve, takeout, order at a table, add dishes or merge, menus, queue. */
public class OrderingJobsTest extends OrderingTestCase {

	/**
	 * Full reservation path: the page's reserve entry, the commit screen with the seeded contact,
	 * desk type, party size and a time, then the stored order.
	 */
	@Test
	public void reserveATable() {
		loginSeeded();
		StoreDetailActivity store = store(1);
		click(store, R.id.storedetail_ll_reserve);
		CommitInfoActivity info = follow(store, CommitInfoActivity.class);
		waitForText(info, R.id.commitinfo_txt_name, "张三");
		((Spinner) info.findViewById(R.id.reserve_desk_type)).setSelection(1);
		type(info, R.id.commitinfo_edt_personcount, "6");
		pickTime(info, 19);
		// The free-table count for the chosen time must arrive before committing, or the commit
		// could run against a stale count.
		waitForText(info, R.id.commitinfo_txt_freecount, "6");
		click(info, R.id.commitinfo_btn_commit);
		waitForToast("提交成功");
		assertTrue(info.isFinishing());
		State.Order o = lastOrder();
		assertEquals(State.RESERVE, o.type);
		assertEquals(tomorrowAt(19), o.bookTime);
		assertEquals(6, o.persons);
		// Spinner position 1 is stored as desk type 12, so this checks the position-to-id mapping
		// rather than the position itself.
		assertEquals(12, o.deskTypeId);
		assertEquals("张三 13800000000", o.contactMan + " " + o.contactTel);
	}

	/**
	 * Walks each refusal in order: no time, a time out of hours, a full slot and then no contact.
	 */
	@Test
	public void reservationNeedsATimeAFreeTableAndAContact() {
		// Six reservations already booked for tomorrow 19:00 at restaurant 1 leave the 19:00 slot
		// with a free count of 0, while 12:00 stays at 6.
		synchronized (server.state) {
			for (int i = 0; i < 6; i++) {
				State.Order o = server.state.newOrder(State.RESERVE);
				o.restaurantId = 1;
				o.memberId = 1001;
				o.state = 4;
				o.bookTime = tomorrowAt(19);
				server.state.orders.put(o.code, o);
			}
		}
		// Logs in with an account other than the seeded one, so the contact field shows its
		// placeholder and the last commit fails on the missing contact.
		login("13900000000", "654321");
		StoreDetailActivity store = store(1);
		click(store, R.id.storedetail_ll_reserve);
		CommitInfoActivity info = follow(store, CommitInfoActivity.class);
		waitForText(info, R.id.commitinfo_txt_name, "请选择联系人");
		click(info, R.id.commitinfo_btn_commit);
		waitForToast("请选择就餐时间！");
		pickTime(info, 23);
		// 23:00 falls outside restaurant 1's hours, so the picker refuses it before any free count
		// is asked for.
		waitForToast("所选时间不在营业范围内...");
		pickTime(info, 19);
		waitForText(info, R.id.commitinfo_txt_freecount, "0");
		click(info, R.id.commitinfo_btn_commit);
		waitForToast("该时间已无空桌，请选择其他时间！");
		pickTime(info, 12);
		waitForText(info, R.id.commitinfo_txt_freecount, "6");
		click(info, R.id.commitinfo_btn_commit);
		waitForToast("请选择联系人！");
		// None of the refused commits may have reached the server as an order of member 1002.
		for (State.Order o : server.state.orders.values())
			assertTrue(o.memberId != 1002);
	}

	/**
	 * Delivery takeout: the time dialog refuses an empty slot, then a slot on tomorrow is picked
	 * and paid from the balance with the preset payment method.
	 */
	@Test
	public void orderTakeoutForDelivery() {
		loginSeeded();
		CommitInfoActivity info = takeout(1, "特辣", "回锅肉", "宫保鸡丁");
		waitForText(info, R.id.commitinfo_txt_name, "张三");
		openTimeDialog(info);
		// Confirming the dialog before choosing a slot must only toast and leave the field empty.
		answer("选取时间", DialogInterface.BUTTON_POSITIVE);
		assertEquals("请选择配送时间...", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(info, R.id.commitinfo_edt_time));
		click(info, R.id.commitinfo_edt_time);
		AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) times.findViewById(R.id.date_picker_spi)).setSelection(1);
		// Runs the spinner's selection handler so the slot list is refilled for that day before a
		// row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ListView slots = (ListView) times.findViewById(R.id.time_list);
		// Slot row 1 becomes 12:00-13:00, which the field text and the stored delivery window both
		// confirm.
		slots.performItemClick(slots.getAdapter().getView(1, null, slots), 1, 1);
		answer("选取时间", DialogInterface.BUTTON_POSITIVE);
		String day = new SimpleDateFormat("yyyy/MM/dd").format(tomorrowAt(12));
		assertEquals(day + " 12:00-13:00", text(info, R.id.commitinfo_edt_time));
		click(info, R.id.commitinfo_edt_time);
		times = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) times.findViewById(R.id.date_picker_spi)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		times.cancel();
		click(info, R.id.commitinfo_btn_commit);
		// Way id 0 keeps the preset payment method; only the pay password is typed.
		pay(payDialog(), 0, "123456");
		waitForToast("支付成功");
		assertEquals("返回主页", text(info, R.id.commitinfo_btn_commit));
		State.Order o = lastOrder();
		assertEquals("回锅肉 x1 (特辣), 宫保鸡丁 x1", items(o.code));
		assertEquals(tomorrowAt(12), o.deliveryStart);
		assertEquals(tomorrowAt(13), o.deliveryEnd);
		assertEquals("张三 四川省成都市锦江区 红星路二段1号", o.contactMan + " " + o.address);
		// After payment by balance the order leaves state 0 and the member's balance is debited.
		assertEquals(8, o.state);
		assertEquals(440.0, server.state.member(1001).balance, 0.001);
	}

	/**
	 * Self-pickup at restaurant 3: the screen relabels the time as pickup time, shows the pickup
	 * desk address, and payment goes through the Alipay row.
	 */
	@Test
	public void orderTakeoutForSelfPickup() {
		loginSeeded();
		CommitInfoActivity info = takeout(3, "红油", "钟水饺");
		assertEquals("取餐时间", text(info, R.id.commitinfo_txt_arrivetime_tag));
		waitForText(info, R.id.commitinfo_txt_address, "取餐地址： 宽窄巷子12号陈记取餐台");
		click(info, R.id.commitinfo_btn_commit);
		waitFor("the payment choice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// The positive button of the payment-method choice leads to the pay dialog.
		answer("请选择支付方式", DialogInterface.BUTTON_POSITIVE);
		// Alipay needs no pay password here, hence the empty string.
		pay(payDialog(), R.id.diaconfirmpay_ll_alipay, "");
		// The pay dialog closing is the only sign that the Alipay reply came back.
		waitFor("the Alipay reply", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		State.Order o = lastOrder();
		assertEquals("钟水饺 x1 (红油)", items(o.code));
		assertTrue(o.selfPickup);
		// The first ten characters of the field are the date in yyyy-MM-dd form, and pickup starts
		// at 12:00 that day.
		assertEquals(text(info, R.id.commitinfo_edt_time).substring(0, 10) + " 12:00",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(o.deliveryStart));
		assertEquals("宽窄巷子12号陈记取餐台", o.address);
		// The order stays in state 0 and its trade stays unpaid after the Alipay path.
		assertEquals(0, o.state);
		assertFalse(server.state.trades.values().iterator().next().paid);
	}

	@Test
	public void takeoutWithNoDeliveryDayAheadAsksForADate() {
		synchronized (server.state) {
			State.Restaurant x = server.state.restaurants.get(1);
			x.backdays = 0;
			// Clears today's bit from the seven-bit weekday mask; on a Monday DAY_OF_WEEK is 2, so
			// bit 1 goes and the mask is 127 & ~2 = 125. With backdays 0 the dialog is left with
			// no date to offer.
			x.supportWeeks = 127 & ~(1 << Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
		}
		loginSeeded();
		CommitInfoActivity info = takeout(1, null, "回锅肉");
		openTimeDialog(info);
		answer("选取时间", DialogInterface.BUTTON_POSITIVE);
		assertEquals("请选择日期...", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(info, R.id.commitinfo_edt_time));
	}

	/**
	 * Restaurant 2's hours run past midnight, so 01:00 and 20:00 are accepted while 10:00 is
	 * refused.
	 */
	@Test
	public void reservationKeepsToOpeningHoursPastMidnight() {
		loginSeeded();
		StoreDetailActivity store = store(2);
		click(store, R.id.storedetail_ll_reserve);
		CommitInfoActivity info = follow(store, CommitInfoActivity.class);
		waitForText(info, R.id.commitinfo_txt_name, "张三");
		pickTime(info, 10);
		waitForToast("所选时间不在营业范围内...");
		assertEquals("", text(info, R.id.commitinfo_edt_time));
		pickTime(info, 1);
		// The field writes hour and minute without padding, so 01:00 shows as 1:0:00.
		assertTrue(text(info, R.id.commitinfo_edt_time).endsWith(" 1:0:00"));
		pickTime(info, 20);
		assertTrue(text(info, R.id.commitinfo_edt_time).endsWith(" 20:0:00"));
	}

	/**
	 * Ordering after scanning table 101: three taps give three portions, one taste is set, and a
	 * second confirm adds to the same order instead of opening another.
	 */
	@Test
	public void orderAtAScannedTable() {
		loginSeeded();
		DishListActivity dishes = dishesAtTable(101, "A1");
		// Naming a dish twice taps its plus button twice, giving two portions of it.
		add(dishes, "回锅肉", "宫保鸡丁", "宫保鸡丁");
		assertEquals("已点 3 份", text(dishes, R.id.dishlist_txt_totalnum));
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		assertEquals("桌号：A1", text(confirm, R.id.odishconfirm_txt_deskid));
		taste(confirm, "回锅肉", "微辣");
		click(confirm, R.id.odishconfirm_btn_confirm);
		OrderedDishesForTableActivity ordered = opens(confirm, OrderedDishesForTableActivity.class);
		State.Order o = lastOrder();
		assertEquals(101, o.tableId);
		assertEquals(0, o.state);
		assertEquals("回锅肉 x1 (微辣), 宫保鸡丁 x2", items(o.code));
		// The table screen opens with type 1 and hides the merge button, since the order is the
		// user's own.
		assertEquals(1, ordered.getIntent().getIntExtra("type", -1));
		assertEquals(View.GONE, ordered.findViewById(R.id.merge_desk).getVisibility());
		// confirming again adds the dishes to the order just sent
		click(confirm, R.id.odishconfirm_btn_confirm);
		waitForToast("加菜成功");
		assertEquals(o.code, lastOrder().code);
		assertEquals("回锅肉 x1 (微辣), 宫保鸡丁 x2, 回锅肉 x1 (微辣), 宫保鸡丁 x2", items(o.code));
	}

	@Test
	public void addDishesToMyOrderAtTheTable() {
		// The user's own open order at table 102 already has one dish, so confirming appends the
		// new dish to it.
		State.Order mine = openOrder(1001, 102, 110101, 1);
		loginSeeded();
		DishListActivity dishes = dishesAtTable(102, "A2");
		add(dishes, "麻婆豆腐");
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		taste(confirm, "麻婆豆腐", "中辣");
		click(confirm, R.id.odishconfirm_btn_confirm);
		waitForToast("加菜成功");
		assertEquals("回锅肉 x1, 麻婆豆腐 x1 (中辣)", items(mine.code));
		opens(confirm, OrderedDishesForTableActivity.class);
	}

	@Test
	public void aTableReplyWithoutDishListsOnlyToasts() {
		loginSeeded();
		StoreDetailActivity store = store(1);
		// A table-check reply with result code 1 but no dish lists must end in the failure toast
		// and start no screen.
		store.onRefresh(11215, ResponseJson.getInstance("{\"code\":1,\"result\":[{\"orderCode\":\"A1\",\"memberId\":1001}]}"));
		assertEquals("请求失败，请重新提交！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(store).getNextStartedActivity());
	}

	@Test
	public void anotherMembersTableCanBeMergedWith() {
		// Another member's order at table 103; merging with it creates the user's own order linked
		// through mergedWith while the other order keeps its single dish.
		State.Order theirs = openOrder(1002, 103, 110201, 1);
		loginSeeded();
		StoreDetailActivity store = store(1);
		OrderedDishesForTableActivity ordered = ordersAtTable103(store);
		click(ordered, R.id.merge_desk);
		// The orders screen finished with a result, and handing it to the restaurant page is what
		// makes the page open the dish list.
		result(store, ordered);
		DishListActivity dishes = opens(store, DishListActivity.class);
		add(dishes, "宫保鸡丁");
		click(dishes, R.id.dishlist_btn_ok);
		click(follow(dishes, ODishConfirmActivity.class), R.id.odishconfirm_btn_confirm);
		// The new order is the last one of member 1001 once the merge request has been handled.
		waitFor("the merged order", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lastOrder().memberId == 1001;
			}
		});
		assertEquals(theirs.code, lastOrder().mergedWith);
		assertEquals(103, lastOrder().tableId);
		assertEquals("口水鸡 x1", items(theirs.code));
	}

	/**
	 * With two orders at table 103 both ticked, adding dishes returns the code of the order ticked
	 * second.
	 */
	@Test
	public void aSharedTableAddsToTheOrderTickedLast() {
		openOrder(1002, 103, 110201, 1);
		State.Order last = openOrder(1002, 103, 110101, 1);
		loginSeeded();
		OrderedDishesForTableActivity ordered = ordersAtTable103(store(1));
		// each order's checkbox has the order's index as its id
		click(ordered, 0);
		click(ordered, 1);
		click(ordered, R.id.add_dish);
		assertEquals(last.code, shadowOf(ordered).getResultIntent().getStringExtra("intentkey_int_ordercode"));
	}

	/**
	 * The table is taken by another member between the dish list and the confirm, so the confirm
	 * meets an occupied table and the positive answer adds to that order.
	 */
	@Test
	public void aTableTakenMeanwhileOffersToAddToItsOrder() {
		loginSeeded();
		DishListActivity dishes = dishesAtTable(104, "B1");
		add(dishes, "回锅肉");
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		// Seeded only now, after the confirm screen is open, so the app's earlier table check saw
		// the table free.
		State.Order theirs = openOrder(1002, 104, 110104, 1);
		click(confirm, R.id.odishconfirm_btn_confirm);
		waitFor("the occupied-table choice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		answer("该桌已有订单，请选择", DialogInterface.BUTTON_POSITIVE);
		waitForToast("加菜成功");
		assertEquals("麻婆豆腐 x1, 回锅肉 x1", items(theirs.code));
	}

	/**
	 * Saving the dishes as a menu: an empty selection is refused on both the confirm button and
	 * the save button, then two portions of one dish are saved.
	 */
	@Test
	public void saveTheDishesAsAMenu() {
		loginSeeded();
		DishListActivity dishes = dishesAtTable(105, "B2");
		// Recording the last started intent lets the check below prove the empty confirm opened
		// nothing new.
		Intent last = shadowOf(dishes).peekNextStartedActivity();
		click(dishes, R.id.dishlist_btn_ok);
		waitForToast("请至少选择一种菜品！");
		assertSame(last, shadowOf(dishes).peekNextStartedActivity());
		// Clears the recorded toasts so the next wait cannot be met by the toast the empty confirm
		// already raised.
		ShadowToast.reset();
		click(dishes, R.id.title_ibtn_right_0);
		waitForToast("请至少选择一种菜品！");
		add(dishes, "回锅肉", "回锅肉");
		click(dishes, R.id.title_ibtn_right_0);
		waitForToast("保存菜单成功，您可以到“我的菜单”中查看！");
		State.Menu menu = server.state.menus.values().iterator().next();
		assertEquals(1001, menu.memberId);
		assertEquals("回锅肉", menu.items.get(0).name);
		assertEquals(2, menu.items.get(0).num);
	}

	@Test
	public void reuseOneSavedMenuAtATableAndDeleteAnother() {
		// Two saved menus for member 1001: one with two portions and a taste is reused, the other
		// with three portions and no taste is deleted.
		int reused = menu(110102, 2, "微辣"), deleted = menu(110301, 3, "");
		loginSeeded();
		HomeActivity home = start(HomeActivity.class, null);
		tab(home, 3);
		click(home, R.id.framine_rl_menus);
		MenuListActivity menus = follow(home, MenuListActivity.class);
		final ListView list = (ListView) menus.findViewById(R.id.menulist_list_menu);
		int at = at(list, R.id.itemlist_menu_txt_dishnames, "宫保鸡丁x2");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		DishListActivity dishes = follow(menus, DishListActivity.class);
		assertEquals("已点 2 份", text(dishes, R.id.dishlist_txt_totalnum));
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		// A menu carries no table, so the confirm button asks for a table scan first.
		assertEquals("扫码选桌", text(confirm, R.id.odishconfirm_btn_confirm));
		click(confirm, R.id.odishconfirm_btn_confirm);
		// The desk name is percent-encoded in the code and must reach the screen decoded.
		scan(confirm, "591:type=3&storeId=1&deskId=106&deskName=%E7%89%A1%E4%B8%B9%E5%8E%85");
		assertEquals("桌号：牡丹厅", text(confirm, R.id.odishconfirm_txt_deskid));
		click(confirm, R.id.odishconfirm_btn_confirm);
		opens(confirm, OrderedDishesForTableActivity.class);
		assertEquals(106, lastOrder().tableId);
		assertEquals("宫保鸡丁 x2 (微辣)", items(lastOrder().code));

		// The menu list is still held by the menus screen, so after ordering it is searched again
		// for the row to delete.
		at = at(list, R.id.itemlist_menu_txt_dishnames, "米饭x3");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(at, null, list), at, 0);
		answer("删除菜单", DialogInterface.BUTTON_POSITIVE);
		// Deletion finishes only when the server reply shrinks the adapter to one row.
		waitFor("the row to go", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(0, at(list, R.id.itemlist_menu_txt_dishnames, "宫保鸡丁x2"));
		assertTrue(server.state.menus.containsKey(reused) && !server.state.menus.containsKey(deleted));
	}

	/**
	 * Queueing behind one waiting ticket, surviving a trip away from the app, seeing the wait
	 * count fall after the server calls the next ticket, then leaving.
	 */
	@Test
	public void queueForATableThenLeave() {
		synchronized (server.state) {
			State.QueueTicket ahead = new State.QueueTicket();
			// Takes the first ticket id, so the user's ticket is the next one, which is why id 2
			// is read below.
			ahead.id = server.state.nextTicketId++;
			ahead.restaurantId = 1;
			ahead.memberId = 1002;
			ahead.persons = 2;
			ahead.deskTypeId = 11;
			ahead.number = "A001";
			server.state.tickets.put(ahead.id, ahead);
		}
		loginSeeded();
		StoreDetailActivity store = store(1);
		click(store, R.id.storedetail_ll_queue);
		ActivityController<QueueActivity> screen = Robolectric.buildActivity(QueueActivity.class,
				shadowOf(store).getNextStartedActivity()).setup();
		QueueActivity queue = screen.get();
		assertEquals("姓名：张三", text(queue, R.id.queue_txt_name));
		type(queue, R.id.queue_edt_personcount, "3");
		click(queue, R.id.queue_btn_commit);
		waitForText(queue, R.id.queue_txt_queuenum, "A002");
		// After returning to the screen, the refresh button is shown again along with one table
		// still ahead.
		screen.pause().stop().restart().start().resume(); // away to another app and back
		assertEquals(View.VISIBLE, queue.findViewById(R.id.queue_btn_refresh).getVisibility());
		assertEquals("1", text(queue, R.id.queue_txt_waitdeskcount));
		State.QueueTicket ticket = server.state.tickets.get(2);
		assertEquals(3, ticket.persons);
		assertEquals(11, ticket.deskTypeId);
		assertEquals("就餐人数：3人", text(queue, R.id.queue_txt_personcount));
		// Calls the next ticket at restaurant 1, which clears the one ahead and drops the wait
		// count to 0 on refresh.
		server.callNext(1);
		click(queue, R.id.queue_btn_refresh);
		waitForText(queue, R.id.queue_txt_waitdeskcount, "0");
		click(queue, R.id.queue_btn_out);
		answer("退出排队", DialogInterface.BUTTON_POSITIVE);
		waitForToast("已取消排队");
		assertTrue(queue.isFinishing());
		// Leaving the queue marks the ticket with state -1 rather than removing it.
		assertEquals(-1, ticket.state);
	}

	// ---------------------------------------------------------------- helpers

	/** The restaurant 1 page -> order dishes -> the scanner reads the table's code -> the dish list. */
	private static DishListActivity dishesAtTable(int tableId, String tableName) {
		// The scan code carries the restaurant, table id and table name the dish list is opened
		// for.
		StoreDetailActivity store = store(1);
		click(store, R.id.storedetail_ll_orderdish);
		scan(store, "591:type=3&storeId=1&deskId=" + tableId + "&deskName=" + tableName);
		return opens(store, DishListActivity.class);
	}

	/** Order dishes on the restaurant 1 page -> the scanner reads table 103 -> the orders open there. */
	private static OrderedDishesForTableActivity ordersAtTable103(StoreDetailActivity store) {
		click(store, R.id.storedetail_ll_orderdish);
		scan(store, "591:type=3&storeId=1&deskId=103&deskName=A3");
		return opens(store, OrderedDishesForTableActivity.class);
	}

	/** Picks tomorrow at this hour in the reservation time dialog. */
	private static void pickTime(Activity info, int hour) {
		// Position 1 of the day spinner is tomorrow; the looper idle lets the dialog react before
		// the hour and minute are set and confirmed.
		click(info, R.id.commitinfo_edt_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.date_picker_spi)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.time_picker);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(0);
		answer("选取时间", DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Clears minutes, seconds and milliseconds so the value equals the stored times exactly;
	 * tomorrowAt(19) is tomorrow at 19:00:00.000 local time.
	 */
	private static long tomorrowAt(int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A menu of member 1001 at restaurant 1 with one dish; returns its id. */
	private int menu(int dishId, int num, String tastes) {
		// Takes the next menu id under the state lock and stores one item of the given dish,
		// portion count and taste.
		synchronized (server.state) {
			State.Menu m = new State.Menu();
			m.id = server.state.nextMenuId++;
			m.memberId = 1001;
			m.restaurantId = 1;
			m.items.add(State.item(server.state.restaurants.get(1).dish(dishId), num, tastes));
			server.state.menus.put(m.id, m);
			return m.id;
		}
	}

	/** Takeout at this restaurant: the dishes added, the first with this taste (or none), and confirmed. */
	private static CommitInfoActivity takeout(int restaurantId, String taste, String... names) {
		StoreDetailActivity store = store(restaurantId);
		click(store, R.id.storedetail_ll_takeout);
		DishListActivity dishes = follow(store, DishListActivity.class);
		add(dishes, names);
		click(dishes, R.id.dishlist_btn_ok);
		ODishConfirmActivity confirm = follow(dishes, ODishConfirmActivity.class);
		// A null taste leaves every dish without one; otherwise only the first named dish gets it.
		if (taste != null)
			taste(confirm, names[0], taste);
		click(confirm, R.id.odishconfirm_btn_confirm);
		return follow(confirm, CommitInfoActivity.class);
	}

	/** Taps the time field until the takeout settings have arrived and its dialog shows. */
	private static void openTimeDialog(final CommitInfoActivity info) {
		// The tap is repeated on every poll, because a tap before the takeout settings arrive
		// opens no time dialog.
		waitFor("the time dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				click(info, R.id.commitinfo_edt_time);
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "选取时间".equals(String.valueOf(shadowOf(d).getTitle()).trim());
			}
		});
	}
}
