/*
 * Shows a paged list of VIP consumption records for the current user at one supplier, whose id
 * comes from the intent. Page 1 is requested in onCreate and later pages on load-more; replies
 * come back through onRefresh as task 601, where page 1 replaces the rows and other pages append.
 * Pull-refresh starts off and is enabled once records exist, and tapping a record that has an
 * order code opens OrderDetailActivity.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListVipConsumeAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.VipConsumeInfo;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class UseRecordActivity extends TitleActivity implements XListView.XListViewListener{
	@ViewInject(id=R.id.record_list)
	private XListView recordListView;

	
	private ArrayList<VipConsumeInfo> vipConsumeInfos;
	private ListVipConsumeAdapter adapter;
	
	private SPUserInfo spUserInfo;
	/**
	 * Page to request next; reset to 1 on refresh and incremented on load-more.
	 */
	private int page=1;
	/**
	 * Supplier whose records are listed; 0 when the intent has no supplierId extra.
	 */
	private int supplierId;
	/**
	 * Placeholder shown in place of the list when no records are held.
	 */
	private TextView textViewNull;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip_detail);
		super.onCreate(savedInstanceState);
		supplierId=getIntent().getIntExtra("supplierId", 0);
		textViewNull=(TextView)findViewById(R.id.text_view_null);
		showTitleIBtnLeft();
		setTitleCenterTxt("使用记录");
		// spUserInfo is only assigned in initData, so this request needs initData to have run
		// inside super.onCreate.
		Requests.requestVipDetailList(context, this, page,spUserInfo.getUserId(),supplierId);
	}
	
	@Override
	protected void initData() {
		super.initData();
		spUserInfo=new SPUserInfo(context);
		vipConsumeInfos=new ArrayList<VipConsumeInfo>();
		adapter=new ListVipConsumeAdapter(context, vipConsumeInfos);
	}
	
	@Override
	protected void initView() {
		super.initView();
		recordListView.setXListViewListener(this);
		recordListView.setPullLoadEnable(false);
		// Pull-refresh stays off until onRefresh has records to show; load-more waits for a type 1
		// response.
		recordListView.setPullRefreshEnable(false);
		recordListView.setAdapter(adapter);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// header and footer rows have no record behind them
				if(position<1||position>vipConsumeInfos.size()){
					return;
				}
				// Row n maps to record n-1 because row 0 is the header; a record without an order
				// code opens nothing.
				String orderCode=vipConsumeInfos.get(position-1).getOrderCode();
				if(orderCode!=null&&!orderCode.equals("")){
					Intent intent=new Intent(context,OrderDetailActivity.class);
					intent.putExtra("orderCode", orderCode);
					startActivity(intent);
				}
				
			}
		});
	}
	
	@Override
	public void onListViewRefresh(XListView listView) {
		page=1;
		Requests.requestVipDetailList(context, this, page,spUserInfo.getUserId(),supplierId);
	}

	@Override
	public void onListViewLoadMore(XListView listView) {
		page++;
		Requests.requestVipDetailList(context, this, page,spUserInfo.getUserId(),supplierId);
	}
	
	@Override
	public void onClickLeftIBtn(){
		super.onClickLeftIBtn();
		finish();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		ResponseJson responseJson=(ResponseJson) params[0];
		switch (taskId) {
		case 601:
			recordListView.stopRefresh();
			recordListView.stopLoadMore();
			List<VipConsumeInfo> infos;
			try {
				infos = JsonUtil.getListByJsonString(responseJson.getResult(), VipConsumeInfo.class);
				// A null list is handled like a parse failure, leaving the rows unchanged.
				if(infos==null){
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
			
			// params[2] carries the requested page; page 1 clears the list first, so a refresh
			// replaces the rows rather than duplicating them.
			int pageC=Integer.parseInt(params[2].toString());
			if(pageC==1){
				vipConsumeInfos.clear();
			}
			vipConsumeInfos.addAll(infos);
			adapter.notifyDataSetChanged();
			// An empty list after the update shows the placeholder; once records exist
			// pull-refresh is enabled, and nothing here turns it off again.
			if(vipConsumeInfos.size()==0){
				this.textViewNull.setVisibility(View.VISIBLE);
			}else{
				this.textViewNull.setVisibility(View.GONE);
				recordListView.setPullRefreshEnable(true);
			}
			// Type 1 means another page can be loaded.
			if(responseJson.getType()==1){
				recordListView.setPullLoadEnable(true);
			}else{
				recordListView.setPullLoadEnable(false);
			}
			break;
		}
	}
}
