/*
 * Shows a pullable, paged list of stores that can be filtered by area and taste and sorted, with
 * the mode passed in the intent deciding the title and whether queue counts appear. Filter options
 * arrive in onRefresh as task 131, either after a condition request or, for areas and tastes, from
 * JSON cached in SPJson, and fill three drop-down PopMenus. Picking an entry updates the area,
 * taste or orderBy field and refreshes the list. Store lists come back as task 132, where the
 * returned page number decides whether rows replace or extend listStores, and tapping a row opens
 * StoreDetailActivity for that store.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListStoresAdapter;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemStore;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.DensityUtil;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.PopMenu;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class StoreListActivity extends TitleActivity implements XListView.XListViewListener,
		PopMenu.PopMenuOnItemClickListener,OperationType {
	
	/**
	 * Intent extra holding the mode: 1 to 4 pick the title in initView, 4 also turns on queue
	 * counts, and a missing extra means 1.
	 */
	public static final String INTENTKEY_INT_OPERATIONTYPE="intentkey_int_operation";
	
	@ViewInject(id=R.id.storelist_list_stores,itemClick="onFItemClick")
	private XListView listViewStores;
	@ViewInject(click="onFClick",id=R.id.storelist_ll_area)
	private LinearLayout llArea;
	@ViewInject(click="onFClick",id=R.id.storelist_ll_taste)
	private LinearLayout llTaste;
	@ViewInject(click="onFClick",id=R.id.storelist_ll_orderby)
	private LinearLayout llOrderBy;

	@ViewInject(id=R.id.storelist_txt_pickarea)
	private TextView  txtPickArea;
	@ViewInject(id=R.id.storelist_txt_picktaste)
	private TextView  txtPickTaste;
	@ViewInject(id=R.id.storelist_txt_picksort)
	private TextView txtPickSort;
	
	
	/**
	 * Rows shown by storesAdatper; the adapter is built on this same list, so the list is only
	 * cleared and refilled in place, then the adapter is notified.
	 */
	private List<ItemStore> listStores;
	private ListStoresAdapter storesAdatper;
	
	private SPSetting spSetting;
	private SPJson spJson;
	
	/**
	 * Current filters sent with every store request; null means no filter, except that the refresh
	 * handlers replace a null area with the saved city.
	 */
	private String area;
	private String taste;
	private String orderBy;
	
	//----------------------------
	private final int ID_POPMENU_AREAS=123;
	/**
	 * Area menu labels: a catch-all entry first, server values in the middle and a reload entry
	 * last; while null, the area button opens nothing.
	 */
	private String [] areas;
	
	private final int ID_POPMENU_TASTE=456;
	/**
	 * Taste menu labels, laid out the same way as areas.
	 */
	private String [] tastes;
	
	private final int ID_POPMENU_ORDERBYS=789;
	/**
	 * Sort menu labels: the first entry is the sort prompt string from resources and means no
	 * ordering, and there is no reload entry.
	 */
	private String [] orderbies;
	//-------------------------------
	
	
	
	//当前页,默认为第1页
	private int page=1;
	
	/**
	 * Mode from the intent, also forwarded to SearchActivity and to every store request.
	 */
	private int operationType=1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// spSetting is only assigned in initData, so the reads below need initData to have run by
		// the time super.onCreate returns.
		setContentView(R.layout.activity_storelist);
		super.onCreate(savedInstanceState);
		area=this.spSetting.getCity();
		initAreas(false);
		initTastes(false);
		// Sort options are never cached, so type 3 is requested on every start; the reply arrives
		// as task 131.
		Requests.requestConditionInfo(context, refresh,3, spSetting.getCity());
		listViewStores.startRefresh();
	}
	
	@Override
	protected void initData() {
		super.initData();
		spJson=new SPJson(context);
		spSetting=new SPSetting(context);
		operationType=getIntent().getIntExtra(INTENTKEY_INT_OPERATIONTYPE, 1);
		listStores=new ArrayList<ItemStore>();
		storesAdatper=new ListStoresAdapter(context, listStores);
		// Only the queue mode shows each store's queue count.
		if(operationType==4){
			storesAdatper.setShowQueueCount(true);
		}
	}
	
	
	@Override
	protected void initView() {
		super.initView();
		showTitleIBtnLeft();
		showTitleIBtnSearch();
		// Loading more stays off until a response with type 1 turns it on in onRefresh.
		listViewStores.setPullLoadEnable(false);
		listViewStores.setPullRefreshEnable(true);
		listViewStores.setAdapter(storesAdatper);
		switch (operationType) {
		case 1:
			setTitleCenterTxt(this.getResources().getString(R.string.title_reserve));
			break;
		case 2:
			setTitleCenterTxt(this.getResources().getString(R.string.title_orderdish));
			break;
		case 3:
			setTitleCenterTxt(this.getResources().getString(R.string.title_takeout));
			break;
		case 4:
			setTitleCenterTxt(this.getResources().getString(R.string.title_queue));
			break;
		}
	}
	
	@Override
	public void onClickLeftIBtn(){
		super.onClickLeftIBtn();
		finish();
	}
	
	@Override
	public void onClickSearchIBtn() {
		Intent intent=new Intent(context,SearchActivity.class);
		intent.putExtra("operationType", operationType);
		startActivity(intent);
		super.onClickSearchIBtn();
	}
	
	@Override
	protected void initListener() {
		super.initListener();
		listViewStores.setXListViewListener(this);
	}
	
	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.storelist_ll_area:
			if(areas!=null){
				// Each menu is 30 px wider than the tapped button, and the x offsets differ per
				// button (10, -15, -40).
				PopMenu popMenuArea = new PopMenu(context, v.getWidth()+30, areas);
				setPopMenuAttriutes(popMenuArea);
				popMenuArea.setId(ID_POPMENU_AREAS);
				popMenuArea.showAsDropDown(v,10,0);
			}
			break;
		case R.id.storelist_ll_taste:
			if(tastes!=null){
				PopMenu popMenuTaste = new PopMenu(context, v.getWidth()+30, tastes);
				setPopMenuAttriutes(popMenuTaste);
				popMenuTaste.setId(ID_POPMENU_TASTE);
				popMenuTaste.showAsDropDown(v,-15,0);
			}
			break;
		case R.id.storelist_ll_orderby:
			if(orderbies!=null){
				PopMenu popMenuSort = new PopMenu(context, v.getWidth()+30, orderbies);
				setPopMenuAttriutes(popMenuSort);
				popMenuSort.setId(ID_POPMENU_ORDERBYS);
				popMenuSort.showAsDropDown(v,-40,0);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onFItemClick(parent, view, position, id);
		switch (parent.getId()) {
		case R.id.storelist_list_stores:
			// Position 0 is the list header, so list position n maps to listStores index n-1;
			// tapping position 1 opens the store at index 0.
			if(position>0){
				Intent intent=new Intent(context,StoreDetailActivity.class);
				intent.putExtra("intentkey_int_storeId", listStores.get(position-1).getMerId());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	//---------------------------PopMenu加入条目的监听--------------------------
	
	//获取PopMenu条目点击事件
	@Override
	public void onPopMenuItemClick(PopMenu popMenu, int position) {
		popMenu.dismiss();
		switch (popMenu.getId()) {
		case ID_POPMENU_AREAS:
			// With areas of [catch-all, A, B, reload], position 3 re-requests the area list,
			// position 0 sets area to null and position 1 sets area to A; the button text shows
			// the picked label, and is left unchanged on a reload pick.
			if(position==areas.length-1){
				initAreas(true);
			}else{
				if(position==0){
					area=null;
				}else{
					area=areas[position];
				}
				txtPickArea.setText(areas[position]);
			}
			break;
		case ID_POPMENU_TASTE:
			// Same layout as areas: the last entry re-requests tastes and the first clears the
			// filter.
			if(position==tastes.length-1){
				initTastes(true);
			}else{
				if(position==0){
					taste=null;
				}else{
					taste=tastes[position];
				}
				txtPickTaste.setText(tastes[position]);
			}
			break;
		case ID_POPMENU_ORDERBYS:
			// The sort menu has no reload entry, so every position but 0 is a sort value.
			if(position==0){
				orderBy=null;
			}else{
				orderBy=orderbies[position];
			}
			txtPickSort.setText(orderbies[position]);
			break;
		default:
			break;
		}
		// Refreshes the store list after every pick, including a reload pick.
		listViewStores.startRefresh();
	}

	//--刷新，重新请求数据------------------------------------
	@Override
	public void onListViewRefresh(XListView listView) {
		// A refresh always restarts at page 1; onRefresh reads the page back from params[2] and,
		// on 1, replaces the rows instead of appending.
		page=1;
		// A null area, from the catch-all pick or before any pick, falls back to the saved city,
		// and that value then stays in area.
		if(area==null){
			area=spSetting.getCity();
		}
		Requests.requestListStore(context, refresh,
				operationType,
				spSetting.getLat(),
				spSetting.getLng(),
				area,taste,orderBy,"",page);
		
	}

	//--加载更多，重新请求数据------------------------------------
	@Override
	public void onListViewLoadMore(XListView listView) {
		// Moves to the next page, whose stores onRefresh appends to listStores.
		page++;
		if(area==null){
			area=spSetting.getCity();
		}
		Requests.requestListStore(context, refresh,
				operationType,
				spSetting.getLat(),
				spSetting.getLng(),
				area,taste,orderBy,"",page);
	}

	//--映射着请求模块的完成操作------------------------------------
	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// params[0] is the response for both tasks; task 131 also reads a map at params[1] holding
		// the requested condition type, and task 132 reads the page number at params[2].
		ResponseJson responseJson=(ResponseJson) params[0];
		switch (taskId) {
		case 131:
			try {
				// The type tells which menu the reply fills: 1 areas, 2 tastes, 3 sort options. A
				// parse or cast failure lands in the catch and shows a toast, leaving the menu
				// arrays as they were.
				int cType=Integer.parseInt(((HashMap<String, Object>)params[1]).get("type").toString());
				List<String> listTemp=new ArrayList<String>();
				listTemp.add("全部");
				listTemp.addAll(JsonUtil.getListString((responseJson.getResult())));
				switch (cType) {
				case 1:
					listTemp.add("-刷新列表-");
					areas=listTemp.toArray(new String[0]);
					// The raw JSON is cached so the next initAreas(false) can build the menu
					// without a request.
					spJson.setJsonString("json_listAreas", responseJson.getResult());
					break;
				case 2:
					listTemp.add("-刷新列表-");
					tastes=listTemp.toArray(new String[0]);
					spJson.setJsonString("json_listTastes", responseJson.getResult());
					break;
				case 3:
					// The sort menu swaps the catch-all first entry for the sort prompt and gets
					// no reload entry.
					listTemp.set(0, getString(R.string.storelist_txt_sort));
					orderbies=listTemp.toArray(new String[0]);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 132:
			// Both indicators are stopped before parsing, so a reply that fails to parse still
			// ends them.
			listViewStores.stopRefresh();
			listViewStores.stopLoadMore();
			List<ItemStore> listTemp;
			try {
				Log.i("1234", "responseJson.getResult()="+responseJson.getResult());
				listTemp=JsonUtil.getListByJsonString(responseJson.getResult(), ItemStore.class);
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the rows stay as they were.
				break;
			}
			int pageC=Integer.parseInt(params[2].toString());
			// Page 1 replaces the rows; any other page appends, so page 2 adds its stores after
			// those of page 1.
			if(pageC==1){
				listStores.clear();
			}
			listStores.addAll(listTemp);
			storesAdatper.notifyDataSetChanged();
			// Response type 1 enables pulling for another page; any other type disables it.
			if(responseJson.getType()==1){
				listViewStores.setPullLoadEnable(true);
			}else{
				listViewStores.setPullLoadEnable(false);
			}

			break;
			
		}
	}
	
	
	//----------------条件设置----------------------
	private void setPopMenuAttriutes(PopMenu popMenu){
		popMenu.getListView().setDividerHeight(0);
		popMenu.getListView().setSelector(R.color.grayish);
		popMenu.getListView().setScrollBarStyle(2);
		popMenu.setItemTextColor(getResources().getColor(R.color.black));
		popMenu.setItemTextSize(18);
		// Each item row is 42 dp tall with a 12 dp left margin, converted to pixels for this
		// screen.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(context, 42));
		layoutParams.leftMargin=DensityUtil.dip2px(context, 12);
		popMenu.setItemLayoutParams(layoutParams);
		// Routes item clicks back to onPopMenuItemClick, where the menu id picks the branch.
		popMenu.setPopMenuOnItemClickListener(this);
	}
	//--初始化区域-----------------------------------------
	private void initAreas(boolean isRefresh){
		// The cached list is used unless isRefresh is set or the cache is empty; a cache that
		// fails to parse falls back to a type 1 request, whose reply rebuilds areas in onRefresh.
		if(!isRefresh&&!TextUtils.isEmpty(spJson.getJsonString("json_listAreas"))){
			try {
				List<String> listTemp=new ArrayList<String>();
				listTemp.add("全部");
				listTemp.addAll(JsonUtil.getListString(spJson.getJsonString("json_listAreas")));
				listTemp.add("-刷新列表-");
				areas=listTemp.toArray(new String[0]);
			} catch (JSONException e) {
				e.printStackTrace();
				Requests.requestConditionInfo(context, refresh, 1,spSetting.getCity());
			}
		}else{
			Requests.requestConditionInfo(context, refresh, 1,spSetting.getCity());
		}
	}
	//--初始化口味-----------------------------------------
	private void initTastes(boolean isRefresh){
		// Same as initAreas but requests type 2 with no city, so the taste list is not tied to the
		// saved city.
		if(!isRefresh&&!TextUtils.isEmpty(spJson.getJsonString("json_listTastes"))){
			try {
				List<String> listTemp=new ArrayList<String>();
				listTemp.add("全部");
				listTemp.addAll(JsonUtil.getListString(spJson.getJsonString("json_listTastes")));
				listTemp.add("-刷新列表-");
				tastes=listTemp.toArray(new String[0]);
			} catch (JSONException e) {
				e.printStackTrace();
				Requests.requestConditionInfo(context, refresh, 2,null);
			}
		}else{
			Requests.requestConditionInfo(context, refresh, 2,null);
		}
	}
}
