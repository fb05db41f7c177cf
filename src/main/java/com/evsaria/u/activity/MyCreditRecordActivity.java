/*
 * Shows the user's paged credit records with a running total and a restaurant filter. Every
 * request goes through Requests.requestCreditRecordList with the current page and restaurantId.
 * The reply comes back to onRefresh as task 902, which clears the list when the reply is for page
 * 1 and appends otherwise. Pull-to-refresh resets page to 1, load-more increments it, and choosing
 * a restaurant in the spinner resets page to 1 under the new filter. The spinner is built once,
 * from the restaurant list in the first reply that carries one.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListCreditRecordAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.CreditRecordInfo;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.TotalCreditRecordInfo;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的消费记录
 */
public class MyCreditRecordActivity extends TitleActivity implements
		XListView.XListViewListener {
	@ViewInject(id = R.id.credit_record_list)
	private XListView recordListView;
	@ViewInject(id = R.id.total_credit_money)
	private TextView totalCreditMoney;
	private TextView textViewNull;
	/**
	 * Page to request next; 1 is the first page.
	 */
	private int page = 1;
	/**
	 * 0 means no restaurant filter; any other value is a restaurant id picked from the spinner.
	 */
	private int restaurantId = 0;

	private ListCreditRecordAdapter adapter;
	private SPUserInfo spUserInfo;
	private ArrayList<CreditRecordInfo> creditRecordInfos;

	@ViewInject(id = R.id.spinner_store)
	private Spinner spinnerStore;
	/**
	 * Set on the first build so later replies do not rebuild the spinner and reset its selection.
	 */
	private boolean isSetSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	private ArrayList<String> restaurantNames = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_credit_record);
		super.onCreate(savedInstanceState);
		// Looked up by hand after super.onCreate; unlike the other views, it has no @ViewInject.
		textViewNull=(TextView) findViewById(R.id.text_view_null);
		showTitleIBtnLeft();
		setTitleCenterTxt("我的挂单");
		// spUserInfo comes from initData, which must already have run for this first page-1
		// request.
		Requests.requestCreditRecordList(context, this, page,
				spUserInfo.getUserId(), restaurantId);
	}

	@Override
	protected void initData() {
		super.initData();
		spUserInfo = new SPUserInfo(context);
		creditRecordInfos = new ArrayList<CreditRecordInfo>();
		adapter = new ListCreditRecordAdapter(context, creditRecordInfos);
	}

	@Override
	protected void initView() {
		super.initView();
		// Both pull gestures start off; onRefresh turns them on once a reply shows there is
		// something to refresh or more to load.
		recordListView.setPullLoadEnable(false);
		recordListView.setPullRefreshEnable(false);
		recordListView.setXListViewListener(this);
		recordListView.setAdapter(adapter);
	}

	@Override
	public void onListViewRefresh(XListView listView) {
		page = 1;
		Requests.requestCreditRecordList(context, this, page,
				spUserInfo.getUserId(), restaurantId);
	}

	@Override
	public void onListViewLoadMore(XListView listView) {
		page += 1;
		Requests.requestCreditRecordList(context, this, page,
				spUserInfo.getUserId(), restaurantId);
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		ResponseJson responseJson = (ResponseJson) params[0];
		switch (taskId) {
		case 902:
			recordListView.stopRefresh();
			recordListView.stopLoadMore();
			TotalCreditRecordInfo info = null;
			try {
				info = (TotalCreditRecordInfo) JsonUtil.getEntityByJsonString(
						responseJson.getResult(), TotalCreditRecordInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An unparseable or empty result leaves the list, total and pull settings unchanged,
			// though the refresh and load-more indicators have already been stopped.
			if (info == null)
				break;
			// params[2] is read as the page number the reply belongs to. Page 1 replaces the list,
			// for example after a refresh or a spinner change, while page 3 is appended after
			// pages 1 and 2.
			int pageC = Integer.parseInt(params[2].toString());
			if (pageC == 1)
				creditRecordInfos.clear();
			if (!isSetSpinner && info.getRestaurantList() != null)
				setStoreSpinner(info.getRestaurantList());
			totalCreditMoney.setText("合计：￥"+info.getTotalMoney());

			if (info.getExtendMInfo() != null)
				creditRecordInfos.addAll(info.getExtendMInfo());
			adapter.notifyDataSetChanged();
			if (creditRecordInfos.size() == 0) {
				textViewNull.setVisibility(View.VISIBLE);
			} else {
				textViewNull.setVisibility(View.GONE);
				recordListView.setPullRefreshEnable(true);
			}
			// 类型 1 表示还有更多记录
			if (responseJson.getType() == 1) {
				recordListView.setPullLoadEnable(true);
			} else {
				recordListView.setPullLoadEnable(false);
			}
			break;
		default:
			break;
		}
	}

	protected void setStoreSpinner(final List<Restaurant> infos) {
		isSetSpinner = true;
		spinnerStore.setVisibility(View.VISIBLE);
		restaurantNames.clear();
		for (int i = 0; i < infos.size(); i++) {
			// The all entry is added only inside the loop, so an empty restaurant list gives an
			// empty spinner with no all option.
			if (i == 0) {
				restaurantNames.add("全部");
			}
			restaurantNames.add(infos.get(i).getRestaurantName());
		}

		String[] array = restaurantNames.toArray(new String[restaurantNames
				.size()]);
		spinnerAdapter = new ArrayAdapter<String>(context, R.layout.my_spinner,
				array);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStore.setAdapter(spinnerAdapter);
		// Position 0, the all entry, is selected before the listener is attached.
		spinnerStore.setSelection(0, false);

		spinnerStore.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				restaurantId = 0;
				// Spinner positions are shifted by one for the all entry. With restaurants [A id
				// 7, B id 9] the names are [all, A, B], and position 2 maps to infos.get(1), id 9.
				if (position > 0)
					restaurantId = infos.get(position - 1).getRestaurantId();
				page = 1;
				Requests.requestCreditRecordList(context,
						MyCreditRecordActivity.this, page,
						spUserInfo.getUserId(), restaurantId);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
