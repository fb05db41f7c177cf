/*
 * Shows the user's VIP entries in one XListView, fetched page by page with
 * Requests.requestVipList. onRefresh merges each response under task id 600. onCreateView sends
 * the request for page 1 right after inflation, and both pull gestures start disabled; load-more
 * is switched on only when a response's type is 1. The page field holds the last page requested:
 * reset on refresh, raised on load-more and lowered again when parsing fails.
 */
package com.evsaria.u.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListVipAdapter;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.VipInfo;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

public class VipFragment extends BaseFragment implements XListView.XListViewListener {
    @ViewInject(id = R.id.vip_list)
    private XListView vipListView;
    private ArrayList<VipInfo> listVip;
    private ListVipAdapter listVipAdapter;
    private int page = 1;
    private SPUserInfo spUserInfo;

    private TextView textViewNull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.fragment_vip);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The empty-state text is looked up here and hidden. It is shown only when a response
        // comes back with code 2.
        textViewNull=(TextView)v.findViewById(R.id.text_view_null);
        textViewNull.setVisibility(View.GONE);
        // spUserInfo is created in initData, so it must exist once super.onCreateView returns.
        Requests.requestVipList(fActivity, this, page, spUserInfo.getUserId());
        return v;
    }

    @Override
    protected void initData() {

        spUserInfo = new SPUserInfo(fActivity);
        listVip = new ArrayList<>();
        listVipAdapter = new ListVipAdapter(fActivity, listVip);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both gestures start off. Only load-more is switched on later, by a response whose type
        // is 1.
        vipListView.setPullLoadEnable(false);
        vipListView.setPullRefreshEnable(false);
        vipListView.setAdapter(listVipAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        vipListView.setXListViewListener(this);
    }

    @Override
    public void onListViewRefresh(XListView listView) {
        page = 1;
        Requests.requestVipList(fActivity, this, page, spUserInfo.getUserId());
    }

    @Override
    public void onListViewLoadMore(XListView listView) {
        page += 1;
        Requests.requestVipList(fActivity, this, page, spUserInfo.getUserId());
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);

        ResponseJson responseJson = (ResponseJson) params[0];
        // Starts empty so that the variable has a value even when parsing never runs.
        List<VipInfo> infos = new ArrayList<>();

        switch (taskId) {
            case 600:
                vipListView.stopRefresh();
                vipListView.stopLoadMore();
                // Code 2 shows the empty text and leaves listVip and the page counter untouched.
                // Every other code is treated as data to parse.
                if (responseJson.getCode() == 2) {
                    textViewNull.setVisibility(View.VISIBLE);
                }else{
                    textViewNull.setVisibility(View.GONE);
                    try {
                        infos = JsonUtil.getListByJsonString(responseJson.getResult(), VipInfo.class);
                        // params[2] is the page this response answers; page 1 replaces the list,
                        // while later pages append to it.
                        int pageC = Integer.parseInt(params[2].toString());
                        if (pageC == 1) {
                            listVip.clear();
                        }
                        listVip.addAll(infos);
                        listVipAdapter.notifyDataSetChanged();
                        if (responseJson.getType() == 1) {
                            vipListView.setPullLoadEnable(true);
                        } else {
                            vipListView.setPullLoadEnable(false);
                        }

                    } catch (JSONException e) {
                        // When parsing throws, the list keeps its previous rows.
                        e.printStackTrace();
                        // The next load-more asks for the failed page again.
                        if (page > 1) {
                            page--;
                        }
                    }
                }

                break;
        }
    }
}
