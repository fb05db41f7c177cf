package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.ScannerActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

/** Steps the ordering and paying jobs share: a restaurant page, dish rows, the scanner, dialogs. */
abstract class OrderingTestCase extends AppTestCase {

	/**
	 * The restaurant's page, once its details are shown, its device is online and no request is
	 * left (the table check its details start comes back before the user taps anything).
	 */
	static StoreDetailActivity store(int restaurantId) {
		final StoreDetailActivity store = start(StoreDetailActivity.class,
				new Intent().putExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, restaurantId));
		waitFor("the restaurant page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Dialog loading : ShadowDialog.getShownDialogs())
					if (loading.isShowing())
						return false;
				return text(store, R.id.store_device_online_state).equals("设备在线")
						&& text(store, R.id.storedetail_txt_name).length() > 0;
			}
		});
		return store;
	}

	/** The scanner `from` opened for a result reads this code, and its result goes back to `from`. */
	static void scan(Activity from, String code) {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("no scanner opened", asked);
		assertEquals(ScannerActivity.class.getName(), asked.intent.getComponent().getClassName());
		final ScannerActivity scanner = start(ScannerActivity.class,
				new Intent(asked.intent).putExtra("scan_text", code));
		waitFor("the scan", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return scanner.isFinishing();
			}
		});
		assertSame("the scanner started a screen", asked.intent, shadowOf(from).getNextStartedActivity());
		result(from, scanner);
	}

	/** Waits until a screen of class cls is started (by `from` or a dialog over it) and starts it. */
	static <T extends Activity> T opens(final Activity from, final Class<T> cls) {
		waitFor("a " + cls.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next = shadowOf(from).peekNextStartedActivity();
				return next != null && cls.getName().equals(next.getComponent().getClassName());
			}
		});
		return follow(from, cls);
	}

	/** The position of the row of a list whose TextView `id` shows `name`, once the list has it. */
	static int at(final ListView list, final int id, final String name) {
		waitFor("row " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return find(list, id, name) >= 0;
			}
		});
		return find(list, id, name);
	}

	/** That row, drawn by the list's adapter. */
	static View row(ListView list, int id, String name) {
		return list.getAdapter().getView(at(list, id, name), null, list);
	}

	private static int find(ListView list, int id, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View t = adapter.getView(i, null, list).findViewById(id);
			if (t instanceof TextView && name.equals(((TextView) t).getText().toString()))
				return i;
		}
		return -1;
	}

	/** Waits until a TextView shows this text. */
	static void waitForText(final Activity screen, final int id, final String expected) {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(screen, id).equals(expected);
			}
		});
	}

	/** The result `screen` finished with goes back to `from`, which started it for a result. */
	static void result(Activity from, Activity screen) {
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "+" once on each named dish of the dish class the dish screen shows. */
	static void add(Activity dishList, String... names) {
		ListView list = (ListView) dishList.findViewById(R.id.fradishlist_list_dish);
		for (String name : names)
			row(list, R.id.itemlist_dish_txt_name, name).findViewById(R.id.itemlist_dish_img_add).performClick();
	}

	/** Taps a taste tag of a dish on the order confirmation screen. */
	static void taste(Activity confirm, String dish, String taste) {
		ViewGroup tags = (ViewGroup) row((ListView) confirm.findViewById(R.id.odishconfirm_list_dish),
				R.id.itemlist_dish_txt_name, dish).findViewById(R.id.itemlist_dish_ll_tastes);
		for (int i = 0; i < tags.getChildCount(); i++) {
			if (taste.equals(((TextView) tags.getChildAt(i)).getText().toString())) {
				tags.getChildAt(i).performClick();
				return;
			}
		}
		fail("no taste " + taste);
	}

	/** Clicks a button of the alert dialog shown last, after checking its title. */
	static void answer(String title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()).trim());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pay dialog, once it shows. */
	static DialogConfirmPay payDialog() {
		waitFor("the pay dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DialogConfirmPay
						&& ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (DialogConfirmPay) ShadowDialog.getLatestDialog();
	}

	/** Picks a way to pay in the pay dialog (a row id, or 0 for the preset one) and pays. */
	static void pay(Dialog dialog, int wayId, String payPassword) {
		if (wayId != 0)
			dialog.findViewById(wayId).performClick();
		((TextView) dialog.findViewById(R.id.diaconfirmpay_edt_paypswd)).setText(payPassword);
		dialog.findViewById(R.id.diaconfirmpay_btn_pay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An order open at a table of restaurant 1, as another device would have sent it. */
	State.Order openOrder(int memberId, int tableId, int dishId, int num) {
		synchronized (server.state) {
			State.Order o = server.state.newOrder(State.DINE_IN);
			o.memberId = memberId;
			o.restaurantId = server.state.table(tableId).restaurantId;
			o.tableId = tableId;
			o.items.add(State.item(server.state.restaurants.get(o.restaurantId).dish(dishId), num, ""));
			server.state.orders.put(o.code, o);
			return o;
		}
	}

	/** "name x num (tastes)" of each item of an order the server holds. */
	String items(String orderCode) {
		synchronized (server.state) {
			StringBuilder sb = new StringBuilder();
			for (State.Item i : server.state.order(orderCode).items)
				sb.append(sb.length() > 0 ? ", " : "").append(i.name).append(" x").append(i.num)
						.append(i.tastes.isEmpty() ? "" : " (" + i.tastes + ")");
			return sb.toString();
		}
	}

	/** The order the server got last. */
	State.Order lastOrder() {
		synchronized (server.state) {
			State.Order last = null;
			for (State.Order o : server.state.orders.values())
				last = o;
			return last;
		}
	}
}
