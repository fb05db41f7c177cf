/*
 * Shows an order's price breakdown, lets the user pick a payment source, then sends the payment
 * request and closes. initView fills the summary and hides the options the order does not allow,
 * and the option clicks in onClick keep payType matched to the checked row. The pay button either
 * requests an Alipay id or, with the password passed through MD5.getMD5, calls the reservation or
 * order pay request chosen by sourceFrom.
 */
package com.evsaria.u.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.util.DoubleUtil;
import com.evsaria.u.util.MD5;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.HashMap;

public class DialogConfirmPay extends Dialog implements View.OnClickListener {

	/**
	 * Starts at 1, the row of txtCheck591; initView sets it to 0 when the order does not support
	 * online payment, and each option row click overwrites it.
	 */
	private int payType = 1;// 1是591余额支付，0是店内余额支付，2支付宝支付
	/**
	 * Only the value 5 changes behavior here, routing password payments to requestReservePay; the
	 * value is also passed through to the Alipay request.
	 */
	private int sourceFrom = 3; // 5-走预约支付接口，其它都走订单支付接口

	private RelativeLayout mainView;
	private TextView txtInfo;// 订单信息模块
	private TextView txtCheck591, txtCheckStore, txtCheckAlipay;// 标签：591钱包，商家钱包或支付宝
	private LinearLayout llCheck591, llCheckStore, llCheckAlipay;// 打勾勾布局，591钱包，商家钱包，和支付宝
	private ImageView imgCheck591, imgCheckStore, imgCheckAlipay;// 打勾勾图标，591钱包，商家钱包，支付宝
	private EditText edtPayPswd;// 密码
	private Button btnCancel, btnPay;

	private PayOrder payOrder;
	private Refresh refresh;
	private SPUserInfo spUserInfo;

	public DialogConfirmPay(Context context, PayOrder payOrder, Refresh refresh, int sourceFrom) {
		super(context, R.style.DialogProgress);
		this.payOrder = payOrder;
		this.refresh = refresh;
		this.sourceFrom = sourceFrom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView so that each findViewById call finds its view.
		setContentView(R.layout.dialog_confirmpay);
		super.onCreate(savedInstanceState);
		spUserInfo = new SPUserInfo(getContext());
		initView();
		initListener();
	}

	private void initView() {

		txtInfo = (TextView) findViewById(R.id.diaconfirmpay_txt_info);
		txtCheck591 = (TextView) findViewById(R.id.diaconfirmpay_txt_checks591);
		txtCheckStore = (TextView) findViewById(R.id.diaconfirmpay_txt_checkstore);
		txtCheckAlipay = (TextView) findViewById(R.id.diaconfirmpay_txt_alipay);

		llCheck591 = (LinearLayout) findViewById(R.id.diaconfirmpay_ll_balance591);
		llCheckStore = (LinearLayout) findViewById(R.id.diaconfirmpay_ll_balancestore);
		llCheckAlipay = (LinearLayout) findViewById(R.id.diaconfirmpay_ll_alipay);

		imgCheck591 = (ImageView) findViewById(R.id.diaconfirmpay_img_check591);
		imgCheckStore = (ImageView) findViewById(R.id.diaconfirmpay_img_checkstore);
		imgCheckAlipay = (ImageView) findViewById(R.id.diaconfirmpay_img_alipay);
		
		edtPayPswd = (EditText) findViewById(R.id.diaconfirmpay_edt_paypswd);

		btnCancel = (Button) findViewById(R.id.diaconfirmpay_btn_cancel);
		btnPay = (Button) findViewById(R.id.diaconfirmpay_btn_pay);

		Log.d("drtails ", payOrder.getOrderPrice() + "  real " + payOrder.getRealityMoney());

		// The format gets the order code, the order price, the discount (orderPrice minus
		// realityMoney through DoubleUtil.decimalTwo), the amount already paid, and realityMoney
		// minus payMoney as the amount left. For example price 50, reality 45 and paid 10 give a
		// discount of 5 and 35 left. Both price strings must parse as doubles or parseDouble
		// throws NumberFormatException.
		String info = String.format(getContext().getString(R.string.diaconfirmpay_format_info), payOrder.getOrderCode(), payOrder.getOrderPrice(),
				DoubleUtil.decimalTwo(DoubleUtil.sub(Double.parseDouble(payOrder.getOrderPrice()), Double.parseDouble(payOrder.getRealityMoney()))),
				payOrder.getPayMoney(), String.valueOf(DoubleUtil.decimalTwo(Double.parseDouble(payOrder.getRealityMoney()) - payOrder.getPayMoney())));

		SpannableStringBuilder style = new SpannableStringBuilder(info);
		// Colors everything from the last "￥" sign to the end of the formatted text in orange.
		style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.public_orange)), info.lastIndexOf("￥"), info.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		txtInfo.setText(style);
		// Any value other than 1 hides the wallet and Alipay rows and preselects the store
		// balance, leaving payType 0.
		if (payOrder.getIsSupportPay() != 1) {
			llCheck591.setVisibility(View.GONE);
			llCheckAlipay.setVisibility(View.GONE);
			payType = 0;
			txtCheckStore.setTextColor(getContext().getResources().getColor(R.color.bg_title));
			imgCheckStore.setImageResource(R.drawable.checkbox_icon_checked);
		}
		// The store balance row shows only for a positive store member id.
		if (payOrder.getStoreMemberId() > 0) {
			llCheckStore.setVisibility(View.VISIBLE);
		} else {
			llCheckStore.setVisibility(View.GONE);
		}
		String balance = payOrder.getBalanceStore();
		Double balanceDouble = 0d;
		// An empty balance string counts as 0; unlike giftMoney below, balance is not checked for
		// null before equals is called.
		if (!balance.equals("")) {
			balanceDouble = DoubleUtil.decimalTwo(Double.parseDouble(balance));
		}
		
		String giftMoney = payOrder.getGiftMoney();
		Double giftMoneyDouble = 0d;
		if (giftMoney != null && !giftMoney.equals("")) {
			giftMoneyDouble = DoubleUtil.decimalTwo(Double.parseDouble(giftMoney));
		}
		
		// The store row shows store balance plus gift money, so 20.00 and 5.00 display as 25.00.
		Double totalBalance = balanceDouble + giftMoneyDouble;
		txtCheck591.setText(String.format(getContext().getString(R.string.diaconfirmpay_format_check591), DoubleUtil.decimalTwo(Double.parseDouble(payOrder.getBalance591()))));
		txtCheckStore.setText(String.format(getContext().getString(R.string.diaconfirmpay_format_checkstore), DoubleUtil.decimalTwo(totalBalance)));
	}

	private void initListener() {
		llCheck591.setOnClickListener(this);
		llCheckStore.setOnClickListener(this);
		llCheckAlipay.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.diaconfirmpay_ll_balance591:
			edtPayPswd.setVisibility(View.VISIBLE);
			payType = 1;
			txtCheck591.setTextColor(getContext().getResources().getColor(R.color.bg_title));
			imgCheck591.setImageResource(R.drawable.checkbox_icon_checked);
			txtCheckStore.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheckStore.setImageResource(R.drawable.checkbox_icon_unchecked);
			txtCheckAlipay.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheckAlipay.setImageResource(R.drawable.checkbox_icon_unchecked);
			break;
		case R.id.diaconfirmpay_ll_balancestore:
			edtPayPswd.setVisibility(View.VISIBLE);
			payType = 0;
			txtCheckStore.setTextColor(getContext().getResources().getColor(R.color.bg_title));
			imgCheckStore.setImageResource(R.drawable.checkbox_icon_checked);
			txtCheck591.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheck591.setImageResource(R.drawable.checkbox_icon_unchecked);
			txtCheckAlipay.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheckAlipay.setImageResource(R.drawable.checkbox_icon_unchecked);
			break;
		case R.id.diaconfirmpay_ll_alipay:
			edtPayPswd.setVisibility(View.GONE);
			payType = 2;
			txtCheckAlipay.setTextColor(getContext().getResources().getColor(R.color.bg_title));
			imgCheckAlipay.setImageResource(R.drawable.checkbox_icon_checked);
			txtCheckStore.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheckStore.setImageResource(R.drawable.checkbox_icon_unchecked);
			txtCheck591.setTextColor(getContext().getResources().getColor(R.color.graydark));
			imgCheck591.setImageResource(R.drawable.checkbox_icon_unchecked);
			break;
		case R.id.diaconfirmpay_btn_cancel:
			// When immediatePay is 0 and orderType is 3, cancel opens a confirmation alert instead
			// of closing; any other order closes at once.
			if (payOrder.getImmediatePay() == 0 && payOrder.getOrderType()==3) {
				dialog();
			} else {
				dismiss();
			}
			break;
		case R.id.diaconfirmpay_btn_pay:
			// Alipay skips the password check and sends realityMoney with a fixed subject and body
			// in attach; the break inside the if keeps control out of the password path.
			if (payType == 2) {
				HashMap<String, Object> attach = new HashMap<String, Object>();
				attach.put("money", Double.parseDouble(payOrder.getRealityMoney()));
				attach.put("subject", "591菜品");
				attach.put("body", "在xxx 商店，消费");
				Requests.requestGetAlipayId(getContext(), refresh, payOrder.getOrderCode(), sourceFrom, spUserInfo.getUserId(), Double.parseDouble(payOrder.getRealityMoney()), attach);
				dismiss();
				cancel();
				break;
			}
			String payPswd = edtPayPswd.getText().toString();
			// An empty password only shows a toast and leaves the dialog open so the user can try
			// again.
			if (payPswd.length() == 0) {
				Toast.makeText(getContext(), "支付密码不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// The reservation request is given orderPrice, while the order request is given
				// realityMoney and the order source; both receive MD5.getMD5 of the typed
				// password.
				if(sourceFrom == 5){
					Requests.requestReservePay(getContext(), refresh, MD5.getMD5(payPswd), payType, spUserInfo.getUserId(), payOrder.getOrderCode(), payOrder.getOrderPrice());
				}else{
					Requests.requestPayOrder(getContext(), refresh, spUserInfo.getUserId(), payType, MD5.getMD5(payPswd), payOrder.getOrderCode(), payOrder.getRealityMoney(), payOrder.getSource());
				}
				// Closes as soon as the request is issued, without waiting for its result.
				dismiss();
				cancel();
			}
			break;
		}
	}
	
	/**
	 * 设置提示显示框的提示
	 * */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("该订单需要支付方可生效");
		builder.setTitle("提示");
		builder.setPositiveButton("立即支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("稍后支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				DialogConfirmPay.this.dismiss();
				DialogConfirmPay.this.cancel();
			}
		});
		builder.create().show();
	}
}
