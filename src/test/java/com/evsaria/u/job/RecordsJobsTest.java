/*
 * Checks the record screens against data seeded in the stub server: membership cards on Home's VIP
 * tab with a card's use records, platform spending records, on-account records with their store
 * filter, paging, and the empty states. Tests change server.state while holding its lock, log in,
 * then read list rows through the adapter. texts() flattens each row into one string and masks
 * timestamps as "<date>", so the expected strings do not depend on the clock. Row positions start
 * at 1 because position 0 is the header. opensOrder and secondPage hold the shared steps for
 * tapping a row and loading the footer's next page.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.MyCreditRecordActivity;
import com.evsaria.u.activity.OrderDetailActivity;
import com.evsaria.u.activity.PlatformUseRecordActivity;
import com.evsaria.u.activity.UseRecordActivity;
import com.evsaria.u.view.xlistview.XListView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubserver.State;

/** Membership cards and their records, platform spending records, on-account records. */
public class RecordsJobsTest extends AppTestCase {

	@Test
	public void cardsOnTheVipTabAndACardsRecordsOpenTheOrder() {
		// Seeding happens while holding server.state's lock, as every state change in this class
		// does, and before login sends any request.
		synchronized (server.state) {
			State st = server.state;
			st.cardRecord(st.cards.get(501), st.order("D100001"), "蜀香园", 30, 5, "订单支付");
		}
		loginSeeded();
		HomeActivity home = tab(2);
		ListView cards = (ListView) home.findViewById(R.id.vip_list);
		// The member has two cards, at positions 1 and 2.
		waitForRows(cards, 2);
		View row = row(cards, 1);
		// collect() walks hidden children too, so the collapsed details (holder, phone, points,
		// number) already show up here before the row is expanded.
		assertEquals("蜀香园餐饮|金卡|余额：220.0|蜀香园餐饮|张三|13800000000|余额：220.0\n积分：350.0|NO: SXY00001|使用记录",
				texts(row));
		assertTrue(texts(row(cards, 2)).startsWith("京味坊|普通会员|余额：50.0|"));
		View more = row.findViewById(R.id.vip_more_ll);
		// The row is a view built by the adapter on its own, and clicks on it still toggle its
		// more panel.
		row.findViewById(R.id.vip_ll).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());

		row.findViewById(R.id.use_record).performClick();
		UseRecordActivity records = follow(home, UseRecordActivity.class);
		// The supplierId extra is carried from the tapped card.
		assertEquals(1, records.getIntent().getIntExtra("supplierId", 0));
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitForRows(list, 2);
		assertEquals("<date>|消费：￥30.00|赠送：￥5.00|余额：￥200.00", texts(row(list, 1)));
		// The second row was already in the server's data; only the first was seeded here.
		assertEquals("<date>|消费：￥0.00|赠送：￥0.00|余额：￥200.00", texts(row(list, 2)));
		opensOrder(records, list, 1, "订单编号：D100001");
	}

	@Test
	public void platformRecordsFromMineAndARecordOpensTheOrder() {
		synchronized (server.state) {
			State st = server.state;
			// The platform record is linked to order D100003, which is the order the first row
			// must open.
			st.platformRecord(st.member(1001), 2, 102, "订单支付", st.order("D100003"));
		}
		loginSeeded();
		PlatformUseRecordActivity records = fromMine(R.id.framine_rl_consume_order, PlatformUseRecordActivity.class);
		assertEquals("平台消费记录", text(records, R.id.title_txt_center));
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitForRows(list, 2);
		assertEquals("老码头火锅|<date>|-102.00(订单支付)", texts(row(list, 1)));
		// The recharge row has an empty store name, so after substring(1) drops the first
		// separator the string still begins with "|".
		assertEquals("|<date>|+500.00(充值)", texts(row(list, 2)));
		opensOrder(records, list, 1, "订单编号：D100003");
	}

	@Test
	public void creditRecordsWithTheStoreFilter() {
		loginSeeded();
		final MyCreditRecordActivity credit = fromMine(R.id.framine_rl_credit, MyCreditRecordActivity.class);
		final ListView list = (ListView) credit.findViewById(R.id.credit_record_list);
		waitForRows(list, 2);
		// The total is the sum of both rows: 102 + 244 = 346.
		assertEquals("合计：￥346.00", text(credit, R.id.total_credit_money));
		assertEquals("老码头火锅|<date>|102.00", texts(row(list, 1)));
		assertEquals("京味坊|<date>|244.00", texts(row(list, 2)));
		Spinner stores = (Spinner) credit.findViewById(R.id.spinner_store);
		assertEquals(View.VISIBLE, stores.getVisibility());
		assertEquals(3, stores.getCount());
		assertEquals("京味坊", stores.getItemAtPosition(2));

		// Choosing the store reloads the list; the wait ends when the total shows that store's
		// 244.00 alone.
		stores.setSelection(2);
		waitFor("京味坊's records", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(credit, R.id.total_credit_money).equals("合计：￥244.00");
			}
		});
		assertEquals(1, rows(list));
		assertEquals("京味坊|<date>|244.00", texts(row(list, 1)));
	}

	/** The three record screens show 20 records, and the footer brings the second page. */
	@Test
	public void recordsLoadTheirSecondPage() {
		synchronized (server.state) {
			State st = server.state;
			State.Member m = st.member(1001);
			// Adds 25 of each kind, with amounts 1 to 25; orders in state 9 are counted as
			// on-account records with credit set to the amount.
			for (int i = 0; i < 25; i++) {
				st.platformRecord(m, 2, i + 1, "第" + i + "笔", null);
				st.cardRecord(st.cards.get(501), null, "蜀香园", i + 1, 0, "第" + i + "笔");
				State.Order o = st.newOrder(State.DINE_IN);
				o.memberId = m.id;
				o.restaurantId = 1;
				o.state = 9;
				o.credit = i + 1;
				st.orders.put(o.code, o);
			}
		}
		loginSeeded();
		// 26 is the 25 seeded records plus the one already there; the credit list has 25 + 2 = 27.
		secondPage(start(PlatformUseRecordActivity.class, null), R.id.record_list, 26);
		secondPage(start(UseRecordActivity.class, new Intent().putExtra("supplierId", 1)), R.id.record_list, 26);
		MyCreditRecordActivity credit = start(MyCreditRecordActivity.class, null);
		secondPage(credit, R.id.credit_record_list, 27);
		// The total is 346 + (1 + 2 + ... + 25) = 346 + 325 = 671.
		assertEquals("合计：￥671.00", text(credit, R.id.total_credit_money));
	}

	/** A pull to refresh that finds no records left empties each record list: no stale row stays drawn. */
	@Test
	public void aRefreshWithNoRecordsLeftEmptiesTheList() {
		loginSeeded();
		Activity[] screens = {start(PlatformUseRecordActivity.class, null),
				start(UseRecordActivity.class, new Intent().putExtra("supplierId", 1)), start(MyCreditRecordActivity.class, null)};
		int[] lists = {R.id.record_list, R.id.record_list, R.id.credit_record_list};
		// Before the refresh the lists hold 1, 1 and 2 rows, from the server's own data.
		for (int i = 0; i < 3; i++)
			waitForRows((ListView) screens[i].findViewById(lists[i]), i == 2 ? 2 : 1);
		synchronized (server.state) {
			server.state.platformRecords.clear();
			server.state.cardRecords.clear();
			// Orders move out of state 9 so that none count as on-account records; the credit list
			// is emptied by state, not by deletion.
			for (State.Order o : server.state.orders.values())
				if (o.state == 9)
					o.state = 3;
		}
		for (int i = 0; i < 3; i++) {
			XListView list = (XListView) screens[i].findViewById(lists[i]);
			list.startRefresh();
			final View empty = screens[i].findViewById(R.id.text_view_null);
			waitFor("no records", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return empty.getVisibility() == View.VISIBLE;
				}
			});
			// Idling lets the list redraw before its children are counted.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, rows(list));
			// Only two children are left, with the footer at index 1, so no earlier data row is
			// still drawn.
			assertEquals(2, list.getChildCount());
			assertNotNull(screens[i].getLocalClassName(), list.getChildAt(1).findViewById(R.id.xlistview_footer_content));
		}
	}

	@Test
	public void aMemberWithoutCardsOrRecordsSeesTheEmptyTexts() {
		// Logs in as a second member who has no cards and no records.
		login("13900000000", "654321");
		HomeActivity home = tab(2);
		final View none = home.findViewById(R.id.text_view_null);
		waitFor("no cards", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("暂无会员卡", ((TextView) none).getText().toString());
		assertEquals(0, rows((ListView) home.findViewById(R.id.vip_list)));
		for (Activity a : new Activity[] {start(PlatformUseRecordActivity.class, null),
				start(MyCreditRecordActivity.class, null)}) {
			final View empty = a.findViewById(R.id.text_view_null);
			waitFor("no records", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return empty.getVisibility() == View.VISIBLE;
				}
			});
		}
	}

	// ---------------------------------------------------------------- helpers

	private static HomeActivity tab(int index) {
		// Index 2 is the VIP tab and 3 is Mine, as the tests here use them.
		HomeActivity home = start(HomeActivity.class, null);
		tab(home, index);
		return home;
	}

	private static <T extends Activity> T fromMine(int rowId, Class<T> cls) {
		HomeActivity home = tab(3);
		click(home, rowId);
		return follow(home, cls);
	}

	private static void secondPage(Activity screen, int listId, int all) {
		final ListView list = (ListView) screen.findViewById(listId);
		// The first page holds 20 rows, and the footer stays visible while more remain.
		waitForRows(list, 20);
		View footer = screen.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitForRows(list, all);
		// The footer hides once every record has loaded.
		assertEquals(View.GONE, footer.getVisibility());
	}

	private static void opensOrder(Activity from, ListView list, int position, final String code) {
		// The row view comes from row(), and the id passed is 0.
		list.performItemClick(row(list, position), position, 0);
		final OrderDetailActivity detail = follow(from, OrderDetailActivity.class);
		waitFor("the order's detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waiting on both fields means the wait ends only after the detail has filled the
				// store name as well as the code.
				return text(detail, R.id.order_code).equals(code) && text(detail, R.id.store_name).length() > 3;
			}
		});
	}


	/** The row at this list position, as the list's adapter draws it (position 0 is the header). */
	private static View row(ListView list, int position) {
		// With a null convertView, each call builds a new view, so callers keep the returned view
		// to click it and read it again.
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of a row's TextViews, in layout order, joined by "|", each date and time as "<date>". */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		// substring(1) drops the first "|" and throws if the row has no TextView; the pattern
		// masks times written as yyyy-MM-dd HH:mm:ss.
		return sb.substring(1).replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d", "<date>");
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			// TextView is checked before ViewGroup, so Buttons and other TextView subclasses add
			// their text and are not walked.
			sb.append("|").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
