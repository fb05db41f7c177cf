/*
 * Drives the contact screens through Robolectric against the stub server and checks both what the
 * screens show and what the server's state holds for member 1001, who starts with two contacts.
 * Most tests enter through contactList(), which logs in, walks Home → Mine → Contacts and returns
 * an ActivityController so a test can cycle the list's lifecycle. The row helpers bind rows
 * through the adapter rather than reading visible children. The long-press and area-picker helpers
 * find the latest alert dialog, click an item and idle the main looper so the click's posted work
 * runs before the next check.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.AddContactActivity;
import com.evsaria.u.activity.CommitInfoActivity;
import com.evsaria.u.activity.ContactListActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.StoreDetailActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Contacts and delivery addresses, and picking one from an order screen. */
public class ContactJobsTest extends AppTestCase {

	@Test
	public void addAContactThenEditOne() {
		// The seeded list has 张三 as row 0 and marks it default; the new-contact button is hidden
		// while the list has rows.
		ActivityController<ContactListActivity> list = contactList();
		assertEquals("张三", rowText(list.get(), 0, R.id.itemlist_contact_txt_name));
		assertEquals(View.VISIBLE, row(list.get(), 0).findViewById(R.id.itemlist_contact_txt_isdefault).getVisibility());
		assertEquals(View.GONE, list.get().findViewById(R.id.contactlist_btn_new).getVisibility());

		click(list.get(), R.id.title_ibtn_right_0);
		// The right title button opens AddContactActivity with empty fields; the province, city
		// and area pickers must be used in that order, since each one's choices follow the one
		// before.
		AddContactActivity add = follow(list.get(), AddContactActivity.class);
		type(add, R.id.addcontact_edt_name, "王小明");
		type(add, R.id.addcontact_edt_phone, "13911112222");
		pickArea(add, R.id.addcontact_ll_pickprovince, 0);
		pickArea(add, R.id.addcontact_ll_pickcity, 0);
		pickArea(add, R.id.addcontact_ll_pickarea, 2);
		type(add, R.id.addcontact_edt_addressstreet, "建国路1号");
		click(add, R.id.addcontact_img_isdefault);
		click(add, R.id.addcontact_btn_save);
		waitForToast("保存成功");
		assertTrue(add.isFinishing());
		// This is the server's own list, so later reads of held (after the edit) show changes
		// without fetching it again.
		List<State.Contact> held = server.state.member(1001).contacts;
		// The new contact is appended after the two seeded ones, at index 2.
		State.Contact c = held.get(2);
		assertEquals("王小明 13911112222 北京市 北京市 朝阳区 建国路1号", c.name + " " + c.phone + " " + c.province + " " + c.city
				+ " " + c.area + " " + c.address);
		assertTrue(c.isDefault);
		// Marking the new contact default clears the flag on the old default at index 0, so only
		// one contact stays default.
		assertFalse(held.get(0).isDefault);

		// The list shows the added contact only after going through its lifecycle again, so the
		// test waits for a third row after resuming.
		list.pause().stop().restart().start().resume();
		waitForRows(list.get(), 3);
		assertEquals("王小明", rowText(list.get(), 2, R.id.itemlist_contact_txt_name));

		// Position 1 is the second contact (张小姐), the same entry as held.get(1); opening it loads
		// its fields into AddContactActivity, which is why the test waits for the name before
		// editing.
		listView(list.get()).performItemClick(null, 1, 2);
		final AddContactActivity edit = follow(list.get(), AddContactActivity.class);
		waitFor("contact detail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "张小姐".equals(text(edit, R.id.addcontact_edt_name));
			}
		});
		assertEquals("武侯区", text(edit, R.id.addcontact_txt_area));
		type(edit, R.id.addcontact_edt_phone, "13800009999");
		click(edit, R.id.addcontact_btn_save);
		waitFor("edit saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		// Saving an existing contact updates it in place: held.get(1) has the new phone and the
		// count stays at 3 rather than growing.
		assertEquals("13800009999", held.get(1).phone);
		assertEquals(3, held.size());
	}

	@Test
	public void setAndClearTheDefaultThenDeleteAll() {
		final ActivityController<ContactListActivity> list = contactList();
		final List<State.Contact> held = server.state.member(1001).contacts;
		// 设为默认 on row 1 moves the default from contact 0 to contact 1; the label is checked on a
		// freshly bound row, then the server flags are checked.
		longPressAndChoose(list.get(), 1, "设为默认");
		waitFor("contact 2 default", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list.get(), 1).findViewById(R.id.itemlist_contact_txt_isdefault).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(held.get(1).isDefault);
		assertFalse(held.get(0).isDefault);

		// 取消默认 leaves no contact default at all; the row's default label goes back to GONE.
		longPressAndChoose(list.get(), 1, "取消默认");
		waitFor("no default", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list.get(), 1).findViewById(R.id.itemlist_contact_txt_isdefault).getVisibility() == View.GONE;
			}
		});
		assertFalse(held.get(1).isDefault);

		// Row 0 is deleted twice because the list closes up after each delete; waiting for 1 and
		// then 0 rows keeps the second press from hitting a stale row.
		longPressAndChoose(list.get(), 0, "删除");
		waitForRows(list.get(), 1);
		longPressAndChoose(list.get(), 0, "删除");
		waitForRows(list.get(), 0);
		assertTrue(held.isEmpty());
		// With no rows left the new-contact button shows, and it opens the same add screen as the
		// title button.
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.contactlist_btn_new).getVisibility());
		click(list.get(), R.id.contactlist_btn_new);
		follow(list.get(), AddContactActivity.class);
	}

	@Test
	public void pickAContactFromTheReserveScreen() {
		loginSeeded();
		Intent intent = new Intent().putExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, 1);
		final StoreDetailActivity store = start(StoreDetailActivity.class, intent);
		waitFor("restaurant online", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both the online label and a non-empty name are required, so the reserve button
				// is not clicked before the store detail has loaded.
				return "设备在线".equals(text(store, R.id.store_device_online_state))
						&& text(store, R.id.storedetail_txt_name).length() > 0;
			}
		});
		click(store, R.id.storedetail_ll_reserve);
		final CommitInfoActivity commit = follow(store, CommitInfoActivity.class);
		// The commit screen fills in the default contact 张三 before any pick.
		waitFor("default contact", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "张三".equals(text(commit, R.id.commitinfo_txt_name));
			}
		});

		click(commit, R.id.commitinfo_ll_contactinfo);
		// The request intent is only peeked, not removed, so it can be passed to receiveResult at
		// the end with the result the list set.
		Intent pick = shadowOf(commit).peekNextStartedActivityForResult().intent;
		ContactListActivity list = follow(commit, ContactListActivity.class);
		waitForRows(list, 2);
		// Picking from a list opened for a result finishes the list with RESULT_OK instead of
		// opening the edit screen as in addAContactThenEditOne.
		listView(list).performItemClick(null, 1, 2);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Robolectric does not route the finished activity's result back, so it is delivered to
		// CommitInfoActivity by hand; the name and phone then come from the picked contact.
		shadowOf(commit).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertEquals("张小姐", text(commit, R.id.commitinfo_txt_name));
		assertEquals("13800000001", text(commit, R.id.commitinfo_txt_phone));
	}

	@Test
	public void addContactChecksEachInputBeforeSaving() {
		loginSeeded();
		AddContactActivity add = start(AddContactActivity.class, null);
		// Each save shows the toast for the first missing input in this order: name, phone,
		// province, city, district, street; filling one moves the toast to the next.
		saveAndSee(add, "请填写姓名！");
		type(add, R.id.addcontact_edt_name, "王小明");
		saveAndSee(add, "请填写手机号！");
		type(add, R.id.addcontact_edt_phone, "13911112222");
		saveAndSee(add, "请选择省！");
		pickArea(add, R.id.addcontact_ll_pickprovince, 0);
		saveAndSee(add, "请选择市！");
		pickArea(add, R.id.addcontact_ll_pickcity, 0);
		saveAndSee(add, "请选择区/县！");
		pickArea(add, R.id.addcontact_ll_pickarea, 0);
		saveAndSee(add, "请填写街道详细地址！");
		// After six refusals the screen is still open and the server still holds only the two
		// seeded contacts.
		assertFalse(add.isFinishing());
		assertEquals(2, server.state.member(1001).contacts.size());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in the seeded member and opens Contacts from the Mine tab; waits for its two contacts. */
	private ActivityController<ContactListActivity> contactList() {
		// The Contacts row only records the started intent; buildActivity(...).setup() creates the
		// list from that intent and takes it to the resumed state.
		loginSeeded();
		HomeActivity home = start(HomeActivity.class, null);
		tab(home, 3);
		click(home, R.id.framine_rl_contacts);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ContactListActivity> list = Robolectric.buildActivity(ContactListActivity.class, next).setup();
		waitForRows(list.get(), 2);
		return list;
	}

	private static ListView listView(ContactListActivity list) {
		return (ListView) list.findViewById(R.id.contactlist_list);
	}

	/**
	 * Binds a fresh row view from the adapter, so it works for rows off screen and always reflects
	 * the adapter's current data.
	 */
	private static View row(ContactListActivity list, int position) {
		ListView lv = listView(list);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String rowText(ContactListActivity list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static void waitForRows(final ContactListActivity list, final int n) {
		waitFor(n + " contacts", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Counts adapter items rather than visible children, so the wait ends once the
				// server's reply has been loaded into the adapter.
				return listView(list).getAdapter().getCount() == n;
			}
		});
	}

	private static void longPressAndChoose(ContactListActivity list, int position, String item) {
		ListView lv = listView(list);
		// The long-click listener is called directly with a null view and id equal to position;
		// the menu it opens is read from the latest alert dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Items are looked up by their text, so a missing item fails with that text as the message
		// instead of clicking a wrong index.
		int index = java.util.Arrays.asList(dialog.getItems()).indexOf(item);
		assertTrue(item, index >= 0);
		dialog.clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a province, city or district picker (选择城市) and picks one. */
	private static void pickArea(Activity add, int rowId, int index) {
		click(add, rowId);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The title check makes sure the picker, not some earlier dialog, is the one being
		// clicked.
		assertEquals("选择城市", dialog.getTitle());
		dialog.clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void saveAndSee(Activity add, String toast) {
		click(add, R.id.addcontact_btn_save);
		// The toast is read right after the click with no wait, so each check must be shown by the
		// save click itself, before any server call.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
