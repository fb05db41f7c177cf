/*
 * Shows a restaurant's dishes by taste category, lets the user pick quantities, and then either
 * opens the order confirmation page or saves the selection as a menu. Launch extras are read in
 * initData and read again in onNewIntent. initView then fills the category list and swaps in one
 * DishListFragment per category. The OrderedDishs and RefreshShowListener callbacks
 * (getNumInAllSelectedDish, onNumChange, onRefreshTotal) all read and write mapOrderedDishs, which
 * holds the selection keyed by dish id. A broadcast with action ACTION_FINISHORDERREADY closes the
 * screen.
 */
package com.evsaria.u.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListTasteAdapter;
import com.evsaria.u.fragment.DishListFragment;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.i.OrderedDishs;
import com.evsaria.u.i.RefreshShowListener;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleFragmentActivity;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.Taste;
import com.evsaria.u.util.DoubleUtil;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.sp.SPUserInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 点 菜 / 临时菜单 页面
 */
public class DishListActivity extends TitleFragmentActivity implements RefreshShowListener, OperationType,
        OrderedDishs {

    /**
     * Extra keys for launching this screen; the desk id, desk name and order code are passed on to
     * ODishConfirmActivity under the same keys.
     */
    public final static String INTENTKEY_BOOLEAN_ISORDERDISH = "intentKey_boolean_isOrderDish";
    public final static String INTENTKEY_RESTAURANT = "intentkey_restaurant";
    public final static String INTENTKEY_INT_PRESETDESKID = "intentkey_int_presetdeskid";
    public final static String INTENTKEY_INT_PRESETDESKNAME = "intentkey_int_presetdeskname";
    public final static String INTENTKEY_INT_OPERATIONTYPE = "intentkey_int_operationtype";
    public final static String INTENTKEY_INT_ORDERCODE = "intentkey_int_ordercode";
    public final static String INTENTKEY_MAP_ORDEREDDISH = "intentkey_map_ordereddish";
    /**
     * Copied into each new fragment's arguments as "order_type", defaulting to 0.
     */
    public static final String ORDER_TYPE = "order_type";

    /**
     * Read from the literal extra key "order_operation_type", -1 when absent, and forwarded
     * unchanged to ODishConfirmActivity.
     */
    private int orderOperationType = 0;

    @ViewInject(click = "onFClick", id = R.id.dishlist_btn_ok)
    private Button btnOk;
    @ViewInject(id = R.id.dishlist_list_taste, itemClick = "onFItemClick")
    private ListView listViewTaste;
    @ViewInject(id = R.id.dishlist_rl_total)
    private RelativeLayout rlTotal;
    @ViewInject(id = R.id.dishlist_txt_totalnum)
    private TextView txtTotalDishNum;
    @ViewInject(id = R.id.dishlist_txt_totalprice)
    private TextView txtTotalPrice;

    private ListTasteAdapter tasteAdapter;

    /**
     * Defaults to 3 when the extra is missing; only the value 2 adds the save icon to the title
     * bar.
     */
    private int operationType = 3;

    /**
     * Decides whether the total bar is visible and is copied into every fragment's arguments.
     */
    private boolean isOrderDish = true;

    private Restaurant restaurant;
    private SPUserInfo spUserInfo;
    /**
     * Stays -1 when no desk id extra is given.
     */
    private int presetDeskId = -1;
    private String presetDeskName = "";// 保存 预请桌名称，为临时菜单的菜单来源

    /**
     * Never null after initData; entries whose selected count drops to 0 are removed by
     * onRefreshTotal.
     */
    private HashMap<Integer, Dish> mapOrderedDishs;// key = dishid, value = dish
    /**
     * Rebuilt from zero on each onRefreshTotal and sent with both the save request and the confirm
     * page.
     */
    private double totalPrice = 0;
    private int orderType; // 订单类型
    private String orderCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dishlist);
        super.onCreate(savedInstanceState);

        // Any broadcast with this action finishes the activity; registration here must stay paired
        // with the unregister in onDestroy.
        IntentFilter filter_1 = new IntentFilter("ACTION_FINISHORDERREADY");
        registerReceiver(receiverFinish, filter_1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver receiverFinish = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiverFinish);
    }

    @Override
    protected void initData() {
        super.initData();

        spUserInfo = new SPUserInfo(context);
        isOrderDish = getIntent().getBooleanExtra(INTENTKEY_BOOLEAN_ISORDERDISH, true);
        restaurant = (Restaurant) getIntent().getSerializableExtra(INTENTKEY_RESTAURANT);
        operationType = getIntent().getIntExtra(INTENTKEY_INT_OPERATIONTYPE, 3);
        // Falls back to the field's current value, so a missing extra keeps -1.
        presetDeskId = getIntent().getIntExtra(INTENTKEY_INT_PRESETDESKID, presetDeskId);
        orderType = getIntent().getIntExtra(ORDER_TYPE, 0);
        orderCode = getIntent().getStringExtra(INTENTKEY_INT_ORDERCODE);

        orderOperationType = getIntent().getIntExtra("order_operation_type", -1);
        Log.d("orderOperationType", " " + orderOperationType);

        presetDeskName = getIntent().getStringExtra(INTENTKEY_INT_PRESETDESKNAME);
        // A missing map becomes an empty one, so later size, get and values calls always have a
        // map.
        mapOrderedDishs = (HashMap<Integer, Dish>) getIntent().getSerializableExtra(INTENTKEY_MAP_ORDEREDDISH);

        if (null == mapOrderedDishs)
            mapOrderedDishs = new HashMap<Integer, Dish>();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The selection is cleared rather than taken from the new intent, so a relaunch starts
        // empty; the desk id keeps its previous value when the new intent lacks it.
        mapOrderedDishs.clear();// 清空已经点的菜
        isOrderDish = intent.getBooleanExtra(INTENTKEY_BOOLEAN_ISORDERDISH, true);
        restaurant = (Restaurant) intent.getSerializableExtra(INTENTKEY_RESTAURANT);
        operationType = intent.getIntExtra(INTENTKEY_INT_OPERATIONTYPE, 3);
        presetDeskId = intent.getIntExtra(INTENTKEY_INT_PRESETDESKID, presetDeskId);
        orderType = intent.getIntExtra(ORDER_TYPE, 0);
        orderCode = intent.getStringExtra(INTENTKEY_INT_ORDERCODE);

        orderOperationType = intent.getIntExtra("order_operation_type", -1);

        presetDeskName = intent.getStringExtra(INTENTKEY_INT_PRESETDESKNAME);
    }

    @Override
    protected void initView() {
        super.initView();

        // restaurant must be present in the launch extras, since its name and categories are read
        // here.
        setTitleCenterTxt(restaurant.getRestaurantName());
        showTitleIBtnLeft();

        // 显示titlebar上的menu
        if (operationType == 2)
            showTitleImgRights(new int[] { R.drawable.title_icon_save });

        // With at least one category, the first category's fragment is shown and its row
        // highlighted; with none, only a toast appears and tasteAdapter stays null.
        if (!ListUtil.isNullOrEmpty(restaurant.getDishClass())) {
            tasteAdapter = new ListTasteAdapter(context, restaurant.getDishClass());
            setDishListFragment(restaurant.getDishClass().get(0));
            listViewTaste.setAdapter(tasteAdapter);
            tasteAdapter.setSelect(0);

        } else
            Toast.makeText(context, "暂无菜品！", Toast.LENGTH_LONG).show();

        // 是否显示汇总
        if (isOrderDish)
            rlTotal.setVisibility(View.VISIBLE);
        else
            rlTotal.setVisibility(View.GONE);

        // Runs once on start so the totals reflect any map passed in the intent.
        onRefreshTotal();
    }

    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();

        finish();
    }

    // 点击titlebar上的menu按钮
    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        super.onClickRightIBtn(ibtnIndex, v);

        switch (ibtnIndex) {
        case 0:
            // Same empty check as the confirm button; otherwise the selected Dish objects are
            // copied into a list and sent with the current totalPrice.
            if (mapOrderedDishs.size() == 0)
                Toast.makeText(context, "请至少选择一种菜品！", Toast.LENGTH_SHORT).show();
            else
                Requests.requestSaveODish(context, refresh, spUserInfo.getUserId(), restaurant.getRestaurantId(),
                        Arrays.asList(mapOrderedDishs.values().toArray(new Dish[] {})), totalPrice);
            break;

        default:
            break;
        }
    }

    @Override
    public void onFClick(View v) {
        super.onFClick(v);

        switch (v.getId()) {
        case R.id.dishlist_btn_ok:// 点菜确定按钮
            if (mapOrderedDishs.size() == 0)
                Toast.makeText(context, "请至少选择一种菜品！", Toast.LENGTH_SHORT).show();
            else {
                // Some keys here are written as literals rather than this class's constants, so
                // the receiving page must use the same spellings.
                Intent intentOk = new Intent(context, ODishConfirmActivity.class);
                // Arrays.asList over toArray gives a fixed-size, serializable list of the current
                // Dish objects.
                intentOk.putExtra("intentKey_listDish_ordered",
                        (Serializable) Arrays.asList(mapOrderedDishs.values().toArray()));
                intentOk.putExtra("intentKey_double_totalPrice", totalPrice);
                intentOk.putExtra("intentkey_int_operationtype", operationType);
                intentOk.putExtra("intentKey_restaurant", restaurant);
                intentOk.putExtra(INTENTKEY_INT_PRESETDESKID, presetDeskId);
                intentOk.putExtra(INTENTKEY_INT_PRESETDESKNAME, presetDeskName);
                intentOk.putExtra(INTENTKEY_INT_ORDERCODE, orderCode);

                intentOk.putExtra("order_operation_type", orderOperationType);
                startActivity(intentOk);

            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onFItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onFItemClick(parent, view, position, id);

        // Only the taste list is wired to itemClick, so other lists fall through.
        if (parent.getId() == R.id.dishlist_list_taste) {

            tasteAdapter.setSelect(position);
            // position indexes the same category list the adapter was built from, so list row and
            // fragment stay in step.
            setDishListFragment(restaurant.getDishClass().get(position));
        }
    }

    /**
     * 获取所有已经选中的菜品
     */
    @Override
    public HashMap<Integer, Dish> getMapOrderedDishs() {
        return mapOrderedDishs;
    }

    // 获取所有菜品中选择的菜品数量
    @Override
    public int getNumInAllSelectedDish(int dishId) {
        // Returns 0 for any dish not in the map, for example every dish before the first pick.
        if (null != mapOrderedDishs && mapOrderedDishs.size() != 0) {
            Dish dish = mapOrderedDishs.get(dishId);

            if (null != dish)
                return dish.getSelectednumber();
        }
        return 0;
    }

    // 当某个菜品数量改变时候的回调
    @Override
    public void onNumChange(Dish dish, int oldNum, int newNum) {
        // The new count is stored on the Dish and the dish is put under its id, replacing any
        // earlier entry; a newNum of 0 stays in the map until onRefreshTotal just below removes
        // it.
        dish.setSelectednumber(newNum);
        if (null != dish)
            mapOrderedDishs.put(dish.getDishId(), dish);
        onRefreshTotal();
    }

    // 刷新汇总
    @Override
    public void onRefreshTotal() {
        // Iterates over an array copy so removing zero-count entries does not disturb the loop.
        // Example: a dish priced 12.5 with count 2 plus one priced 8 with count 1 gives totalPrice
        // 33.0 and a count of 3.
        totalPrice = 0;
        int totalDishNum = 0;
        Dish dish = null;
        Dish dishs[] = mapOrderedDishs.values().toArray(new Dish[] {});

        for (int i = 0; i < dishs.length; i++) {
            dish = dishs[i];

            if (dish.getSelectednumber() == 0) // 如果选择的菜的数量是0，从集合中移除该元素
                mapOrderedDishs.remove(dish.getDishId());

            // The price is converted with Double.valueOf; a removed zero-count dish adds 0, so the
            // sum is unchanged.
            totalPrice = DoubleUtil.add(totalPrice,
                    dish.getSelectednumber() * Double.valueOf(dish.getPrice()));

            totalDishNum += dish.getSelectednumber();
        }
        txtTotalDishNum.setText(String.format(getString(R.string.dishlist_fomart_totalnum), totalDishNum));
        txtTotalPrice.setText(String.format(getResources().getString(R.string.fomart_price),
                DoubleUtil.decimalTwo(totalPrice)));
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);

        // Every reply is cast to ResponseJson from params[0] before the task id is checked.
        ResponseJson rspj = (ResponseJson) params[0];
        int code = rspj.getCode();

        switch (taskId) {
        // Code 1 shows the success toast and code 0 the failure toast; any other code shows
        // nothing.
        case 182:
            if (code == 1)
                Toast.makeText(context, "保存菜单成功，您可以到“我的菜单”中查看！", Toast.LENGTH_SHORT).show();
            else if (code == 0)
                Toast.makeText(context, "保存菜单失败，请重新提交！", Toast.LENGTH_SHORT).show();
            break;

        default:
            break;
        }
    }

    /**
     * Hides the fragment under the current tag, then either adds a new DishListFragment with the
     * restaurant, category, mode and order type as arguments, or shows the existing one and calls
     * onFraResume. Because tags come from getTag, each restaurant and category pair gets one
     * fragment that is reused on later clicks.
     */
    private void setDishListFragment(Taste taste) {

        String tag = getTag(taste);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        BaseFragment fra = (BaseFragment) fm.findFragmentByTag(tag);

        if (getCurrentTag() != null) // 先隐藏当前的fragment
            if (fm.findFragmentByTag(getCurrentTag()) != null)
                trans.hide(fm.findFragmentByTag(getCurrentTag()));

        if (fra == null) {
            fra = new DishListFragment();// 新实例化子fragment碎片

            Bundle bundle = new Bundle();
            bundle.putSerializable("argumentkey_restaurant", restaurant);
            bundle.putSerializable("argumentkey_taste", taste);
            bundle.putBoolean("argumentKey_boolean_isOrderDish", isOrderDish);
            bundle.putInt("order_type", orderType);
            fra.setArguments(bundle);
            trans.add(R.id.dishlist_fr_fra, fra, tag);
        } else {
            trans.show(fra);
            fra.onFraResume();
        }

        // Recorded before commit so the next switch knows which fragment to hide.
        setCurrentTag(tag);// 记录fragment
        trans.commit();
    }

    /**
     * Example: restaurant id 7 and category id 3 give the tag "7_3".
     */
    private String getTag(Taste taste) {
        return restaurant.getRestaurantId() + "_" + taste.getDishCId();
    }

}
