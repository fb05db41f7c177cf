/*
 * Shows one restaurant's dishes for one taste category as a paged list that grows by pull-up
 * loading. The arguments carry the restaurant, the taste, the order type and a boolean flag.
 * initData reads them and builds the adapter over listDishs. Each request names this fragment as
 * its callback, so replies arrive in onRefresh. A reply for page 1 replaces the list, later pages
 * append, and the reply's type decides whether more pages may be loaded.
 */
package com.evsaria.u.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListDishAdapter;
import com.evsaria.u.i.OrderedDishs;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.Taste;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * 餐厅的菜品列表
 */
public class DishListFragment extends BaseFragment implements XListView.XListViewListener {
    public static final String ARGUMENTKEY_RESTAURANT = "argumentkey_restaurant";
    public static final String ARGUMENTKEY_TASTE = "argumentkey_taste";
    public static final String ARGUMENTKEY_BOOLEAN_ISORDERDISH = "argumentKey_boolean_isOrderDish";
    /**
     * Read with a default of 0 when the caller omits it, then passed unchanged to every dish-list
     * request.
     */
    public static final String ORDER_TYPE = "order_type";

    @ViewInject(id = R.id.fradishlist_list_dish)
    private XListView listViewDish;

    private ListDishAdapter dishAdapter;
    private List<Dish> listDishs;

    private Restaurant restaurant;
    private Taste taste;

    /**
     * Page of the latest request: reset to 1 on refresh, and increased before each load-more
     * request.
     */
    private int page = 1;// 菜品列表页数
    private int orderType;
    private boolean isOrderDish = true;// 本界面是"点菜"or"详情"

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setContentView(R.layout.fragment_dishlist);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // restaurant and taste must already be set from the arguments here, or this first request
        // throws NullPointerException.
        orderType = getArguments().getInt(ORDER_TYPE, 0);
        Requests.requestDishList(getActivity(), refresh,
                restaurant.getRestaurantId(), taste.getDishCId(), page,
                orderType);
        return v;
    }

    @Override
    protected void initData() {
        super.initData();

        restaurant = (Restaurant) getArguments().getSerializable(
                ARGUMENTKEY_RESTAURANT);
        taste = (Taste) getArguments().getSerializable(ARGUMENTKEY_TASTE);
        isOrderDish = getArguments().getBoolean(ARGUMENTKEY_BOOLEAN_ISORDERDISH);

        listDishs = new ArrayList<Dish>();
        // The hosting activity must implement OrderedDishs, or this cast throws
        // ClassCastException.
        dishAdapter = new ListDishAdapter(getActivity(), listDishs,
                (OrderedDishs) getActivity());
        dishAdapter.setShowSum(isOrderDish);
    }

    @Override
    protected void initView() {
        super.initView();

        listViewDish.setPullLoadEnable(true);
        // Only pull-up loading is enabled at the start; pull-down refresh stays off.
        listViewDish.setPullRefreshEnable(false);
        listViewDish.setAdapter(dishAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();

        listViewDish.setXListViewListener(this);
    }

    @Override
    public void onFraResume() {
        super.onFraResume();

        // Redraws the rows already held on every resume, without sending a new request.
        dishAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新
     */
    @Override
    public void onListViewRefresh(XListView listView) {
        page = 1;
        Requests.requestDishList(getActivity(), refresh,
                restaurant.getRestaurantId(), taste.getDishCId(), page,
                orderType);
    }

    /**
     * 加载更多
     */
    @Override
    public void onListViewLoadMore(XListView listView) {
        // The counter moves before the request is sent. The page carried back with the reply, not
        // this field, decides whether results replace or append.
        page++;
        Requests.requestDishList(getActivity(), refresh,
                restaurant.getRestaurantId(), taste.getDishCId(), page,
                orderType);
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);

        List<Dish> listTemp;
        ResponseJson responseJson = (ResponseJson) params[0];

        switch (taskId) {
        // 菜品列表
        case 181:
            // 停止刷新
            listViewDish.stopRefresh();
            listViewDish.stopLoadMore();

            try {
                listTemp = JsonUtil.getListByJsonString(
                        responseJson.getResult(), Dish.class);

                // params[2] is read as the page that request was sent with. So a page-1 reply
                // clears the list even if page has since moved on. A non-numeric value throws
                // NumberFormatException, which the JSONException catch does not handle.
                int pageC = Integer.parseInt(params[2].toString());

                if (pageC == 1) {// 刷新
                    listDishs.clear();
                }

                listDishs.addAll(listTemp);
                dishAdapter.notifyDataSetChanged();

                // Response type 1 keeps load-more available; any other type turns it off.
                if (responseJson.getType() == 1) {
                    listViewDish.setPullLoadEnable(true);
                } else {
                    listViewDish.setPullLoadEnable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
    }

}
