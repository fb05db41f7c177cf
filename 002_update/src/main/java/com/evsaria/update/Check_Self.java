package com.evsaria.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_Self {
	private final int CONNECTION_TIMEOUT = 5 * 1000;
	private final int SO_TIMEOUT = 10 * 1000;
	private final String getNewApp = "getNewApp";
	private final String getNewApp_ashx = "http://app.updates.example/json/getNewApp.ashx";
	private final String pubkey = "test";
	private final String seckey = "secret";
	private String macaddress = null;
	private final Context c;
	private Boolean isjump;
	private Class to;
	private String apkname;
	private File file;
	private Boolean istoast;

	public Check_Self(Context cc) {
		this.c = cc;
		macaddress = getmac(c);
	}

	private String getmac(Context c) {
		WifiManager wifiMgr = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		String net_mac = "获取mac失败";
		if (null == wifiInfo) {

		} else {
			String mac = wifiInfo.getMacAddress();
			if (null == mac) {

			} else {
				net_mac = mac;
			}
		}
		return net_mac;
	}
	/**
	 * 检测程序是否要更新
	 * 
	 * @param appInfo
	 *            当前app的程序包名和版本号
	 * @return json字符串
	 */
	public String UPdates(AppInfo appInfo) {
		// 构造参数值
		StringBuffer sb = new StringBuffer();
		sb.append(appInfo.getPackageName() + ":" + appInfo.getVersionCode());
		String s = sb.toString();

		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pubkey", pubkey));// pubkey
		list.add(new BasicNameValuePair("Imsi", macaddress));
		list.add(new BasicNameValuePair("appInfor", s));// appInfor
		list.add(new BasicNameValuePair("sig", JiaMI2(getNewApp, s)));

		return excuteGet(getNewApp_ashx, list);
	}
	
	private String JiaMI2(String math, String ss) {

		// math+appInfor+Imsi+pubkey+secretKey
		String value = "appInfor=" + ss + "&pubkey=" + pubkey + "&Imsi="
				+ macaddress;
		String lower = value.toLowerCase();
		String[] list = lower.split("&");
		Arrays.sort(list);
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			sb.append(s.replaceFirst("=", ""));
		}

		return MD5.getMD5(math + sb.toString() + seckey);

	}

	private String excuteGet(String url, ArrayList<NameValuePair> list) {
		try {

			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));// 编码

			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			// 请求超时
			httpClient.getParams()
					.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);

			HttpResponse respone = httpClient.execute(httpPost);// 执行
			int statecode = respone.getStatusLine().getStatusCode();
			if (statecode != 200)// 检测请求是否成功
				return "!=200";

			HttpEntity httpEntity = respone.getEntity();
			return EntityUtils.toString(httpEntity);

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return "!=200";
	}

	/**
	 * 获取app的版本号和包名
	 * 
	 * @param c
	 * @return
	 */
	public AppInfo getAppInfo(Context c) {
		try {
			PackageInfo pk = c.getPackageManager().getPackageInfo(
					c.getPackageName(), 0);
			AppInfo appInfo = new AppInfo();
			appInfo.setPackageName(pk.packageName);
			appInfo.setVersionCode(pk.versionCode);
			appInfo.setName(pk.applicationInfo.loadLabel(c.getPackageManager())
					.toString());
			return appInfo;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		return null;
	}

	public void update(Boolean IsJump, Boolean IsToast, Class to) {
		this.isjump = IsJump;
		this.to = to;
		this.istoast = IsToast;
		final AppInfo appInfo = getAppInfo(c);
		if (appInfo != null) {// 发送请求，检测更新
			new AysncApp(appInfo.getName()).execute(appInfo);
		}

	}

	private class AysncApp extends AsyncTask<AppInfo, Integer, String> {
		String name;

		public AysncApp(String name) {
			this.name = name;
		}

		@Override
		protected String doInBackground(AppInfo... params) {
			return UPdates(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject jobj = new JSONObject(result);
				if (jobj.getInt("result") == 1) {
					JSONArray arr = new JSONArray();
					arr = jobj.getJSONArray("list");
					if (arr.length() > 0) {
						JSONObject g = arr.getJSONObject(0);
						String url = g.getString("url");
						String updateRemark = g.getString("updateRemark");
						if (g.getBoolean("isUpdate")) {
							new Asyncloader(c).execute(name, url);
						} else {
							NoticeDialog(url, name, updateRemark);
						}
					}
				} else {
					Isjump_Istoast();
				}
			} catch (JSONException e) {
				Isjump_Istoast();
				e.printStackTrace();
			}
		}

	}

	private void Isjump_Istoast() {
		if (isjump) {
			jump_to(true, to);
		} else if (istoast) {
			Toast("当前已是最新版");
		}
	}

	private class Asyncloader extends AsyncTask<String, Integer, Boolean> {
		private Dialog downloadDialog;
		private ProgressBar mProgress;
		private boolean interceptFlag = false;

		public Asyncloader(Context c) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("软件版本更新");

			// 给下载对话框增加进度条
			mProgress = new ProgressBar(c, null,
					android.R.attr.progressBarStyleHorizontal);
			mProgress.setLayoutParams(new ViewGroup.LayoutParams(200, 10));
			mProgress.setMax(100);
			builder.setView(mProgress);

			// 取消更新
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// 设置取消状态
					interceptFlag = true;
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[1]);
			try {
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT,
						CONNECTION_TIMEOUT);

				HttpResponse respone = httpClient.execute(httpPost);// 执行
				int statecode = respone.getStatusLine().getStatusCode();
				if (statecode == 200) {
					apkname = params[0];
					HttpEntity entity = respone.getEntity();
					int lengths = (int) entity.getContentLength();
					InputStream in = entity.getContent();

					// 创建文件
					file = new File(Environment.getExternalStorageDirectory()
							+ "/" + apkname + ".apk.io");
					if (file.exists()) {
						file.createNewFile();
					}
					OutputStream output = new FileOutputStream(file);

					int len = 0;
					byte[] buf = new byte[4096];
					int down = 0;
					while ((len = in.read(buf)) > 0 && interceptFlag != true) {
						output.write(buf, 0, len);
						down += len;
						publishProgress((int) (down * 100L / lengths));
					}
					output.flush();
					output.close();
					in.close();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return interceptFlag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgress.setProgress(values[0]);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + apkname + ".apk");
				if (f.exists())
					f.delete();
				if (file != null)
					file.renameTo(f);
				downloadDialog.cancel();
				Install(c, f.getAbsolutePath());
			} else {
				jump_to(isjump, to);
			}
		}

	}

	private void Toast(String str) {
		Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
	}

	private void jump_to(Boolean flag, Class to) {
		if (flag) {
			Intent intent = new Intent(c, to);
			c.startActivity(intent);
		}

	}

	private void NoticeDialog(final String url, final String name,
			String updateRemark) {
		AlertDialog.Builder ab = new AlertDialog.Builder(c);
		ab.setTitle("检测到新版本");
		ab.setMessage(updateRemark);
		ab.setPositiveButton("更 新", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				new Asyncloader(c).execute(name, url);
			}
		});
		ab.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
				jump_to(isjump, to);
			}
		});
		Dialog noticeDialog = ab.create();
		noticeDialog.show();

	}

	public static void Install(Context c, String filepath) {
		File f = new File(filepath);
		if (f.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			c.startActivity(intent);
		}
	}
}
