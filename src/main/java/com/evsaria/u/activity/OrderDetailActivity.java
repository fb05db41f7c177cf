/*
 * Shows one finished order. onCreate sends the order code from the Intent to the server, and
 * onRefresh turns the reply into an OrderDetailInfo. showOrderDetail writes that into the injected
 * views, the payment lines and the dish list. The commit button passes the order code, restaurant
 * id, order type and user id on to CommentCommitActivity. initData has to run before the request,
 * since it sets orderCode, spUserInfo and the list the adapter wraps.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListReserveDishAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.OrderDetailInfo;
import com.evsaria.u.model.ReserveDish;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 已完成订单的详情（已结账的点餐、已完成的外卖），可进入评价
 */
public class OrderDetailActivity extends TitleActivity {

	@ViewInject(id = R.id.store_name)
	private TextView txtStoreName;
	@ViewInject(id = R.id.order_code)
	private TextView txtOrderCode;
	@ViewInject(id = R.id.order_time)
	private TextView txtOrderTime;
	@ViewInject(id = R.id.order_money)
	private TextView txtOrderMoney;
	@ViewInject(id = R.id.discount_money)
	private TextView txtDiscountMoney;
	@ViewInject(id = R.id.pay_money)
	private TextView txtPayMoney;
	@ViewInject(id = R.id.cash_pay)
	private TextView txtCashPay;
	@ViewInject(id = R.id.credit_pay)
	private TextView txtCreditPay;
	@ViewInject(id = R.id.card_pay)
	private TextView txtCardPay;
	@ViewInject(id = R.id.other_pay)
	private TextView txtOtherPay;
	@ViewInject(id = R.id.coupon_pay)
	private TextView txtCouponPay;
	@ViewInject(id = R.id.platform_pay)
	private TextView txtPlatformPay;
	@ViewInject(id = R.id.member_pay)
	private TextView txtMemberPay;
	@ViewInject(id = R.id.member_pay2)
	private TextView txtMemberPay2;
	@ViewInject(id = R.id.alipay_pay)
	private TextView txtAlipayPay;
	@ViewInject(id = R.id.weixin_pay)
	private TextView txtWeixinPay;
	@ViewInject(id = R.id.dish_list)
	private ListView listDish;
	@ViewInject(id = R.id.order_detail_adr)
	private TextView txtAddress;
	@ViewInject(id = R.id.order_detail_tel)
	private TextView txtTel;
	@ViewInject(id = R.id.commit, click = "onFClick")
	private Button btnComment;

	private String orderCode;
	private int restaurantId;
	private int orderType;
	private SPUserInfo spUserInfo;

	private List<ReserveDish> reserveDishs;
	private ListReserveDishAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_detail);
		super.onCreate(savedInstanceState);
		// Uses spUserInfo and orderCode, which are only set in initData, so this call must stay
		// after super.onCreate.
		Requests.requestFinalOrderDetail(context, refresh, spUserInfo.getUserId(), orderCode);
	}

	@Override
	protected void initData() {
		super.initData();
		orderCode = getIntent().getStringExtra("orderCode");
		// Missing extras give rid 0 and orderType -1. They are not checked and reach the comment
		// screen as they are.
		restaurantId = getIntent().getIntExtra("rid", 0);
		orderType = getIntent().getIntExtra("orderType", -1);
		spUserInfo = new SPUserInfo(context);
		reserveDishs = new ArrayList<ReserveDish>();
		// The adapter holds this same list, so showOrderDetail changes it in place and notifies
		// rather than replacing it.
		adapter = new ListReserveDishAdapter(context, reserveDishs);
	}

	@Override
	protected void initView() {
		super.initView();
		setTitleCenterTxt(getString(R.string.title_order_detail));
		showTitleIBtnLeft();
		listDish.setAdapter(adapter);
		// Shows the code from the Intent until the server's reply overwrites it in
		// showOrderDetail.
		txtOrderCode.setText(getString(R.string.orderCode) + orderCode);
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.commit:// 评价
			Intent intent = new Intent(context, CommentCommitActivity.class);
			intent.putExtra("orderCode", orderCode);
			intent.putExtra("rid", restaurantId);
			intent.putExtra("orderType", orderType);
			intent.putExtra("memberId", spUserInfo.getUserId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// Every refresh must carry a ResponseJson as its first parameter, because the cast happens
		// before the task id is checked.
		ResponseJson responseJson = (ResponseJson) params[0];
		switch (taskId) {
		// This is the only task handled here; other ids do nothing beyond the base class call.
		case 304:
			OrderDetailInfo info = null;
			if (responseJson.getCode() == 1) {
				try {
					// The reply is a list holding the one order.
					List<OrderDetailInfo> infos = JsonUtil.getListByJsonString(
							responseJson.getResult(), OrderDetailInfo.class);
					if (infos.size() > 0)
						info = infos.get(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A code other than 1, a parse error and an empty list all end here with the no-data
			// toast, leaving the views as initView set them.
			if (info == null) {
				Toast.makeText(context, getString(R.string.have_no_data), Toast.LENGTH_SHORT).show();
				break;
			}
			showOrderDetail(info);
			break;
		}
	}

	private void showOrderDetail(OrderDetailInfo info) {
		txtStoreName.setText(getString(R.string.store) + info.getRestaurantName());
		txtOrderCode.setText(getString(R.string.orderCode) + info.getOrderCode());
		txtOrderTime.setText(getString(R.string.date) + info.getCreateTime());
		txtOrderMoney.setText(getString(R.string.money) + "￥" + info.getConsumptionMoney());
		txtDiscountMoney.setText("优惠金额：￥" + info.getPreferentialMoney());
		txtPayMoney.setText("实付金额：￥" + info.getClearingMoney());
		txtAddress.setText(getString(R.string.address) + info.getAddress());
		txtTel.setText(getString(R.string.tel) + info.getDinnerTel());

		// 支付方式，顺序同R.array.pay_type；金额为0的不显示
		String payTypes[] = getResources().getStringArray(R.array.pay_type);
		showPay(txtCashPay, payTypes[0], null, info.getClearCash());
		showPay(txtCreditPay, payTypes[1], null, info.getPutUpMoney());
		showPay(txtCardPay, payTypes[2], null, info.getClearCardMoney());
		showPay(txtOtherPay, payTypes[3], null, info.getFreeOrderMoney());
		showPay(txtCouponPay, payTypes[4], null, info.getCouponMoney());
		showPay(txtPlatformPay, payTypes[5], info.getClearBalanceName(), info.getClearBalance());
		showPay(txtMemberPay, payTypes[6], info.getMemberMoneyName(), info.getMemberMoney());
		showPay(txtMemberPay2, payTypes[7], info.getMemberBalanceName(), info.getMemberBalance());
		showPay(txtAlipayPay, payTypes[8], info.getAliPayMoneyName(), info.getAliPayMoney());
		showPay(txtWeixinPay, payTypes[9], info.getWeixinPayName(), info.getWeixinPayMoney());

		// Clearing first keeps a repeated reply from doubling the dishes; a null dish list leaves
		// the list empty.
		reserveDishs.clear();
		if (info.getDish() != null)
			reserveDishs.addAll(info.getDish());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示一种支付方式的金额，name为空时用payType
	 */
	private void showPay(TextView txt, String payType, String name, double money) {
		// The comparison with zero is exact, so only a value of exactly 0 hides the line. Example:
		// name null, payType "P" and money 12.5 give "P：￥12.5". VISIBLE is set again below because
		// an earlier reply may have hidden the line.
		if (money == 0) {
			txt.setVisibility(View.GONE);
			return;
		}
		txt.setVisibility(View.VISIBLE);
		txt.setText((StringUtil.isNullOrEmpty(name) ? payType : name) + "：￥" + money);
	}
}
