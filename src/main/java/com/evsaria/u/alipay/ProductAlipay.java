/*
 * An immutable holder of the four strings that AliPay.performPay passes to MyPayTask.getOrderInfo;
 * the price stays a string and is passed through unchanged.
 */
package com.evsaria.u.alipay;

/**
 * 支付宝支付的商品：名称、详情、金额（元）和支付单号
 */
public class ProductAlipay {

	private String subject;
	private String body;
	private String price;
	private String orderId;

	public ProductAlipay(String subject, String body, String price, String orderId) {
		this.subject = subject;
		this.body = body;
		this.price = price;
		this.orderId = orderId;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderId() {
		return orderId;
	}
}
