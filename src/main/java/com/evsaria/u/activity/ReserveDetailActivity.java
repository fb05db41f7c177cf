/*
 * Shows the detail of one reservation and takes prepayments on it. The ItemOrderReserve passed in
 * the intent supplies the order code, and each onResume asks the server for the full OrderReserve.
 * onRefresh fills the views from that reply, and the pay and pre-order buttons stay inactive until
 * it has arrived. A prepayment starts with an amount dialog and then a DialogConfirmPay; its
 * replies come back through onRefresh, either as a balance payment (802) or as a pay order code
 * that starts an Alipay payment (263), whose success callback adds the amount to the paid total.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListReserveDishAdapter;
import com.evsaria.u.alipay.AliPay;
import com.evsaria.u.alipay.ProductAlipay;
import com.evsaria.u.i.Constants;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ItemOrderReserve;
import com.evsaria.u.model.OrderReserve;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ReserveDish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.util.DoubleUtil;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <p>
 * Title:ReserveDetailActivity
 * </p>
 * <p>
 * Description:预订详情界面
 * </p>
 */
public class ReserveDetailActivity extends TitleActivity implements OperationType {

    /**
     * Backing list shared with the adapter, so the list view's rows change when its contents
     * change.
     */
    private ArrayList<ReserveDish> reserveDishs = new ArrayList<ReserveDish>();

    @ViewInject(id = R.id.reserve_store_name)
    private TextView storeName;//店铺名称
    @ViewInject(id = R.id.order_time)
    private TextView   orderTime;//订单时间
    @ViewInject(id = R.id.arrive_time)
    private TextView   arriveTime;//到店时间
    @ViewInject(id = R.id.reserve_dish_list)
    private ListView   dishListView;//预点菜单
    @ViewInject(id = R.id.call_the_waiter_btn)
    private ListView   waiterBtn;

    @ViewInject(click = "onFClick", id = R.id.reserve_dish)
    private Button reserveDishBtn;
    @ViewInject(click = "onFClick", id = R.id.reserve_pay)
    private Button reservePay;

    @ViewInject(id = R.id.reserve_payment)
    private TextView reservePayment;//已付款

    private ListReserveDishAdapter adapter;

    @ViewInject(id = R.id.total_money)
    private TextView totalMoneyTv;

    /**
     * Read from the "ItemOrderReserve" extra in initData; onResume and the dish and pay flows use
     * it without a null check.
     */
    private ItemOrderReserve itemOrderReserve;//上级传过来的预订业务对象

    /**
     * Null until the first 303 reply parses, which is what keeps both buttons inactive.
     */
    private OrderReserve orderReserve;//网络返回来的预订业务对象

    @ViewInject(click = "onFClick", id = R.id.btn_save)
    private Button btnSave;

    private SPUserInfo spUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reserve_detail);
        // Fields bound with @ViewInject, such as dishListView, are used only after super.onCreate
        // returns.
        super.onCreate(savedInstanceState);
        spUserInfo = new SPUserInfo(context);
        adapter = new ListReserveDishAdapter(context, reserveDishs);
        dishListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Requesting on every resume means that returning from DishListActivity after pre-ordering
        // reloads the dish list and totals.
        super.onResume();
        //网络请求订单详情
        Requests.requestOrderDetail(context, refresh, spUserInfo.getUserId(), 1, itemOrderReserve.getOrdercode());
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        super.initData();
        itemOrderReserve = (ItemOrderReserve) getIntent().getSerializableExtra("ItemOrderReserve");
    }

    @Override
    protected void initView() {

        super.initView();
        setTitleCenterTxt(getResources().getString(R.string.title_reserve_detail));
        showTitleIBtnLeft();
    }

    /**
     * 返回键
     */
    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        ReserveDetailActivity.this.finish();
    }

    @Override
    public void onFClick(View v) {
        super.onFClick(v);
        switch (v.getId()) {
            case R.id.reserve_pay://预付款
                // Ignored until the detail reply has set orderReserve.
                if (orderReserve != null) {
                    showDialogConfirmPay();
                }
                break;
            case R.id.reserve_dish://预点菜
                if (orderReserve != null) {
                    // Builds a Restaurant from the loaded order so that DishListActivity opens on
                    // this restaurant's dishes, together with this order's code.
                    Restaurant r = new Restaurant();
                    r.setRestaurantId(orderReserve.getRestaurantId());
                    r.setRestaurantName(orderReserve.getRestaurantName());
                    r.setDishClass(orderReserve.getDishClass());

                    Intent intentOnLineOrder = new Intent(context, DishListActivity.class);
                    intentOnLineOrder.putExtra("intentKey_boolean_isOrderDish", true);
                    intentOnLineOrder.putExtra("intentkey_restaurant", r);
                    intentOnLineOrder.putExtra("intentkey_int_operationtype", 1);
                    intentOnLineOrder.putExtra("intentkey_int_ordercode", itemOrderReserve.getOrdercode());
                    startActivity(intentOnLineOrder);
                }
                break;
        }
    }

    @Override
    public void onRefresh(int cmd, Object... object) {
        super.onRefresh(cmd, object);
        // object[0] is cast before the switch, so every reply code must carry a ResponseJson
        // there.
        ResponseJson rj = (ResponseJson) object[0];
        switch (cmd) {
            case 303://请求预订详情

                try {
                    // Only the first parsed order is used; an empty list throws, the catch breaks
                    // out, and the views and any earlier orderReserve stay as they were.
                    orderReserve = JsonUtil.getListByJsonString(rj.getResult(), OrderReserve.class).get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                storeName.setText(orderReserve.getRestaurantName());
                if (reserveDishs != null) {
                    // Cleared and refilled in place because the adapter holds this same list
                    // object.
                    reserveDishs.clear();
                } else {
                    reserveDishs = new ArrayList<ReserveDish>();
                }
                if (orderReserve.getReserveDish()!=null){
                    reserveDishs.addAll(orderReserve.getReserveDish());
                }
                adapter.notifyDataSetChanged();
                Double paidMoney = orderReserve.getReserveMoney();
                // A missing reserve amount shows as zero, e.g. null gives "已付款：￥0.0".
                paidMoney = paidMoney == null ? 0 : paidMoney;
                reservePayment.setText("已付款：￥" + paidMoney);
                totalMoneyTv.setText("总计：￥" + orderReserve.getTotalMoney());
                // Order and arrival times come from the object passed in the intent, not from the
                // server reply.
                orderTime.setText(String.format(context.getString(R.string.orderlistitem_format_ordertime), itemOrderReserve.getDatatime()));
                arriveTime.setText(String.format(context.getString(R.string.orderlistitem_format_arrivetime), itemOrderReserve.getTimetoshop()));
                break;
            case 802://预付款支付结果
                // object[1] is a map holding "money" and "type"; type 0 takes the amount off
                // resmoney and type 1 off moneyss.
                double prepayMoney = Double.valueOf(((HashMap<String, String>) object[1]).get("money").toString());
                int payMode = ((HashMap<String, Integer>) object[1]).get("type");
                if (payMode == 0) {
                    // The balance string is parsed, reduced by DoubleUtil.sub and stored back as a
                    // string.
                    orderReserve.setResmoney("" + DoubleUtil.sub(Double.parseDouble(orderReserve.getResmoney()), prepayMoney));
                }

                if (payMode == 1) {
                    orderReserve.setMoneyss("" + DoubleUtil.sub(Double.parseDouble(orderReserve.getMoneyss()), prepayMoney));
                }

                Toast.makeText(context, "预付成功", Toast.LENGTH_LONG).show();
                // Adds this payment to the stored reserve amount, e.g. 100 + 20 = 120.
                orderReserve.setReserveMoney(DoubleUtil.add(orderReserve.getReserveMoney(), prepayMoney));
                reservePayment.setText("已付款：￥" + orderReserve.getReserveMoney());
                break;
            case 263://支付宝支付单号
                // The returned pay order code is the subject, the body and the order id of the
                // Alipay payment, and the amount comes from object[1].
                String payOrderCodeId = rj.getResult();

                // The amount is read from object[1]'s "money" entry, and the pay order code in the
                // reply becomes the Alipay subject, body and order id.
                double alipayMoney = Double.valueOf(((HashMap<String, Object>) object[1]).get("money").toString());
                // A new AliPay is made for each reply; the previous one's receiver is unregistered
                // first, so onDestroy has only the latest one left to unregister.
                if (aliPay != null)
                    aliPay.unregisterReceiverInstallAlipay();
                aliPay = new AliPay((Activity) context, Constants.API_URL2 + "payOnlineAmount.ashx");
                aliPay.registerReceiverInstallAlipay();
                aliPay.setPaySucceedListener(paySucceedListener);

                aliPay.performPay(new ProductAlipay("支付账单：" + payOrderCodeId, "支付账单：" + payOrderCodeId, String.valueOf(alipayMoney), payOrderCodeId));

                break;
            default:
                break;
        }
    }

    // 支付宝对象
    private AliPay aliPay;
    // 预付款
    private double reserveMoney;
    // 支付宝回调
    AliPay.PaySucceedListener paySucceedListener = new AliPay.PaySucceedListener() {
        @Override
        public void onPaySucceed() {
            Toast.makeText(context, "预付成功", Toast.LENGTH_LONG).show();
            orderReserve.setReserveMoney(DoubleUtil.add(orderReserve.getReserveMoney(), reserveMoney));
            reservePayment.setText("已付款：￥" + orderReserve.getReserveMoney());
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver of the only AliPay still registered, the latest one.
        if (aliPay != null)
            aliPay.unregisterReceiverInstallAlipay();
    }

    /**
     * 输入预付金额并确认支付
     */
    private void showDialogConfirmPay() {
        // The number input type allows only digits, so parseDouble gets a whole amount.
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle("请输入预付金额").setIcon(android.R.drawable.ic_dialog_info).setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editTextStr = editText.getText().toString();
                if (!editTextStr.trim().equals("")) {
                    reserveMoney = Double.parseDouble(editTextStr);

                }

                // Zero, or a blank first entry that leaves the field at its default 0, closes the
                // dialog without opening the confirmation.
                if (reserveMoney > 0) {
                    // Passes the entered amount as a string twice, along with the order's gift
                    // money, member id, moneyss and resmoney balances, this activity as the target
                    // and the value 5.
                    DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(context, new PayOrder(0, 1, itemOrderReserve.getOrdercode(),
                            "" + reserveMoney, orderReserve.getGiftMoney(), "" + reserveMoney, orderReserve.getMemberId(), orderReserve.getMoneyss(), orderReserve.getResmoney(), 0, 0, 1, 0), ReserveDetailActivity.this

                            , 5);

                    dialogConfirmPay.setCanceledOnTouchOutside(false);
                    dialogConfirmPay.show();
                }
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        }).

                show();
    }
}
