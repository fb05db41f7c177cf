/*
 * Shows the user's platform consumption records one page at a time, with the responses arriving in
 * onRefresh under task 901. The page field tracks the requested page: refresh resets it to 1, and
 * load-more increments it before asking. A page-1 response replaces the list and later pages
 * append to it. The empty-state text, pull-to-refresh and load-more are switched on or off
 * according to each response. Tapping a record that has an order code opens its order details.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListPlatformRecordAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.PlatformRecordInfo;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class PlatformUseRecordActivity extends TitleActivity implements XListView.XListViewListener {

    @ViewInject(id = R.id.record_list)
    private XListView recordListView;

    private ListPlatformRecordAdapter adapter;

    private int page = 1;

    private SPUserInfo spUserInfo;

    private ArrayList<PlatformRecordInfo> platformRecordInfos;

    private TextView textViewNull;

    private int supplierId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_platform_record);
        super.onCreate(savedInstanceState);
        supplierId = getIntent().getIntExtra("supplierId", 0);
        textViewNull = (TextView) findViewById(R.id.text_view_null);
        showTitleIBtnLeft();
        setTitleCenterTxt("平台消费记录");
        // spUserInfo is created in initData, so this first request relies on initData having run
        // before this line.
        Requests.requestPlatformUseRecordList(context, this, page, spUserInfo.getUserId());
    }

    @Override
    protected void initData() {
        super.initData();
        spUserInfo = new SPUserInfo(context);
        platformRecordInfos = new ArrayList<>();
        adapter = new ListPlatformRecordAdapter(context, platformRecordInfos);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both pull gestures stay off until the first response decides whether they apply.
        recordListView.setPullLoadEnable(false);
        recordListView.setPullRefreshEnable(false);
        recordListView.setXListViewListener(this);
        recordListView.setAdapter(adapter);

        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by the list header
                String orderCode = platformRecordInfos.get(position - 1).getOrderCode();
                // Records without an order code do nothing when tapped.
                if(orderCode != null && !orderCode.equals("")) {
                    Intent intent = new Intent(context,OrderDetailActivity.class);
                    intent.putExtra("orderCode",orderCode);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onListViewRefresh(XListView listView) {
        page = 1;
        Requests.requestPlatformUseRecordList(context, this, page, spUserInfo.getUserId());
    }

    @Override
    public void onListViewLoadMore(XListView listView) {
        // The page is advanced before the request, so the response for that page appends to the
        // list.
        page++;
        Requests.requestPlatformUseRecordList(context, this, page, spUserInfo.getUserId());
    }
    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        finish();
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        List<PlatformRecordInfo> infos = null;
        // params[0] carries the response and params[2] carries the page the request was made for.
        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {
            case 901:
                // Both indicators are stopped, since this task serves both refresh and load-more.
                recordListView.stopRefresh();
                recordListView.stopLoadMore();
                try {
                    infos = JsonUtil.getListByJsonString(responseJson.getResult(),PlatformRecordInfo.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parse failure or a null result leaves the current list and the pull settings
                // unchanged.
                if(infos==null){
                    return;
                }
                // The page echoed by the response is used rather than the field, so a page-1
                // response always replaces the list even if the field has moved on.
                int pageC = Integer.parseInt(params[2].toString());
                if(pageC == 1) {
                    platformRecordInfos.clear();
                }
                platformRecordInfos.addAll(infos);
                adapter.notifyDataSetChanged();

                // Pull-to-refresh is switched on only once at least one record is present.
                if(platformRecordInfos.size() == 0) {
                    textViewNull.setVisibility(View.VISIBLE);
                }else{
                    textViewNull.setVisibility(View.GONE);
                    recordListView.setPullRefreshEnable(true);
                }
                // type 1 means more pages are available
                if(responseJson.getType() == 1) {
                    recordListView.setPullLoadEnable(true);
                }else{
                    recordListView.setPullLoadEnable(false);
                }
                break;
        }
    }
}
