/*
 * Searches stores as the user types. Each non-empty change in the search box requests page 1 for
 * the whole text, and loading more requests the next page with the same key. Replies come back
 * through onRefresh, which replaces the list for page 1, appends for later pages, and enables
 * load-more only when the response type is 1. Tapping a row opens StoreDetailActivity for that
 * store. Location and city for every request come from spSetting, which initData creates.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListStoresAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemStore;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SearchActivity extends TitleActivity implements XListView.XListViewListener {

    /**
     * Read from the intent with default 1 and passed unchanged on every store request.
     */
    private int                        operationType;
    /**
     * Page counter: reset to 1 for each new search text and incremented by load-more.
     */
    private int                        page        = 1;
    private String                     searchKey;

    private EditText                   searchText;
    private ProgressBar                progress;

    private XListView                  mXListView;
    private List<ItemStore>            listStores;
    private ListStoresAdapter          storesAdatper;

    private SPSetting                  spSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so the views already exist when the base
        // class starts.
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        operationType = getIntent().getIntExtra("operationType", 1);
        progress = (ProgressBar) findViewById(R.id.progress);
        searchText = (EditText) findViewById(R.id.search_text);
        searchText.addTextChangedListener(watcher);
        mXListView = (XListView) findViewById(R.id.search_storelist);
        // Load-more stays off until a reply with type 1 turns it on in onRefresh.
        mXListView.setPullRefreshEnable(false);
        mXListView.setPullLoadEnable(false);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(mOnItemClickListener);
        listStores = new ArrayList<ItemStore>();

        storesAdatper = new ListStoresAdapter(context, listStores);

        mXListView.setAdapter(storesAdatper);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 列表有头部，position需减1
            Intent intent = new Intent(context,StoreDetailActivity.class);
            intent.putExtra("intentkey_int_storeId", listStores.get(
                    position - 1).getMerId());
            startActivity(intent);
        }
    };

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void closeProgress() {
        progress.setVisibility(View.GONE);
    }

    TextWatcher watcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every keystroke sends a new request, and the reply for each is handled as page 1.
            if (!s.toString().equals("")) {
                showProgress();
                searchKey = s.toString();
                page = 1;
                Requests.requestListStore(context, refresh, operationType, spSetting.getLat(),
                        spSetting.getLng(), spSetting.getCity(), "", "", searchKey, page);
            }else{
                // Clearing the text sends no request, so the previous results stay in the list.
                mXListView.stopRefresh();
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        showTitleIBtnLeft();
        setTitleCenterTxt("搜索");

    }
    @Override
    protected void initData() {

        // spSetting is created before super.initData, so it exists by the time the first text
        // change fires a request.
        spSetting = new SPSetting(context);
        super.initData();

    }

    @Override
    public void onClickLeftIBtn() {

        super.onClickLeftIBtn();
        finish();

    }

    @Override
    public void onListViewRefresh(XListView listView) {

    }

    @Override
    public void onListViewLoadMore(XListView listView) {
        // The page is advanced before the reply arrives, so a failed load still moves on to the
        // next page.
        page++;
        Requests.requestListStore(context, refresh, operationType, spSetting.getLat(), spSetting
                .getLng(), spSetting.getCity(), "", "", searchKey, page);
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        // The base handler runs first, then the spinner and both list indicators are stopped
        // whatever the outcome.
        super.onRefresh(taskId, params);
        closeProgress();
        ResponseJson responseJson = (ResponseJson) params[0];
        mXListView.stopRefresh();
        mXListView.stopLoadMore();

        List<ItemStore> listTemp = null;
        try {
            // If parsing fails, listTemp stays null and nothing is appended, but page 1 still
            // clears the old list.
            listTemp = JsonUtil.getListByJsonString(responseJson.getResult(), ItemStore.class);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "数据异常", Toast.LENGTH_SHORT).show();
        }
        // params[2] is the page the request was sent with; page 1 replaces the list rather than
        // appending to it.
        int pageC = Integer.parseInt(params[2].toString());
        if (pageC == 1) {
            listStores.clear();
        }
        if (listTemp != null) {
            listStores.addAll(listTemp);
        }
        storesAdatper.notifyDataSetChanged();

        // Response type 1 means more pages are available; any other value hides load-more.
        if (responseJson.getType() == 1) {
            mXListView.setPullLoadEnable(true);
        } else {
            mXListView.setPullLoadEnable(false);
        }
    }
}
