// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a payment service). No payment is
// made: pay() answers at once that the user left the payment unpaid (resultStatus 6001, cancelled),
// in the SDK's result format resultStatus={..};memo={..};result={..}. Call it off the main thread,
// as with the SDK.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
