/*
 * Turns a server reply string into a code, message, type and result payload through getInstance,
 * which is the only caller of the private full constructor.
 */
package com.evsaria.u.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseJson implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;//返回码
	private String msg;//返回消息
	private int type;//数据类型
	private String result;//返回数据
	
	public ResponseJson(){}
	private ResponseJson(int code, int type, String msg, String result) {
		super();
		this.code = code;
		this.type = type;
		this.msg = msg;
		this.result = result;
	}
	
	/**
	 * Returns null when the text is not valid JSON; a missing code or type becomes 0, and a
	 * missing msg becomes an empty string.
	 */
	public static ResponseJson getInstance(String response_str) {
		ResponseJson responseJson = null;
		Log.i("back str", response_str);
		try {
			JSONObject jsonObject = new JSONObject(response_str);
			int code = jsonObject.optInt("code");// 返回码
			String result = null;
			String msg = jsonObject.optString("msg");// 消息
			int type = jsonObject.optInt("type");// 类型
			// 只有返回码为1或4时才读取返回数据
			if (code == 1||code==4) {
				try {
					result = jsonObject.getString("result");
				} catch (JSONException e) {// 读取字符串失败时按JSON对象读取
					try {
						result = jsonObject.getJSONObject("result").toString();
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			responseJson = new ResponseJson(code, type, msg, result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseJson;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// For code 1, msg ok, type 2 and result {}, this gives code=1  msg=ok type=2 result{}.
		return "code=" + code + "  msg=" + msg + " type=" + type + " result" + result;
	}

}
