package com.evsaria.u.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.view.DialogProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求: POSTs the params form-encoded (UTF-8) on a background thread and answers on the main
 * thread with refresh.onRefresh(taskId, responseJson, attachParams, params.get("pageIndex")).
 * A reply with code 0 is toasted (its msg) and not delivered, unless setFialReturn(true); any
 * other code is delivered. No reply, a status other than 200 or a body that is not JSON calls
 * refresh.onTimeOut(taskId).
 */
public class FHttpRequest {
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SO_TIMEOUT = 10000;

	private Context cxt;
	private Refresh refresh;
	private int taskId;
	private String url;
	private HashMap<String, Object> params;
	private HashMap<String, Object> attachParams;
	private boolean isShowDiaLoading = true;
	private boolean isFialReturn = false;

	public FHttpRequest(Context cxt, Refresh refresh, int taskId, String url, HashMap<String, Object> params) {
		this.cxt = cxt;
		this.refresh = refresh;
		this.taskId = taskId;
		this.url = url;
		this.params = params;
	}

	/**
	 * @param isShowDiaLoading 请求时是否显示加载对话框 (default true)
	 */
	public void setShowDiaLoading(boolean isShowDiaLoading) {
		this.isShowDiaLoading = isShowDiaLoading;
	}

	/**
	 * @param isFialReturn 失败(code 0)时是否也回调onRefresh (default false)
	 */
	public void setFialReturn(boolean isFialReturn) {
		this.isFialReturn = isFialReturn;
	}

	/**
	 * @param attachParams 附加参数, handed back as params[1] of onRefresh
	 */
	public void setAttachParams(HashMap<String, Object> attachParams) {
		this.attachParams = attachParams;
	}

	public void request() {
		DialogProgress dialog = null;
		if (isShowDiaLoading) {
			try {
				dialog = new DialogProgress(cxt);
				dialog.show();
			} catch (RuntimeException e) {
				// no window to show it in (e.g. an application context)
				e.printStackTrace();
				dialog = null;
			}
		}
		final DialogProgress dialogLoading = dialog;
		if (refresh != null)
			refresh.onDoing(taskId);
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String body = post();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (dialogLoading != null && dialogLoading.isShowing()) {
							try {
								dialogLoading.dismiss();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						onResponse(body);
					}
				});
			}
		}).start();
	}

	/**
	 * @return the reply body, or null when the request failed or the status is not 200
	 */
	private String post() {
		try {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					nvps.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : String.valueOf(value)));
				}
			}
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				return body;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void onResponse(String body) {
		ResponseJson responseJson = body == null ? null : ResponseJson.getInstance(body);
		if (responseJson == null) {
			Toast.makeText(cxt, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			if (refresh != null)
				refresh.onTimeOut(taskId);
			return;
		}
		if (responseJson.getCode() == 0 && !isFialReturn) {
			if (!TextUtils.isEmpty(responseJson.getMsg()))
				Toast.makeText(cxt, responseJson.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		if (refresh != null)
			refresh.onRefresh(taskId, responseJson, attachParams, params == null ? null : params.get("pageIndex"));
	}
}
