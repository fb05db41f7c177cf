/*
 * Browsing tests against a stub server seeded with restaurants in 成都市. They cover the city picker
 * and saved location, Home's rotating banners, store lists with popup filter menus and 20-row
 * pages, search, a restaurant's page and its buttons, reviews, the map, call and share intents,
 * favourites and dishes. List rows are read by asking the adapter for a fresh view at a position,
 * so rows off screen can be checked and row 0 is the list header. Loads are asynchronous and are
 * awaited with polled conditions. Click helpers idle the main looper so that handlers have run
 * before the next check.
 */
package com.evsaria.u.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.evsaria.u.AppTestCase;
import com.evsaria.u.R;
import com.evsaria.u.activity.CollectListActivity;
import com.evsaria.u.activity.CommentListActivity;
import com.evsaria.u.activity.DishListActivity;
import com.evsaria.u.activity.HomeActivity;
import com.evsaria.u.activity.LoginActivity;
import com.evsaria.u.activity.MapShowPointAcivity;
import com.evsaria.u.activity.PickCityActivity;
import com.evsaria.u.activity.SearchActivity;
import com.evsaria.u.activity.SettingActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.activity.StoreListActivity;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.PopMenu;
import com.evsaria.u.view.xlistview.XListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** City, banners, restaurant lists and search, a restaurant's page, reviews, map, call, share, favourites, dishes. */
public class BrowseJobsTest extends AppTestCase {

	@Test
	public void pickCityFromHomeAndFromSettings() {
		// Home starts with no saved city, unlike home(), so the first-run path that opens the
		// picker is taken.
		final HomeActivity home = start(HomeActivity.class, null);
		SPSetting setting = new SPSetting(home);
		// Home saved the location stand-in's fix and, with no city yet, set 成都市 and opened the picker.
		assertEquals("30.657", setting.getLat());
		assertEquals("104.066", setting.getLng());
		assertEquals("成都市", setting.getCity());
		PickCityActivity pick = follow(home, PickCityActivity.class);
		ListView cities = (ListView) pick.findViewById(R.id.pickcity_list);
		// Row 0 is the located city.
		assertEquals("成都市", rowText(cities, 0, R.id.title));
		type(pick, R.id.pickcity_edt_filt, "北京");
		// Typing 北京 filters the list so that 北京市 is the first match at row 1.
		assertEquals("北京市", rowText(cities, 1, R.id.title));
		// Picking a row finishes the picker, saves the city and updates Home's header.
		clickRow(cities, 1);
		assertTrue(pick.isFinishing());
		assertEquals("北京市", setting.getCity());
		assertEquals("北京市", text(home, R.id.framain_txt_pickedcity));

		// Tab 3 is Mine, whose settings button leads to the same picker.
		tab(home, 3);
		click(home, R.id.framine_title_ibtn_set);
		SettingActivity settings = follow(home, SettingActivity.class);
		assertEquals("北京市", text(settings, R.id.setting_txt_city));
		click(settings, R.id.setting_rl_pickcity);
		pick = follow(settings, PickCityActivity.class);
		clickRow((ListView) pick.findViewById(R.id.pickcity_list), 0); // the located city
		assertEquals("成都市", setting.getCity());
		assertEquals("成都市", text(settings, R.id.setting_txt_city));
		assertEquals("成都市", text(home, R.id.framain_txt_pickedcity));
	}

	@Test
	public void aClosedHomeNoLongerTakesTheLocation() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Home is destroyed before the picker starts the location client again.
		home.pause().stop().destroy();
		// A different latitude is set while the picker runs, and the property is cleared in
		// finally so that later tests are not affected. The saved latitude must stay 30.657,
		// proving that the destroyed Home stored nothing.
		System.setProperty("evsaria.lat", "31.0");
		try {
			// The picker starts the shared location client again.
			start(PickCityActivity.class, null);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("evsaria.lat");
		}
		assertEquals("30.657", new SPSetting(home.get()).getLat());
	}

	@Test
	public void bannerOpensItsRestaurantAndRotates() {
		HomeActivity home = home();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.viewflow);
		waitFor("banners", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three banners are loaded and at least one page view is attached, so child 0 can
				// be clicked.
				return pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0;
			}
		});
		// The first banner opens its restaurant, 蜀香园.
		pager.getChildAt(0).performClick();
		StoreDetailActivity detail = follow(home, StoreDetailActivity.class);
		waitForText(detail, R.id.storedetail_txt_name, "蜀香园");
		// Three seconds of looper time move the banner on by one, from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void listForATileFilteredByAreaThenSecondPage() {
		StoreListActivity list = storeList(home(), R.id.framain_ll_reserve);
		final ListView stores = (ListView) list.findViewById(R.id.storelist_list_stores);
		waitForRows(stores, 20); // 成都市 has 25 restaurants that take reservations
		assertEquals("蜀香园", rowText(stores, 1, R.id.itemlist_store_txt_name));
		// Ordering by best rating moves 老码头火锅 to the first row.
		pickFromMenu(list, R.id.storelist_ll_orderby, "评分最高");
		waitFor("best rated first", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rowText(stores, 1, R.id.itemlist_store_txt_name).equals("老码头火锅");
			}
		});

		pickFromMenu(list, R.id.storelist_ll_area, "金牛区");
		waitFor("金牛区 only", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The area filter gives a full first page of 20, and every row is then checked to
				// be in 金牛区.
				return rows(stores) == 20 && rowText(stores, 1, R.id.itemlist_store_txt_name).equals("金牛小馆1");
			}
		});
		assertEquals("金牛区", text(list, R.id.storelist_txt_pickarea));
		for (int i = 1; i <= 20; i++)
			assertEquals("金牛区", rowText(stores, i, R.id.itemlist_store_txt_location));

		stores.findViewById(R.id.xlistview_footer_content).performClick(); // load more
		waitForRows(stores, 22);
		// Twenty-two restaurants make the second page only 2 rows, with 金牛小馆22 last at row 22.
		assertEquals("金牛小馆22", rowText(stores, 22, R.id.itemlist_store_txt_name));
	}

	@Test
	public void searchByKeywordOpensTheRestaurant() {
		StoreListActivity list = storeList(home(), R.id.framain_ll_takeout);
		click(list, R.id.title_ibtn_search);
		SearchActivity search = follow(list, SearchActivity.class);
		type(search, R.id.search_text, "抄手"); // a dish of 陈记小吃
		ListView found = (ListView) search.findViewById(R.id.search_storelist);
		// Row 0 is the header, so the single match sits at row 1.
		waitForRows(found, 1);
		assertEquals("陈记小吃", rowText(found, 1, R.id.itemlist_store_txt_name));
		type(search, R.id.search_text, "金牛"); // 22 restaurants: a second page
		waitForRows(found, 20);
		found.findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(found, 22);
		// Searching again replaces the 22 rows with the single match rather than appending to
		// them.
		type(search, R.id.search_text, "抄手");
		waitForRows(found, 1);
		clickRow(found, 1);
		StoreDetailActivity detail = follow(search, StoreDetailActivity.class);
		// The restaurant page is opened with the id of 陈记小吃, which is 3.
		assertEquals(3, detail.getIntent().getIntExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, 0));
	}

	@Test
	public void restaurantPageShowsDetailsReviewsDeviceAndServices() {
		final StoreDetailActivity detail = detail(1);
		waitForText(detail, R.id.storedetail_txt_name, "蜀香园");
		// Restaurant 1 has 10 dishes and 4 reviews, of which the page shows the 3 latest.
		assertEquals("共 10 道菜", text(detail, R.id.storedetail_txt_procount));
		assertEquals("成都市锦江区春熙路88号", text(detail, R.id.storedetail_txt_address));
		assertEquals("028-86660001", text(detail, R.id.storedetail_txt_phone));
		waitFor("3 latest reviews", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) detail.findViewById(R.id.newest_comment)).getChildCount() == 3;
			}
		});
		assertEquals("共 4 条评价", text(detail, R.id.total_comment));
		// The device state comes in separately, so it is waited for on its own.
		waitForText(detail, R.id.store_device_online_state, "设备在线");
		assertTrue(detail.findViewById(R.id.storedetail_ll_takeout).isEnabled());

		// Restaurant 6 disables ordering and takeout but keeps reservations; restaurant 5's device
		// is offline.
		StoreDetailActivity noDishes = detail(6); // no ordering, no takeout
		waitForText(noDishes, R.id.storedetail_txt_name, "蜀香园(高新店)");
		assertFalse(noDishes.findViewById(R.id.storedetail_ll_orderdish).isEnabled());
		assertFalse(noDishes.findViewById(R.id.storedetail_ll_takeout).isEnabled());
		assertTrue(noDishes.findViewById(R.id.storedetail_ll_reserve).isEnabled());
		waitForText(detail(5), R.id.store_device_online_state, "设备不在线");
	}

	@Test
	public void allReviewsPageByPage() {
		// Twenty-one reviews are added to restaurant 1 under the state's lock, making 25 with the
		// 4 seeded ones.
		synchronized (server.state) {
			for (int i = 1; i <= 21; i++) {
				State.Comment c = new State.Comment();
				c.restaurantId = 1;
				c.userName = "食客" + i;
				c.star = 5;
				c.content = "第" + i + "次来";
				server.state.comments.add(c);
			}
		}
		StoreDetailActivity detail = loadedDetail(1);
		waitFor("more reviews", visible(detail, R.id.more_comment));
		click(detail, R.id.more_comment);
		CommentListActivity reviews = follow(detail, CommentListActivity.class);
		assertEquals("评价详情", text(reviews, R.id.title_txt_center));
		ListView list = (ListView) reviews.findViewById(R.id.comment_xlistview);
		waitForRows(list, 20);
		// Newest first: page 1 runs from 食客21 down to 食客2, and page 2 adds 5 rows ending with the
		// oldest seeded review, by 王五.
		assertEquals("食客21", rowText(list, 1, R.id.comment_uname));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitForRows(list, 25);
		assertEquals("王五", rowText(list, 25, R.id.comment_uname));
		// A pull to refresh keeps the rows, still touchable, until page 1 replaces them; a refused one keeps them.
		((XListView) list).startRefresh();
		long t = SystemClock.uptimeMillis();
		// A tap during the refresh must not disturb the rows still shown.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
		// A successful refresh brings the list back to page 1's 20 rows.
		waitForRows(list, 20);
		// With restaurant 1 removed from the server state, the next refresh is refused, and page
		// 1's rows stay, 食客2 still at row 20.
		server.state.restaurants.remove(1);
		((XListView) list).startRefresh();
		waitForToast("餐厅不存在");
		assertEquals("食客2", rowText(list, 20, R.id.comment_uname));
	}

	@Test
	public void mapShowsTheRestaurant() {
		StoreDetailActivity detail = loadedDetail(1);
		click(detail, R.id.storedetail_txt_address_tag);
		MapShowPointAcivity map = follow(detail, MapShowPointAcivity.class);
		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapshowpoint_map)).getMap();
		waitFor("marker", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The map is ready once it has exactly one marker and its own location data.
				return baiduMap.getOverlays().size() == 1 && baiduMap.getMyLocationData() != null;
			}
		});
		// The map is at zoom 14, with the marker at restaurant 1's latitude and the view centred
		// on its longitude.
		assertEquals(14f, baiduMap.getZoom(), 0);
		assertEquals(30.6571, ((MarkerOptions) baiduMap.getOverlays().get(0)).getPosition().latitude, 1e-4);
		assertEquals(104.0817, baiduMap.getTarget().longitude, 1e-4);
	}

	@Test
	public void callAndShare() {
		StoreDetailActivity detail = loadedDetail(1);
		// The phone button asks first; only the positive answer starts a call intent with a tel:
		// URI for the shown number.
		click(detail, R.id.storedetail_btn_phone);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认拨打 028-86660001 吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-86660001", call.getDataString());

		// The first title button shares plain text made of the restaurant's name, address and id.
		click(detail, R.id.title_ibtn_right_0);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("蜀香园，地址：成都市锦江区春熙路88号（餐厅编号 1）", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void addAndRemoveFavouriteListsIt() {
		// A favourite needs a logged-in member; Home is opened now so that its Mine tab can list
		// the favourite later.
		loginSeeded();
		HomeActivity home = home();
		StoreDetailActivity detail = loadedDetail(2);
		// The icon is compared by the resource the drawable was created from.
		assertEquals(R.drawable.title_icon_collect, iconOf(detail, R.id.title_ibtn_right_1));
		click(detail, R.id.title_ibtn_right_1);
		waitForToast("收藏餐厅成功！");
		// The server's favourites for member 1001 now include restaurant 2.
		assertTrue(favourites().contains(2));
		assertEquals(R.drawable.title_icon_collect_press, iconOf(detail, R.id.title_ibtn_right_1));

		tab(home, 3);
		click(home, R.id.framine_rl_stores);
		CollectListActivity collects = follow(home, CollectListActivity.class);
		ListView list = (ListView) collects.findViewById(R.id.collectlist_list_stores);
		waitForRows(list, 3);
		// The new favourite appears as row 3, and tapping it opens restaurant 2.
		assertEquals("老码头火锅", rowText(list, 3, R.id.itemlist_store_txt_name));
		clickRow(list, 3);
		assertEquals(2, follow(collects, StoreDetailActivity.class).getIntent().getIntExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, 0));

		// A second press on the still-open page removes the favourite; once the icon is reset, the
		// server no longer lists it.
		click(detail, R.id.title_ibtn_right_1);
		final StoreDetailActivity page = detail;
		waitFor("icon reset", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return iconOf(page, R.id.title_ibtn_right_1) == R.drawable.title_icon_collect;
			}
		});
		assertFalse(favourites().contains(2));
	}

	@Test
	public void browseDishesByClass() {
		StoreDetailActivity detail = loadedDetail(1);
		click(detail, R.id.storedetail_btn_dish);
		final DishListActivity dishes = follow(detail, DishListActivity.class);
		// The total bar stays hidden when dishes are only browsed from a restaurant's page.
		assertEquals(View.GONE, dishes.findViewById(R.id.dishlist_rl_total).getVisibility());
		ListView classes = (ListView) dishes.findViewById(R.id.dishlist_list_taste);
		assertEquals(3, classes.getCount());
		// Each class's dishes live in a fragment found by tag, and the first class's list fills
		// before another class is picked.
		waitForRows(dishList(dishes, "1_1101"), 4);
		clickRow(classes, 1); // 凉菜
		ListView cold = dishList(dishes, "1_1102");
		waitForRows(cold, 3);
		assertEquals("口水鸡", rowText(cold, 1, R.id.itemlist_dish_txt_name));

		// Tapping a dish image opens a detail dialog, with its sum row hidden when browsing.
		cold.getAdapter().getView(1, null, cold).findViewById(R.id.itemlist_dish_img_dish).performClick();
		Dialog dish = ShadowDialog.getLatestDialog();
		assertTrue(dish.isShowing());
		assertEquals("口水鸡", text(dish, R.id.dia_dishdetail_txt_name));
		assertEquals(View.GONE, dish.findViewById(R.id.dia_dishdetail_ll_sum).getVisibility());
	}

	// ---------------------------------------------------------------- branches

	@Test
	public void loggedOutFavouriteOnlyToastsAndTheStoresRowAsksForLogin() {
		StoreDetailActivity detail = loadedDetail(2);
		// Logged out, the favourite button only shows a toast: nothing is started and the server
		// is unchanged.
		click(detail, R.id.title_ibtn_right_1);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertFalse(favourites().contains(2));

		HomeActivity home = home();
		tab(home, 3);
		click(home, R.id.framine_rl_stores);
		// The Mine tab's stores row sends a logged-out user to LoginActivity.
		follow(home, LoginActivity.class);
	}

	@Test
	public void emptyListsShowNothing() {
		login("13900000000", "654321"); // member 1002, no favourites
		CollectListActivity collects = start(CollectListActivity.class, null);
		// The empty image appears and the favourites list has no rows.
		waitFor("empty image", visible(collects, R.id.collectlist_img_null));
		assertEquals(0, rows((ListView) collects.findViewById(R.id.collectlist_list_stores)));

		StoreListActivity list = storeList(home(), R.id.framain_ll_orderdish);
		final ListView stores = (ListView) list.findViewById(R.id.storelist_list_stores);
		waitForRows(stores, 20);
		pickFromMenu(list, R.id.storelist_ll_taste, "京菜"); // none in 成都市
		waitForRows(stores, 0);
		// An empty result also hides the load-more footer.
		assertEquals(View.GONE, stores.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void unknownRestaurantShowsTheServerMessageAndItsButtonsDoNothing() {
		loginSeeded();
		// Id 999 is unknown to the server, so the page shows its message, stays blank and hides
		// more-reviews.
		StoreDetailActivity detail = detail(999);
		waitForToast("餐厅不存在");
		assertEquals("", text(detail, R.id.storedetail_txt_name));
		assertEquals(View.GONE, detail.findViewById(R.id.more_comment).getVisibility());
		// Each button on the blank page must do nothing: no activity is started and no dialog
		// appears.
		for (int id : new int[] { R.id.title_ibtn_right_0, R.id.title_ibtn_right_1, R.id.storedetail_btn_phone,
				R.id.storedetail_txt_address_tag, R.id.storedetail_btn_dish })
			click(detail, id);
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- helpers

	/** Home with a city already chosen, its first requests answered. */
	private HomeActivity home() {
		// With a city saved beforehand, Home does not open the picker as it does on a first run.
		new SPSetting(RuntimeEnvironment.getApplication()).setCity("成都市");
		HomeActivity home = start(HomeActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static StoreListActivity storeList(HomeActivity home, int tile) {
		click(home, tile);
		return follow(home, StoreListActivity.class);
	}

	private static StoreDetailActivity detail(int storeId) {
		// The restaurant id travels as an int extra, which StoreDetailActivity reads with a
		// default of 0.
		return start(StoreDetailActivity.class, new Intent().putExtra(StoreDetailActivity.INTENTKEY_INT_STOREID, storeId));
	}

	private static StoreDetailActivity loadedDetail(int storeId) {
		final StoreDetailActivity detail = detail(storeId);
		waitFor("restaurant " + storeId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A non-empty name shows that the restaurant request has been answered.
				return text(detail, R.id.storedetail_txt_name).length() > 0;
			}
		});
		return detail;
	}

	private java.util.Set<Integer> favourites() {
		synchronized (server.state) {
			// The set is copied under the lock, so callers can test it after the lock is released.
			return new java.util.HashSet<Integer>(server.state.members.get(1001).favourites);
		}
	}

	/** Opens a filter menu of the store list once its options have loaded and picks an entry. */
	private static void pickFromMenu(final StoreListActivity list, final int menu, String entry) {
		// The popup open before the click is remembered, so a newly shown menu can be told apart
		// from an old one.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor("menu", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The menu is clicked again on every poll because it opens only after its options
				// have loaded.
				list.findViewById(menu).performClick();
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before;
			}
		});
		// The newest popup is the menu, and its entries are searched by their shown text.
		ListView items = ((PopMenu) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (entry.equals(rowText(items, i, R.id.item_listdiamenu_txt))) {
				clickRow(items, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static ListView dishList(DishListActivity dishes, String tag) {
		// The list is looked up inside the fragment's view, so that fragment must already have a
		// view.
		return (ListView) dishes.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.fradishlist_list_dish);
	}


	private static void waitForText(final android.app.Activity activity, final int id, final String expected) {
		waitFor(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	private static Callable<Boolean> visible(final android.app.Activity activity, final int id) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** The text of view `id` in list row `position` (headers counted) as the list's adapter draws it. */
	private static String rowText(ListView list, int position, int id) {
		// A null convertView makes the adapter build a fresh row, so any position can be read
		// without scrolling.
		View row = list.getAdapter().getView(position, null, list);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Dialog dialog, int id) {
		return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		// The adapter's view and item id are passed just as a real tap would pass them, then the
		// looper is idled so the handler runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int iconOf(android.app.Activity activity, int id) {
		// The drawable's source resource id is returned for comparison with R.drawable constants.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
