/*
 * Shows the user's orders in four pull-to-refresh lists: reservation, takeout, order-dish and
 * queue. The radio group picks which one is visible through setShowListView. Each list keeps its
 * own ArrayList, adapter and page counter. Those use index 0 reserve, 1 takeout, 2 order-dish, 3
 * queue, while request types and setShowListView use 1 reserve, 2 order-dish, 3 takeout, 4 queue.
 * Pull gestures call Requests.requestListOrder, and onRefresh merges each response into the
 * matching list, with task ids 281 to 284 choosing it. Row clicks open detail screens, and results
 * coming back from HaveOrderDetailActivity update order-dish states in place.
 */
package com.evsaria.u.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.activity.HaveOrderDetailActivity;
import com.evsaria.u.activity.OrderDetailActivity;
import com.evsaria.u.activity.ReserveDetailActivity;
import com.evsaria.u.adapter.ListOrderODishAdapter;
import com.evsaria.u.adapter.ListOrderOutAdapter;
import com.evsaria.u.adapter.ListOrderQueueAdapter;
import com.evsaria.u.adapter.ListOrderReserveAdapter;
import com.evsaria.u.e.EnumOrderState;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.ItemOrderOut;
import com.evsaria.u.model.ItemOrderQueue;
import com.evsaria.u.model.ItemOrderReserve;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.NullImageView;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class OrderListFragment extends BaseFragment implements OperationType,
		RadioGroup.OnCheckedChangeListener, XListView.XListViewListener {
	@ViewInject(id = R.id.fraorderlist_rgroup_type)
	private RadioGroup rgroupOrderType;
	@ViewInject(id = R.id.fraorderlist_rbtn_reserve)
	private RadioButton rbtnReserve;
	/**
	 * The itemClick attribute routes reservation and order-dish row clicks to onFItemClick.
	 * Takeout rows get their own listener in initListener, and queue rows have no click handling
	 * here.
	 */
	@ViewInject(id = R.id.fraorderlist_list_orderreserve, itemClick = "onFItemClick")
	private XListView listViewOrderReserve;
	@ViewInject(id = R.id.fraorderlist_list_orderout)
	private XListView listViewOrderOut;
	@ViewInject(id = R.id.fraorderlist_list_orderodish, itemClick = "onFItemClick")
	private XListView listViewOrderODish;
	@ViewInject(id = R.id.fraorderlist_list_orderqueue)
	private XListView listViewOrderQueue;
	/**
	 * One empty-state image serves all four lists, so whichever tab switch or response touches it
	 * last decides whether it shows.
	 */
	@ViewInject(id = R.id.fraorderlist_img_null)
	private NullImageView imgNull;

	/**
	 * Each list is created once in initData and handed to its adapter, and from then on it is only
	 * cleared and appended to, never reassigned. Adapters therefore see new rows as soon as
	 * notifyDataSetChanged is called.
	 */
	private List<ItemOrderReserve> listOrderReserve;
	private List<ItemOrderOut> listOrderOuts;
	private List<ItemOrderODish> listOrderODishs;
	private List<ItemOrderQueue> listOrderQueue;

	private ListOrderReserveAdapter orderReserveAdapter;
	private ListOrderOutAdapter orderOutAdapter;
	private ListOrderODishAdapter orderODishAdapter;
	private ListOrderQueueAdapter orderQueueAdapter;

	/**
	 * Uses the same index order as pages. The first time a list is shown it triggers a load; later
	 * shows only recheck the empty image.
	 */
	private boolean isInitedList[] = { false, false, false, false };// 记录第一次加载列表标识

	/**
	 * Holds the last page requested for each list: reset to 1 on refresh, raised by one on
	 * load-more, and lowered by one on a failed response while above 1. For example, takeout at
	 * page 2 with a load-more asks for 3; if that fails, pages[1] drops back to 2.
	 */
	private int pages[] = { 1, 1, 1, 1 };

	/**
	 * Holds the setShowListView type (1 to 4), which is sent as the orderType extra when
	 * OrderDetailActivity is opened.
	 */
	private int currentOrderType;

	private SPUserInfo spUserInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_orderlist);
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// spUserInfo is created in initData, so it must exist by the time super.onCreateView
		// returns. When the user is not logged in, the reservation list is not loaded until it is
		// pulled.
		if (spUserInfo.isLogined())
			listViewOrderReserve.startRefresh();
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		spUserInfo = new SPUserInfo(fActivity);
		listOrderReserve = new ArrayList<ItemOrderReserve>();
		orderReserveAdapter = new ListOrderReserveAdapter(fActivity,
				listOrderReserve);
		listOrderOuts = new ArrayList<ItemOrderOut>();
		orderOutAdapter = new ListOrderOutAdapter(fActivity, listOrderOuts);
		listOrderODishs = new ArrayList<ItemOrderODish>();
		orderODishAdapter = new ListOrderODishAdapter(fActivity, listOrderODishs);
		listOrderQueue = new ArrayList<ItemOrderQueue>();
		orderQueueAdapter = new ListOrderQueueAdapter(fActivity, listOrderQueue);
	}

	@Override
	protected void initView() {
		super.initView();
		rbtnReserve.setChecked(true);
		// Marks the reservation list as initialised without starting a refresh, so the only
		// automatic load of that list is the one in onCreateView.
		setShowListView(1);
		// Load-more starts disabled on every list and is switched on only when a response reports
		// another page.
		listViewOrderReserve.setPullRefreshEnable(true);
		listViewOrderReserve.setPullLoadEnable(false);
		listViewOrderReserve.setAdapter(orderReserveAdapter);
		listViewOrderOut.setPullRefreshEnable(true);
		listViewOrderOut.setPullLoadEnable(false);
		listViewOrderOut.setAdapter(orderOutAdapter);
		listViewOrderODish.setPullRefreshEnable(true);
		listViewOrderODish.setPullLoadEnable(false);
		listViewOrderODish.setAdapter(orderODishAdapter);
		listViewOrderQueue.setPullRefreshEnable(true);
		listViewOrderQueue.setPullLoadEnable(false);
		listViewOrderQueue.setAdapter(orderQueueAdapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		rgroupOrderType.setOnCheckedChangeListener(this);
		listViewOrderReserve.setXListViewListener(this);
		listViewOrderOut.setXListViewListener(this);
		listViewOrderODish.setXListViewListener(this);
		listViewOrderQueue.setXListViewListener(this);
		// Position minus one maps the clicked row to its element, because the list's first
		// position holds no order.
		listViewOrderOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemOrderOut out = listOrderOuts.get(position - 1);
				String outOrderCode = out.getOrdercode();
				Log.d("onFItemClick", " " + outOrderCode + " "
						+ out.getState());
				// A completed takeout order opens OrderDetailActivity with the current type, which
				// is 3 while takeout is shown. Any other state opens HaveOrderDetailActivity with
				// an empty table name under request code 2.
				if (out.getState() == EnumOrderState.已完成.getCode()) {
					Intent intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					intent.putExtra("orderCode", outOrderCode);
					intent.putExtra("rid", out.getRestaurantId());
					intent.putExtra("orderType", currentOrderType);
					startActivity(intent);
				} else {
					Intent intentOut = new Intent(getActivity(),
							HaveOrderDetailActivity.class);
					intentOut.putExtra("HaveOrderCode", outOrderCode);
					intentOut.putExtra("tableName", "");
					// The result of request code 2 lands in onActivityResult, which looks the
					// order code up in the order-dish list only.
					startActivityForResult(intentOut, 2);
				}
			}
		});
	}

	@Override
	public void onFItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onFItemClick(parent, view, position, id);
		// Position 0 is skipped, and row n maps to element n-1 of the backing list.
		if (position > 0) {
			Intent intent;
			switch (parent.getId()) {
			case R.id.fraorderlist_list_orderreserve:
				intent = new Intent(getActivity(), ReserveDetailActivity.class);
				// The reservation item itself travels in the intent rather than its order code.
				intent.putExtra("ItemOrderReserve",
						listOrderReserve.get(position - 1));
				startActivity(intent);
				break;
			case R.id.fraorderlist_list_orderodish:
				// An order-dish order whose state equals EnumOrderState.已结账 opens the read-only
				// detail screen. Any other state opens HaveOrderDetailActivity with the table id
				// as tableName, under request code 2.
				if (listOrderODishs.get(position - 1).getState() == EnumOrderState.已结账
						.getCode()) {
					intent = new Intent(getActivity(),
							OrderDetailActivity.class);
					ItemOrderODish itemOrderODish = listOrderODishs
							.get(position - 1);
					intent.putExtra("orderCode",
							itemOrderODish.getOrderCode());
					intent.putExtra("rid", itemOrderODish.getRestaurantId());
					intent.putExtra("orderType", currentOrderType);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(),
							HaveOrderDetailActivity.class);
					intent.putExtra("HaveOrderCode", listOrderODishs
							.get(position - 1).getOrderCode());
					intent.putExtra("tableName", listOrderODishs
							.get(position - 1).getTableId());
					startActivityForResult(intent, 2);
				}
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored. Otherwise the returned order code is searched linearly
		// in the order-dish list.
		if (requestCode == 2 && data != null) {
			String orderCode = data.getStringExtra("orderCode");
			for (int i = 0; i < listOrderODishs.size(); i++) {
				if (orderCode.equals(listOrderODishs.get(i).getOrderCode())) {
					// Result code 0 sets the order to 已结账 and 1 sets it to 已点菜. Any other code
					// leaves the state as it was and only redraws. The search stops at the first
					// matching order code.
					if (resultCode == 0) {
						listOrderODishs.get(i).setState(
								EnumOrderState.已结账.getCode());
					}
					if (resultCode == 1) {
						listOrderODishs.get(i).setState(
								EnumOrderState.已点菜.getCode());
					}
					orderODishAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onListViewRefresh(XListView listView) {
		// Each refresh resets that list's counter to 1 before asking for the first page. The
		// request type argument follows the 1 to 4 type scheme, not the array index; for example,
		// takeout uses pages[1] with type 3.
		switch (listView.getId()) {
		case R.id.fraorderlist_list_orderreserve:
			pages[0] = 1;
			Requests.requestListOrder(fActivity, refresh, pages[0], spUserInfo
					.getUserId(), 1);
			break;
		case R.id.fraorderlist_list_orderout:
			pages[1] = 1;
			Requests.requestListOrder(fActivity, refresh, pages[1], spUserInfo
					.getUserId(), 3);
			break;
		case R.id.fraorderlist_list_orderodish:
			pages[2] = 1;
			Requests.requestListOrder(fActivity, refresh, pages[2], spUserInfo
					.getUserId(), 2);
			break;
		case R.id.fraorderlist_list_orderqueue:
			pages[3] = 1;
			Requests.requestListOrder(fActivity, refresh, pages[3], spUserInfo
					.getUserId(), 4);
			break;
		}
	}

	@Override
	public void onListViewLoadMore(XListView listView) {
		// Load-more raises the counter first, so the request asks for the next page. For example,
		// order-dish at pages[2] = 1 requests page 2.
		switch (listView.getId()) {
		case R.id.fraorderlist_list_orderreserve:
			pages[0]++;
			Requests.requestListOrder(fActivity, refresh, pages[0], spUserInfo
					.getUserId(), 1);
			break;
		case R.id.fraorderlist_list_orderout:
			pages[1]++;
			Requests.requestListOrder(fActivity, refresh, pages[1], spUserInfo
					.getUserId(), 3);
			break;
		case R.id.fraorderlist_list_orderodish:
			pages[2]++;
			Requests.requestListOrder(fActivity, refresh, pages[2], spUserInfo
					.getUserId(), 2);
			break;
		case R.id.fraorderlist_list_orderqueue:
			pages[3]++;
			Requests.requestListOrder(fActivity, refresh, pages[3], spUserInfo
					.getUserId(), 4);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to the type used by setShowListView: reservation 1, takeout 3,
		// order-dish 2, queue 4.
		switch (group.getId()) {
		case R.id.fraorderlist_rgroup_type:
			switch (checkedId) {
			case R.id.fraorderlist_rbtn_reserve:
				setShowListView(1);
				break;
			case R.id.fraorderlist_rbtn_takeout:
				setShowListView(3);
				break;
			case R.id.fraorderlist_rbtn_orderdish:
				setShowListView(2);
				break;
			case R.id.fraorderlist_rbtn_queue:
				setShowListView(4);
				break;
			}
			break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// params[0] carries the parsed response and params[2] the page number it answers.
		ResponseJson responseJson = (ResponseJson) params[0];
		switch (taskId) {
		case 281:
			// Both indicators are stopped because the response does not say whether a refresh or a
			// load-more started it.
			listViewOrderReserve.stopRefresh();
			listViewOrderReserve.stopLoadMore();
			if (responseJson.getCode() == 1) {
				List<ItemOrderReserve> listOrderReserveTemp = new ArrayList<ItemOrderReserve>();
				// If parsing throws, the temp list stays empty. A failed first page still clears
				// the list and leaves it empty.
				try {
					listOrderReserveTemp = JsonUtil.getListByJsonString(
							responseJson.getResult(), ItemOrderReserve.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A page number of 1 replaces the list; any later page is appended after the rows
				// already shown.
				if (Integer.parseInt(params[2].toString()) == 1) {// 是否是第一页,是:清除集合所有数据
					listOrderReserve.clear();
				}
				listOrderReserve.addAll(listOrderReserveTemp);
				orderReserveAdapter.notifyDataSetChanged();
				if (responseJson.getType() == 1) {// 是否有下一页
					listViewOrderReserve.setPullLoadEnable(true);
				} else {
					listViewOrderReserve.setPullLoadEnable(false);
				}
				// Shows or hides the shared empty image based on this list, even if another tab is
				// now visible.
				imgNull.checkShowImgNull(listOrderReserve);
			} else {
				Toast.makeText(fActivity, responseJson.getMsg(),
						Toast.LENGTH_SHORT).show();
				// On any code other than 1 the rows already shown are kept. The empty image is
				// forced visible only when the list has nothing. A failed load-more page is asked
				// for again by the next load-more.
				if (ListUtil.isNullOrEmpty(listOrderReserve)) {
					imgNull.setVisibility(View.VISIBLE);
				}
				if (pages[0] > 1)
					pages[0]--;
			}
			break;
		// Takes the same steps as task 281, applied to the takeout list, its adapter and pages[1].
		case 282:
			listViewOrderOut.stopRefresh();
			listViewOrderOut.stopLoadMore();
			if (responseJson.getCode() == 1) {
				List<ItemOrderOut> listOrderOutTemp = new ArrayList<ItemOrderOut>();
				try {
					listOrderOutTemp = JsonUtil.getListByJsonString(
							responseJson.getResult(), ItemOrderOut.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Integer.parseInt(params[2].toString()) == 1) {// 是否是第一页,是:清除集合所有数据
					listOrderOuts.clear();
				}
				listOrderOuts.addAll(listOrderOutTemp);
				orderOutAdapter.notifyDataSetChanged();
				if (responseJson.getType() == 1) {// 是否有下一页
					listViewOrderOut.setPullLoadEnable(true);
				} else {
					listViewOrderOut.setPullLoadEnable(false);
				}
				imgNull.checkShowImgNull(listOrderOuts);
			} else {
				Toast.makeText(fActivity, responseJson.getMsg(),
						Toast.LENGTH_SHORT).show();
				if (ListUtil.isNullOrEmpty(listOrderOuts)) {
					imgNull.setVisibility(View.VISIBLE);
				}
				if (pages[1] > 1)
					pages[1]--;
			}
			break;
		// Takes the same steps as task 281, applied to the order-dish list and pages[2].
		case 283:
			listViewOrderODish.stopRefresh();
			listViewOrderODish.stopLoadMore();
			if (responseJson.getCode() == 1) {
				List<ItemOrderODish> listOrderODishTemp = new ArrayList<ItemOrderODish>();
				try {
					listOrderODishTemp = JsonUtil.getListByJsonString(
							responseJson.getResult(), ItemOrderODish.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Integer.parseInt(params[2].toString()) == 1) {// 是否是第一页,是:清除集合所有数据
					listOrderODishs.clear();
				}
				listOrderODishs.addAll(listOrderODishTemp);
				orderODishAdapter.notifyDataSetChanged();
				if (responseJson.getType() == 1) {// 是否有下一页
					listViewOrderODish.setPullLoadEnable(true);
				} else {
					listViewOrderODish.setPullLoadEnable(false);
				}
				imgNull.checkShowImgNull(listOrderODishs);
			} else {
				Toast.makeText(fActivity, responseJson.getMsg(),
						Toast.LENGTH_SHORT).show();
				if (ListUtil.isNullOrEmpty(listOrderODishs)) {
					imgNull.setVisibility(View.VISIBLE);
				}
				if (pages[2] > 1)
					pages[2]--;
			}
			break;

		// Takes the same steps as task 281, applied to the queue list and pages[3].
		case 284:
			listViewOrderQueue.stopRefresh();
			listViewOrderQueue.stopLoadMore();
			if (responseJson.getCode() == 1) {
				List<ItemOrderQueue> listOrderQueueTemp = new ArrayList<ItemOrderQueue>();
				try {
					listOrderQueueTemp = JsonUtil.getListByJsonString(
							responseJson.getResult(), ItemOrderQueue.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (Integer.parseInt(params[2].toString()) == 1) {// 是否是第一页,是:清除集合所有数据
					listOrderQueue.clear();
				}
				listOrderQueue.addAll(listOrderQueueTemp);
				orderQueueAdapter.notifyDataSetChanged();
				if (responseJson.getType() == 1) {// 是否有下一页
					listViewOrderQueue.setPullLoadEnable(true);
				} else {
					listViewOrderQueue.setPullLoadEnable(false);
				}
				imgNull.checkShowImgNull(listOrderQueue);
			} else {
				Toast.makeText(fActivity, responseJson.getMsg(),
						Toast.LENGTH_SHORT).show();
				if (ListUtil.isNullOrEmpty(listOrderQueue)) {
					imgNull.setVisibility(View.VISIBLE);
				}
				if (pages[3] > 1)
					pages[3]--;
			}
			break;
		}
	}

	// 设置要显示的RadioButton对应的ListView
	private void setShowListView(int type) {
		// Stored before the switch so that later detail launches send the type of the list now
		// visible.
		currentOrderType = type;
		switch (type) {
		case 1:
			listViewOrderReserve.setVisibility(View.VISIBLE);
			listViewOrderOut.setVisibility(View.GONE);
			listViewOrderODish.setVisibility(View.GONE);
			listViewOrderQueue.setVisibility(View.GONE);
			// The reservation list is never refreshed from here; on its first show the flag is
			// only set, because onCreateView handles its first load.
			if (!isInitedList[0]) {
				isInitedList[0] = true;
			} else {
				imgNull.checkShowImgNull(listOrderReserve);
			}
			break;
		case 2:
			listViewOrderReserve.setVisibility(View.GONE);
			listViewOrderOut.setVisibility(View.GONE);
			listViewOrderODish.setVisibility(View.VISIBLE);
			listViewOrderQueue.setVisibility(View.GONE);
			if (!isInitedList[2]) {
				isInitedList[2] = true;
				// Only the first visit starts a load. Later visits reuse the rows already fetched
				// and just recheck the empty image.
				listViewOrderODish.startRefresh();
			} else {
				imgNull.checkShowImgNull(listOrderODishs);
			}
			break;
		case 3:
			listViewOrderReserve.setVisibility(View.GONE);
			listViewOrderOut.setVisibility(View.VISIBLE);
			listViewOrderODish.setVisibility(View.GONE);
			listViewOrderQueue.setVisibility(View.GONE);
			if (!isInitedList[1]) {
				isInitedList[1] = true;
				listViewOrderOut.startRefresh();
			} else {
				imgNull.checkShowImgNull(listOrderOuts);
			}
			break;
		case 4:
			listViewOrderReserve.setVisibility(View.GONE);
			listViewOrderOut.setVisibility(View.GONE);
			listViewOrderODish.setVisibility(View.GONE);
			listViewOrderQueue.setVisibility(View.VISIBLE);
			if (!isInitedList[3]) {
				isInitedList[3] = true;
				listViewOrderQueue.startRefresh();
			} else {
				imgNull.checkShowImgNull(listOrderQueue);
			}
			break;
		}
	}
}
