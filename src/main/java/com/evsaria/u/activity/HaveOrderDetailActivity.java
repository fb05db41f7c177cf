/*
 * Shows one existing order and lets the user add dishes, pay or call a waiter. initData takes the
 * order code and table name from the intent, and every onResume requests the order detail again,
 * so the list reloads after returning from DishListActivity. Button handlers send requests, and
 * onRefresh dispatches the replies by task id to fill the dish list, open the payment confirmation
 * dialog, start a payment task, or hide the add and pay buttons. The isOrderOk and isPayOk flags
 * set along the way decide the result code returned when the screen is left.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListReserveDishAdapter;
import com.evsaria.u.alipay.AliPay;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.OrderDetailInfo;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ReserveDish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * 已有订单详情
 */
public class HaveOrderDetailActivity extends TitleActivity implements OperationType {

    private SPUserInfo spUserInfo;
    @ViewInject(id = R.id.reserve_store_name)
    private TextView storeName; // 店名字
    @ViewInject(id = R.id.dish_title)
    private TextView dishTitle;
    @ViewInject(click = "onFClick", id = R.id.reserve_dish_list)
    private ListView dishListView;// 菜list
    @ViewInject(click = "onFClick", id = R.id.reserve_dish)
    private Button reserveDishBtn;// 加菜
    @ViewInject(click = "onFClick", id = R.id.reserve_pay)
    private Button reservePay;// 结账
    @ViewInject(id = R.id.arrive_time)
    private TextView arriveTime;// 到店时间
    @ViewInject(id = R.id.order_time)
    private TextView orderTime;// 订单时间
    @ViewInject(id = R.id.reserve_payment)
    private TextView reservePayment; // 结账
    @ViewInject(id = R.id.total_money)
    private TextView totalMoneyTv;
    @ViewInject(click = "onFClick", id = R.id.btn_save)
    private Button btnSave;
    @ViewInject(click = "onFClick", id = R.id.call_the_waiter_btn)
    private TextView callTheWaiterBtn;

    /**
     * Built over reserveDishs, so that list is refilled in place and the adapter notified.
     */
    private ListReserveDishAdapter adapter;

    /**
     * Replaced by the "HaveOrderCode" extra and then used in every request and in the returned
     * result intent.
     */
    private String haveOrderCode = "";
    private OrderDetailInfo orderDetailInfo;
    /**
     * Read from the "tableName" extra; the waiter call is sent only when it is not empty.
     */
    private String tableName;// 已点菜，桌位编号

    /**
     * Shared with the adapter, so it is cleared and refilled rather than swapped for a new list.
     */
    private ArrayList<ReserveDish> reserveDishs = new ArrayList<ReserveDish>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reserve_detail);
        super.onCreate(savedInstanceState);

        spUserInfo = new SPUserInfo(context);
        reserveDishBtn.setText("加菜");
        reservePay.setText("结账");
        dishTitle.setText("已点的菜");
        reservePayment.setVisibility(View.INVISIBLE);
        arriveTime.setVisibility(View.GONE);
        // The adapter keeps a reference to reserveDishs, which is why later loads change that list
        // instead of assigning a new one.
        adapter = new ListReserveDishAdapter(context, reserveDishs);
        dishListView.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume with the current order code, so changes made on other screens show
        // up when the user comes back.
        Requests.requestHaveOrderDetail(context, refresh, spUserInfo.getUserId(), 3, haveOrderCode);
    }

    @Override
    protected void initData() {
        super.initData();
        haveOrderCode = getIntent().getStringExtra("HaveOrderCode");
        tableName = getIntent().getStringExtra("tableName");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleCenterTxt(getResources().getString(R.string.title_have_order_detail));
        showTitleIBtnLeft();
    }

    @Override
    public void onFClick(View v) {
        super.onFClick(v);

        switch (v.getId()) {
            case R.id.reserve_pay:
                // Payment starts only once the detail has loaded and its total parses to a
                // non-zero number; a zero total does nothing.
                if (orderDetailInfo != null) {
                    double totalprice = Double.parseDouble(orderDetailInfo.getTotalprice());
                    if (totalprice != 0) {
                        Requests.requestOrderDetail(context, this, spUserInfo.getUserId(), 2, haveOrderCode);
                    }
                }
                break;
            case R.id.call_the_waiter_btn:
                // Needs the loaded detail for the restaurant id and order code, plus a non-empty
                // table name.
                if (orderDetailInfo != null && !tableName.equals("")) {
                    Requests.callTheWaiter(context, this, orderDetailInfo.getRestaurantId(), spUserInfo.getUserId(),
                            tableName, orderDetailInfo.getOrderCode());
                }
                break;

            case R.id.reserve_dish:
                if (orderDetailInfo != null) {
                    // Builds a minimal Restaurant from the loaded detail (id, name and categories)
                    // and opens DishListActivity in ordering mode with operation type 1 and this
                    // order code; no desk extras are passed, so that screen keeps its desk id at
                    // -1.
                    Restaurant restaurant = new Restaurant();
                    restaurant.setRestaurantId(orderDetailInfo.getRestaurantId());
                    restaurant.setRestaurantName(orderDetailInfo.getRestaurantName());
                    restaurant.setDishClass(orderDetailInfo.getDishClass());
                    Intent intentOnLineOrder = new Intent(context, DishListActivity.class);
                    intentOnLineOrder.putExtra(DishListActivity.INTENTKEY_BOOLEAN_ISORDERDISH, true);
                    intentOnLineOrder.putExtra(DishListActivity.INTENTKEY_RESTAURANT, restaurant);
                    intentOnLineOrder.putExtra(DishListActivity.INTENTKEY_INT_OPERATIONTYPE, 1);
                    intentOnLineOrder.putExtra(DishListActivity.INTENTKEY_INT_ORDERCODE, haveOrderCode);
                    startActivity(intentOnLineOrder);
                }
                break;
        }
    }

    /**
     * Set when a loaded detail has a dish list and never reset here, so it stays true after the
     * first such load.
     */
    private boolean isOrderOk;

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);

        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {

            // Takes the first parsed OrderDetailInfo; a parse error or an empty list is caught,
            // keeps the previous detail and leaves the views untouched.
            case 305:
                try {
                    orderDetailInfo = JsonUtil.getListByJsonString(responseJson.getResult(), OrderDetailInfo.class)
                            .get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                storeName.setText(orderDetailInfo.getRestaurantName());
                if (reserveDishs != null) {
                    reserveDishs.clear();
                } else {
                    reserveDishs = new ArrayList<ReserveDish>();
                }
                if (orderDetailInfo.getDish() != null) {
                    isOrderOk = true;
                    reserveDishs.addAll(orderDetailInfo.getDish());
                }
                adapter.notifyDataSetChanged();

                // The creation time and total are shown as returned, without reformatting.
                orderTime.setText("下单：" + orderDetailInfo.getCreateTime());
                totalMoneyTv.setText("总计：￥" + orderDetailInfo.getTotalprice());
                break;

            // Reads type and orderCode from the map in params[1]; the first parsed ItemOrderODish
            // supplies the amounts and ids for a PayOrder, which is shown in a confirmation
            // dialog. An unparsable or empty result shows the data error toast instead.
            case 303: {// 点击结算
                HashMap<String, Object> mapAttachParams = (HashMap<String, Object>) params[1];
                // type is read through toString, so any object whose text is an integer works;
                // non-numeric text throws NumberFormatException.
                int orderType = Integer.parseInt(mapAttachParams.get("type").toString());

                String orderCode = (String) mapAttachParams.get("orderCode");

                String responseStr = responseJson.getResult();
                List<ItemOrderODish> itemOrderODishs = null;

                try {
                    itemOrderODishs = JsonUtil.getListByJsonString(responseStr, ItemOrderODish.class);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (itemOrderODishs != null && itemOrderODishs.size() > 0) {
                    ItemOrderODish itemOrderODish = itemOrderODishs.get(0);

                    PayOrder payOrder = new PayOrder(itemOrderODish.getFoodId(), orderType, orderCode,
                            itemOrderODish.getTotalprice(), itemOrderODish.getGiftMoney(),
                            itemOrderODish.getClearingMoney(), itemOrderODish.getMemberId(),
                            itemOrderODish.getMoneyss(), itemOrderODish.getResmoney(), 1, 0,
                            itemOrderODish.getIsSupportPay(), itemOrderODish.getPayMoney());

                    DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(context, payOrder, this, 3);
                    dialogConfirmPay.show();
                } else
                    Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
                break;
            }

            // Reads money from the map in params[1] and uses the response result as the order id
            // passed to the payment task.
            case 263:
                HashMap<String, Object> mapAttachParamsTemp = (HashMap<String, Object>) params[1];
                double alipayMoney = Double.valueOf(mapAttachParamsTemp.get("money").toString());
                String orderCodeId = responseJson.getResult();

                MyPayTask task = new MyPayTask(this);
                task.pay("结账", "产品", String.valueOf(alipayMoney), orderCodeId);
                task.setPayMode(MyPayTask.PayMode.ORDER);
                task.setPayLisenter(new MyPayTask.PayLisenter() {

                    @Override
                    public void success() {

                    }

                    @Override
                    public void processing() {

                    }

                    @Override
                    public void fail() {

                    }

                    @Override
                    public void netIsWrong() {

                    }

                    @Override
                    public void cancel() {

                    }
                });

                break;
            // Marks the order paid and hides the add and pay buttons, the same state
            // paySucceedListener sets.
            case 288:
                isPayOk = true;
                reserveDishBtn.setVisibility(View.GONE);
                reservePay.setVisibility(View.GONE);

                break;
            case 1001:
                Toast.makeText(context, "呼叫成功,请耐心等候。", Toast.LENGTH_LONG).show();
                break;

        }
    }

    private boolean isPayOk;

    /**
     * Sets the same paid state as the payment branch in onRefresh and also shows a toast.
     */
    AliPay.PaySucceedListener paySucceedListener = new AliPay.PaySucceedListener() {

        @Override
        public void onPaySucceed() {
            isPayOk = true;
            Toast.makeText(context, "预付成功", Toast.LENGTH_LONG).show();
            reserveDishBtn.setVisibility(View.GONE);
            reservePay.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled (repeat count 0). resultKey is -1 by default, 1
        // once dishes have loaded, and 0 after payment, with payment winning. setResult is only
        // called once it is 0 or 1.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putExtra("orderCode", haveOrderCode);
            int resultKey = -1;
            if (isOrderOk)
                resultKey = 1;
            if (isPayOk)
                resultKey = 0;
            if (resultKey >= 0) {
                setResult(resultKey, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mirrors onKeyDown, so leaving by the title button returns the same result code and order
     * code as the back key.
     */
    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        Intent intent = new Intent();
        intent.putExtra("orderCode", haveOrderCode);
        int resultKey = -1;
        if (isOrderOk)
            resultKey = 1;
        if (isPayOk)
            resultKey = 0;
        if (resultKey >= 0) {
            setResult(resultKey, intent);
        }
        finish();
    }

}
