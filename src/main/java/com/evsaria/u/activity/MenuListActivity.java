/*
 * Lists the user's saved menus, fetched with Requests.requestListMenu and delivered to onRefresh
 * as task 291. Tapping a menu reopens it in DishListActivity with its restaurant and dishes
 * preselected. Long-pressing asks to delete it, and the task 292 reply removes the matching entry.
 * listMenu is the same list object the adapter shows, so it is changed in place and then
 * notifyDataSetChanged is called. The empty-state image is rechecked at the end of every reply.
 */
package com.evsaria.u.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListMenuAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.ItemMenu;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.NullImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/** 菜单 */
public class MenuListActivity extends TitleActivity {
	@ViewInject(id = R.id.menulist_img_null)
	private NullImageView imgNull;
	@ViewInject(id = R.id.menulist_list_menu, itemClick = "onFItemClick", itemLongClick = "onFItemLongClick")
	private ListView listViewMenu;
	private ListMenuAdapter menuAdapter;

	private List<ItemMenu> listMenu;
	private SPUserInfo spUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menulist);
		super.onCreate(savedInstanceState);

		// spUserInfo is only assigned in initData, so this request depends on initData having run
		// before this line; the reply arrives in onRefresh as task 291.
		Requests.requestListMenu(context, refresh, spUserInfo.getUserId());
	}

	@Override
	protected void initData() {
		super.initData();
		spUserInfo = new SPUserInfo(context);
		listMenu = new ArrayList<ItemMenu>();
		// The adapter is built on listMenu itself, so later clear, addAll and remove calls on that
		// list are what the screen shows.
		menuAdapter = new ListMenuAdapter(context, listMenu);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_menulist));
		showTitleIBtnLeft();
		listViewMenu.setAdapter(menuAdapter);
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onFItemClick(parent, view, position, id);
		switch (parent.getId()) {
		case R.id.menulist_list_menu:
			ItemMenu menu = listMenu.get(position);
			Intent intentODish = new Intent(context, DishListActivity.class);// 列表
			intentODish.putExtra(
					"intentKey_boolean_isOrderDish", true);
			intentODish.putExtra("intentkey_int_operationtype",
					2);
			intentODish.putExtra("order_operation_type", 0);
			intentODish.putExtra(
					"intentkey_restaurant",
					new Restaurant(Integer.parseInt(menu.getRestaurantid()),
							menu.getRestaurantname(), menu.getDishClass(), menu
									.getIsSelfService()));

			// 当前选菜列表
			HashMap<Integer, Dish> mapOrderedDish = new HashMap<Integer, Dish>();
			for (Dish dish : menu.getMenu()) {
				mapOrderedDish.put(dish.getDishId(), dish);
			}
			intentODish.putExtra("intentkey_map_ordereddish",
					mapOrderedDish);
			startActivity(intentODish);
			break;
		}
	}

	@Override
	public boolean onFItemLongClick(AdapterView<?> parent, View v,
			int position, long id) {
		boolean b = false;
		switch (parent.getId()) {
		case R.id.menulist_list_menu:
			// Returning true consumes the long press on the menu list; long presses on other lists
			// go to the base handler.
			showDialogDeleteMenu(listMenu.get(position));
			b = true;
			break;
		default:
			b = super.onFItemLongClick(parent, v, position, id);
			break;
		}
		return b;
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		ResponseJson responseJson = (ResponseJson) params[0];
		Log.i("1234","responseJson.getResult()=" + responseJson.getResult());
		switch (taskId) {
		case 291:// 菜单列表
			List<ItemMenu> listMenuTemp = new ArrayList<ItemMenu>();
			try {
				listMenuTemp = JsonUtil.getListByJsonString(
						responseJson.getResult(), ItemMenu.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null or empty reply, or one whose first item has no restaurant id, leaves the
			// current list as it is rather than clearing it.
			if (listMenuTemp == null || listMenuTemp.size() == 0 || listMenuTemp.get(0).getRestaurantid() == null) {
				imgNull.checkShowImgNull(listMenu);
				break;
			}
			listMenu.clear();
			listMenu.addAll(listMenuTemp);
			menuAdapter.notifyDataSetChanged();
			break;
		case 292:// 删除
			// The orderId entry of the String map in params[1] is matched against each item's food
			// id, since showDialogDeleteMenu sends the food id for deletion; only the first match
			// is removed.
			String deleteOrderId = ((HashMap<String, String>) params[1]).get(
					"orderId").toString();
			for (int i = 0; i < listMenu.size(); i++) {
				if (listMenu.get(i).getFoodId().equals(deleteOrderId)) {
					listMenu.remove(i);
					menuAdapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		default:
			break;
		}
		imgNull.checkShowImgNull(listMenu);
	}

	/** 删除菜单对话框 */
	private void showDialogDeleteMenu(final ItemMenu menu) {
		new AlertDialog.Builder(context).setTitle("删除菜单")
				.setMessage("确认删除当前选择的菜单吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The item is not removed here; it leaves listMenu only when the 292 reply
						// comes back to onRefresh.
						Requests.requestDeleteMenu(context, refresh,
								spUserInfo.getUserId(), menu.getFoodId());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
