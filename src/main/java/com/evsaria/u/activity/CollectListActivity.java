/*
 * Shows the user's saved stores in a pull-to-refresh list, fetched page by page through
 * Requests.requestListCollects with the stored user id and location. onListViewRefresh resets to
 * page 1 and onListViewLoadMore moves to the next page. Both replies arrive in onRefresh, which
 * parses the stores, replaces or appends them in the list shared with the adapter, and turns
 * load-more on or off from the reply type. Tapping a row opens StoreDetailActivity with that
 * store's merchant id.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListStoresAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemStore;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.NullImageView;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * 收藏列表页面
 * 
 */
public class CollectListActivity extends TitleActivity implements XListView.XListViewListener {

    /** 接收组件 */
    @ViewInject(id = R.id.collectlist_list_stores, itemClick = "onFItemClick")
    private XListView listViewCollect;
    @ViewInject(id = R.id.collectlist_img_null)
    private NullImageView imgNull;

    /** 私有工具 */
    private SPUserInfo spUserInfo;
    private SPSetting spSetting;

    private ListStoresAdapter storesAdatper;
    /**
     * The same list object is handed to the adapter in initData, so it is only ever cleared and
     * added to, never replaced, and notifyDataSetChanged makes the change visible.
     */
    private List<ItemStore> listStores;

    /** 私有变量 */
    private int page;

    /************************************************ 初始化 ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collectlist);
        super.onCreate(savedInstanceState);
        listViewCollect.startRefresh();
    }

    @Override
    protected void initData() {
        super.initData();

        spUserInfo = new SPUserInfo(context);
        spSetting = new SPSetting(context);

        listStores = new ArrayList<ItemStore>();
        storesAdatper = new ListStoresAdapter(context, listStores);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleCenterTxt(getString(R.string.title_collectlist));

        showTitleIBtnLeft();

        listViewCollect.setPullLoadEnable(true);
        listViewCollect.setPullRefreshEnable(true);
        listViewCollect.setAdapter(storesAdatper);
    }

    @Override
    protected void initListener() {
        super.initListener();
        listViewCollect.setXListViewListener(this);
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
        if (parent.getId() == R.id.collectlist_list_stores) {
            // Store rows are counted from position 1, so position 3 opens listStores.get(2) and a
            // tap at position 0 does nothing.
            if (position >= 1) {
                Intent intent = new Intent(context, StoreDetailActivity.class);
                intent.putExtra("intentkey_int_storeId",
                        listStores.get(position - 1).getMerId());
                startActivity(intent);
            }
        }

    }

    /** Xlistview回调 */
    @Override
    public void onListViewRefresh(XListView listView) {
        page = 1;
        Requests.requestListCollects(context, refresh,
                spUserInfo.getUserId(), spSetting.getLat(),
                spSetting.getLng(), page);
    }

    @Override
    public void onListViewLoadMore(XListView listView) {
        // After a refresh has set page to 1, the first load-more asks for page 2 and the next for
        // page 3.
        page++;
        Requests.requestListCollects(context, refresh,
                spUserInfo.getUserId(), spSetting.getLat(),
                spSetting.getLng(), page);
    }

    /** 网络请求回调 */
    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        // params[0] is cast before the task id is checked, so every callback this activity
        // receives is expected to carry a ResponseJson first.
        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {
            case 271:
                // 停止刷新
                listViewCollect.stopRefresh();
                // Both indicators are stopped on any reply, whichever of refresh or load-more is
                // running.
                listViewCollect.stopLoadMore();

                List<ItemStore> listTemp = new ArrayList<ItemStore>();
                try {
                    // If the result fails to parse, listTemp stays the empty list made above, so a
                    // page 1 reply empties the screen and a later page adds nothing.
                    listTemp = JsonUtil
                            .getListByJsonString(responseJson.getResult(), ItemStore.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // params[2] is read as the reply's page number. Page 1 clears the old rows first,
                // e.g. 10 shown stores are replaced by the 8 returned, while page 2 or later
                // appends.
                int pageC = Integer.parseInt(params[2].toString());
                if (pageC == 1) {
                    listStores.clear();
                }
                listStores.addAll(listTemp);
                storesAdatper.notifyDataSetChanged();

                // 是否有下一页
                if (responseJson.getType() == 1) {
                    listViewCollect.setPullLoadEnable(true);
                } else {
                    listViewCollect.setPullLoadEnable(false);
                }
                
                // Runs on the merged list after every reply, so the empty-state image reflects all
                // loaded pages, not only the latest one.
                imgNull.checkShowImgNull(listStores);
                break;
            default:
                break;
        }
    }
}
