package com.evsaria.u.paytask;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.evsaria.u.i.Constants;

/**
 * 支付宝支付：订单支付或591充值。
 * <p>
 * Callers call pay() first and then setPayMode and setPayLisenter, so pay() only posts its work to
 * the main thread: the order info is built (with the mode's notify URL) once the caller's code has
 * run, Alipay is called on a worker thread, and the listener set by then is told the result on the
 * main thread.
 */
public class MyPayTask {

	/** ORDER 订单支付，RECHARGE 591充值 */
	public enum PayMode {
		ORDER, RECHARGE
	}

	/** 支付结果回调，在主线程 */
	public interface PayLisenter {
		/** 9000 支付成功 */
		void success();

		/** 8000 正在处理中 */
		void processing();

		/** 4000 支付失败 */
		void fail();

		/** 6001 用户取消 */
		void cancel();

		/** 6002 网络连接出错 */
		void netIsWrong();
	}

	private Activity activity;
	private PayMode payMode = PayMode.ORDER;
	private PayLisenter payLisenter;
	private Handler handler = new Handler(Looper.getMainLooper());

	public MyPayTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发起支付
	 * 
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品详情
	 * @param price
	 *            金额（元）
	 * @param outTradeNo
	 *            服务器返回的支付单号
	 */
	public void pay(final String subject, final String body, final String price, final String outTradeNo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				final String orderInfo = getOrderInfo(subject, body, price, outTradeNo, getNotifyUrl());
				new Thread() {
					@Override
					public void run() {
						PayTask payTask = new PayTask(activity);
						final String result = payTask.pay(orderInfo, true);
						handler.post(new Runnable() {
							@Override
							public void run() {
								onPayResult(result);
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * Order payments notify under API_URL2, top-ups under API_URL; the server tells the two apart by
	 * the trade number.
	 */
	private String getNotifyUrl() {
		if (payMode == PayMode.RECHARGE) {
			return Constants.API_URL + "payOnlineAmount.ashx";
		}
		return Constants.API_URL2 + "payOnlineAmount.ashx";
	}

	private void onPayResult(String result) {
		if (payLisenter == null) {
			return;
		}
		String resultStatus = getResultStatus(result);
		if ("9000".equals(resultStatus)) {
			payLisenter.success();
		} else if ("8000".equals(resultStatus)) {
			payLisenter.processing();
		} else if ("6001".equals(resultStatus)) {
			payLisenter.cancel();
		} else if ("6002".equals(resultStatus)) {
			payLisenter.netIsWrong();
		} else {
			payLisenter.fail();
		}
	}

	/**
	 * 支付宝订单信息，各值加引号，以&连接。No sign: the app holds no merchant key.
	 */
	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * 从支付宝返回结果 resultStatus={9000};memo={...};result={...} 中取出 resultStatus，取不到时为""
	 */
	public static String getResultStatus(String result) {
		String key = "resultStatus={";
		if (result == null || result.indexOf(key) < 0) {
			return "";
		}
		int start = result.indexOf(key) + key.length();
		int end = result.indexOf("}", start);
		if (end < 0) {
			return "";
		}
		return result.substring(start, end);
	}

	public void setPayMode(PayMode payMode) {
		this.payMode = payMode;
	}

	public void setPayLisenter(PayLisenter payLisenter) {
		this.payLisenter = payLisenter;
	}
}
