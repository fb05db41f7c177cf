package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.view.DialogConfirmPay;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the order jobs: orders placed on the server stand-in as another client of it
 * would (the app's own ordering screens are other jobs), the Orders tab, rows and dialogs.
 */
public abstract class OrderJobsTestCase extends AppTestCase {
	protected HomeActivity home;

	/** Posts a form (key, value, ...) to the server stand-in and returns its reply; code 1 expected. */
	protected JSONObject post(String endpoint, Object... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2)
				body.append(i > 0 ? "&" : "").append(kv[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/2.0/" + endpoint).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
			assertEquals(reply.toString(), 1, reply.getInt("code"));
			return reply;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String code(JSONObject reply) {
		return reply.optJSONObject("result").optString("orderCode");
	}

	/** Tomorrow at this hour, in milliseconds. */
	protected static long tomorrow(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	/** Member 1001 orders one of the dish at a table; payCashType 2 (cash) leaves it waiting (4). */
	protected String dineIn(int restaurantId, int deskId, int dishId, int payCashType) {
		return code(post("foodorder.ashx", "mid", 1001, "merId", restaurantId, "deskId", deskId, "payCashType", payCashType,
				"menu", "[{\"dishId\":" + dishId + ",\"nums\":1}]"));
	}

	/** Member 1001 orders takeout from restaurant 1 (pay first: state 17) for tomorrow noon. */
	protected String takeout() {
		return code(post("outsale.ashx", "mid", 1001, "merId", 1, "menu", "[{\"dishId\":110102,\"nums\":1}]",
				"useStartTime", tomorrow(11, 30), "outTimes", tomorrow(12, 0), "contactMan", "张三",
				"contactTel", "13800000000", "address", "红星路二段1号"));
	}

	/** Member 1001 reserves at restaurant 1 for tomorrow noon (state 4, waiting for the shop). */
	protected String reserve() {
		return code(post("bookadd.ashx", "mid", 1001, "merId", 1, "bookTime", tomorrow(12, 0), "repastNum", 4,
				"contactMan", "张三", "contactTel", "13800000000"));
	}

	/** Member 1001 takes a queue number at a restaurant; returns the number. */
	protected String queue(int restaurantId) {
		return post("shopnumeraladd.ashx", "mid", 1001, "merId", restaurantId, "number", 4).optJSONArray("result")
				.optJSONObject(0).optString("number");
	}

	/** Home → Orders tab → one of its four lists; waits for the list's first page. */
	protected ListView orders(int radioId, int listId, final int rows) {
		home = start(HomeActivity.class, null);
		tab(home, 1);
		click(home, radioId);
		ListView list = (ListView) home.findViewById(listId);
		waitForRows(list, rows);
		return list;
	}

	/** The view of data row i (from 0), below the list's header; rows out of sight are bound afresh. */
	protected static View row(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition())
			return list.getAdapter().getView(position, null, list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Waits until row i of the list shows this text in view id. */
	protected static void waitForText(final ListView list, final int i, final int id, final String expected) {
		waitFor("row " + i + " shows " + expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(row(list, i), id));
			}
		});
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Presses a button of the latest alert dialog. */
	protected static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void confirm() {
		answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Waits for the pay dialog, pays from the 591 wallet with this pay password. */
	protected static void payFromWallet(String password) {
		payBy(0, password);
	}

	/** Waits for the pay dialog, picks a way to pay (a row id, or 0 for the preset wallet) and pays. */
	protected static void payBy(int wayId, String password) {
		waitFor("pay dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof DialogConfirmPay && d.isShowing();
			}
		});
		Dialog pay = ShadowDialog.getLatestDialog();
		if (wayId != 0)
			pay.findViewById(wayId).performClick();
		((TextView) pay.findViewById(R.id.diaconfirmpay_edt_paypswd)).setText(password);
		pay.findViewById(R.id.diaconfirmpay_btn_pay).performClick();
	}
}
