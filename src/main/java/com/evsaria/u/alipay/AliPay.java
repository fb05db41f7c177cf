/*
 * Runs one Alipay payment at a time for an activity. performPay builds the order string through
 * MyPayTask with the stored notify URL and makes the blocking PayTask call off the main thread. It
 * then handles the status on the main looper. failedProduct links that path to the install
 * receiver. registerReceiverInstallAlipay and unregisterReceiverInstallAlipay are meant to be
 * called in pairs on the same activity.
 */
package com.evsaria.u.alipay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.evsaria.u.paytask.MyPayTask;

/**
 * 支付宝支付（带异步通知地址）。performPay calls Alipay on a worker thread and, on the main thread,
 * tells the PaySucceedListener when the payment succeeded. A payment that failed (neither paid,
 * processing nor cancelled by the user) is started again when the Alipay client gets installed,
 * while the receiver is registered.
 */
public class AliPay {

	/** 支付宝客户端包名 */
	private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

	public interface PaySucceedListener {
		void onPaySucceed();
	}

	private Activity activity;
	private String notifyUrl;
	private PaySucceedListener paySucceedListener;
	/**
	 * Bound to the main looper, so the listener and failedProduct are only touched on the main
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	// 未完成的支付，装好支付宝后重新发起
	private ProductAlipay failedProduct;
	private BroadcastReceiver receiverInstallAlipay;

	public AliPay(Activity activity, String notifyUrl) {
		this.activity = activity;
		this.notifyUrl = notifyUrl;
	}

	/**
	 * 监听支付宝安装
	 */
	public void registerReceiverInstallAlipay() {
		// A second registration is ignored, so at most one receiver is active.
		if (receiverInstallAlipay != null) {
			return;
		}
		receiverInstallAlipay = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Uri data = intent.getData();
				// For package broadcasts, the scheme-specific part of the data URI is the package
				// name. Only an install of the Alipay client while a failed product is stored
				// triggers a retry.
				if (data != null && ALIPAY_PACKAGE.equals(data.getSchemeSpecificPart()) && failedProduct != null) {
					performPay(failedProduct);
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		activity.registerReceiver(receiverInstallAlipay, filter);
	}

	public void unregisterReceiverInstallAlipay() {
		if (receiverInstallAlipay != null) {
			activity.unregisterReceiver(receiverInstallAlipay);
			receiverInstallAlipay = null;
		}
	}

	public void setPaySucceedListener(PaySucceedListener paySucceedListener) {
		this.paySucceedListener = paySucceedListener;
	}

	/**
	 * 发起支付
	 */
	public void performPay(final ProductAlipay product) {
		// Clearing first means a retry uses up the stored product; it is stored again only if this
		// attempt also fails.
		failedProduct = null;
		final String orderInfo = MyPayTask.getOrderInfo(product.getSubject(), product.getBody(), product.getPrice(),
				product.getOrderId(), notifyUrl);
		new Thread() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(activity);
				// pay blocks until the Alipay flow ends, which is why it runs on its own thread.
				final String result = payTask.pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String resultStatus = MyPayTask.getResultStatus(result);
						// Only "9000" calls the listener. "8000" and "6001" store nothing, and
						// every other status keeps the product for a retry.
						if ("9000".equals(resultStatus)) {
							if (paySucceedListener != null) {
								paySucceedListener.onPaySucceed();
							}
						} else if (!"8000".equals(resultStatus) && !"6001".equals(resultStatus)) {
							failedProduct = product;
						}
					}
				});
			}
		}.start();
	}
}
