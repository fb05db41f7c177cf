/*
 * Checks a server for a newer build of the running app, then downloads and installs it. update()
 * reads the package name, version code and label, and sends them in a background task. That task
 * posts a signed form and parses the JSON reply on the UI thread, either downloading at once or
 * asking first in a dialog. The download goes to a temporary file, is renamed when complete, and
 * is installed only if its package and signatures match the installed app. The isjump, istoast and
 * to fields are stored by update() and read by every later callback, so update() must be the entry
 * point.
 */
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

import com.evsaria.u.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check_Self {
	/**
	 * Dialogs, toasts and activity starts all use this context, so it has to be able to show
	 * windows, as an Activity can.
	 */
	private final Context c;
	/**
	 * Both timeouts are in milliseconds: 5 s to connect and 10 s to wait for data on the check
	 * request.
	 */
	private final int CONNECTION_TIMEOUT = 5000;
	private final int SO_TIMEOUT = 10000;

	/**
	 * Prefixed to the signed string, so the signature is bound to this query.
	 */
	private final String getNewApp = "getNewApp";

	/*
	 * 查询最新版本的地址 (system property evsaria.update.url points it elsewhere, e.g. at the server stand-in)
	 */
	private final String getNewApp_ashx = System.getProperty("evsaria.update.url", "http://updates.example/json/getNewApp.ashx");
	private final String pubkey = "test";
	private final String seckey = "secret";
	/**
	 * Read once in the constructor, then both posted as Imsi and included in the signature.
	 */
	private String macaddress = null;
	/**
	 * apkname and file are written by the download's background thread and read later in its
	 * onPostExecute.
	 */
	private String apkname;
	private File file;
	private Boolean isjump;
	private Class to;
	private Boolean istoast;

	/**
	 * 
	 * @param cc
	 */
	public Check_Self(Context cc) {
		c = cc;
		macaddress = getmac(c);
	}

	/**
	 * 获取WiFi MAC地址
	 * 
	 * @param c
	 * @return
	 */
	private String getmac(Context c) {
		String result = null;
		// getSystemService or getConnectionInfo can yield null; then a fixed fallback text is sent
		// in place of an address.
		WifiManager wifiMgr = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
		result = (wifiInfo != null ? wifiInfo.getMacAddress() : null);
		if (result == null)
			result = "\u83b7\u53d6mac\u5931\u8d25";
		return result;
	}

	/**
	 * 查询最新版本，返回服务器响应
	 * 
	 * @param appInfo
	 */
	public String UPdates(AppInfo appInfo) {
		// Builds "package:versionCode", for example "com.a:3".
		StringBuffer sb = new StringBuffer();
		sb.append(appInfo.getPackageName() + ":" + appInfo.getVersionCode());
		String appInfor = sb.toString();
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("pubkey", pubkey));
		list.add(new BasicNameValuePair("Imsi", macaddress));
		list.add(new BasicNameValuePair("appInfor", appInfor));
		// The signature covers the same three values that are posted.
		list.add(new BasicNameValuePair("sig", JiaMI2(getNewApp, appInfor)));
		return executePost(getNewApp_ashx, list);
	}

	/**
	 * 签名: MD5(math + 排序后的参数 + seckey)
	 * 
	 * @param math
	 * @return
	 */
	private String JiaMI2(String math, String appInfo) {
		// Example with appInfo "com.a:3", pubkey "test" and address "m": lowercasing and splitting
		// gives three pairs, which sort to "appinfor=com.a:3", "imsi=m", "pubkey=test". Joining
		// them gives "appinforcom.a:3imsimpubkeytest", which is then hashed between the method
		// name and seckey. Values are lowercased too, so an uppercase address is signed in
		// lowercase.
		String value = "appInfor=" + appInfo + "&" + "pubkey=" + pubkey + "&" + "Imsi=" + macaddress;
		String[] list = value.toLowerCase().split("&");
		Arrays.sort(list);
		StringBuffer sb = new StringBuffer();
		for (String s : list) {
			// Only the first '=' is removed, so a value that itself contains '=' keeps it.
			sb.append(s.replaceFirst("=", ""));
		}
		return MD5.getMD5(math + sb.toString() + seckey);
	}

	/*
	 * POST 请求 ashx 地址，返回响应内容
	 */
	private String executePost(String url, ArrayList<NameValuePair> list) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
			HttpResponse respone = httpClient.execute(httpPost);
			// Only a 200 returns the body; any other status or an exception ends in "!=200", which
			// the caller's JSON parse rejects and treats as a failed check.
			if (respone.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toString(respone.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "!=200";
	}

	/**
	 * 
	 * @param c
	 * @return
	 */
	public AppInfo getAppInfo(Context c) {
		// Stays null when the package lookup fails; update() then starts nothing and calls back
		// nothing.
		AppInfo appInfo = null;
		try {
			PackageInfo pk = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			appInfo = new AppInfo();
			appInfo.setPackageName(pk.packageName);
			appInfo.setVersionCode(pk.versionCode);
			appInfo.setName(pk.applicationInfo.loadLabel(c.getPackageManager()).toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appInfo = null;
		}
		return appInfo;
	}

	/**
	 * 检查更新
	 * 
	 * @param IsJump
	 * @param IsToast
	 * @param to
	 */
	public void update(Boolean IsJump, Boolean IsToast, Class to) {
		// Stored before the task starts, because its callbacks read these fields and not the
		// arguments.
		isjump = IsJump;
		this.to = to;
		istoast = IsToast;
		AppInfo appInfo = getAppInfo(c);
		if (appInfo != null) {
			// The label travels with the task and becomes the downloaded file's name.
			new AysncApp(appInfo.getName()).execute(appInfo);
		}
	}

	private class AysncApp extends AsyncTask<AppInfo, Integer, String> {
		String name;

		public AysncApp(String appname) {
			name = appname;
		}

		@Override
		protected String doInBackground(AppInfo... arg0) {
			// Runs off the UI thread, since UPdates blocks on the network.
			return UPdates(arg0[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply is expected as
				// {"result":1,"list":[{"url":…,"updateRemark":…,"isUpdate":…}]}; a missing key
				// raises JSONException as well.
				JSONObject jobj = new JSONObject(result);
				int resultJ = jobj.getInt("result");
				if (resultJ == 1) {
					String url = null;
					String updateRemark = null;
					JSONArray array = new JSONArray();
					array = jobj.getJSONArray("list");
					if (array.length() > 0) {
						// Only the first entry of the list is used.
						JSONObject g = array.getJSONObject(0);
						url = g.getString("url");
						updateRemark = g.getString("updateRemark");
						// A true isUpdate starts the download without asking; false shows the
						// notice so the user can choose.
						if (g.getBoolean("isUpdate")) {
							new Asyncloader(c).execute(name, url);
						} else {
							NoticeDialog(url, name, updateRemark);
						}
					} else {
						Isjump_Istoast();
					}
				} else {
					Isjump_Istoast();
				}
			} catch (JSONException e) {
				// A reply that is not the check's JSON ("!=200" after a network error or another
				// status) means the check failed.
				if (isjump) {
					jump_to(true, to);
				} else if (istoast) {
					Toast("检查更新失败");
				}
				e.printStackTrace();
			}
		}
	}

	private void Isjump_Istoast() {
		// Jumping takes precedence, so the "latest version" toast appears only when no jump is
		// requested.
		if (isjump) {
			jump_to(true, to);
		} else {
			if (istoast) {
				Toast("当前已是最新版");
			}
		}
	}

	private void Toast(String str) {
		Toast.makeText(c, str, Toast.LENGTH_SHORT).show();
	}

	private void jump_to(Boolean flag, Class to) {
		if (flag) {
			Intent i = new Intent(c, to);
			c.startActivity(i);
		}
	}

	private class Asyncloader extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Set by the dialog's cancel button on the UI thread and read by the copy loop in the
		 * background.
		 */
		private boolean interceptFlag = false;
		private ProgressBar mProgress;
		private Dialog downloadDialog;

		@Override
		protected Boolean doInBackground(String... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(arg0[1]);
			try {
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
				HttpResponse resp = httpClient.execute(httpPost);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					apkname = arg0[0];
					HttpEntity httpentity = resp.getEntity();
					// getContentLength gives -1 when the length is unknown, which the progress
					// check below skips.
					int lengths = (int) httpentity.getContentLength();
					InputStream in = httpentity.getContent();
					// The temporary suffix keeps a partial download off the final .apk path until
					// onPostExecute renames it.
					file = new File(Environment.getExternalStorageDirectory() + "/" + apkname + ".apk.io");
					if (file.exists()) {
						file.createNewFile();
					}
					OutputStream output = new FileOutputStream(file);
					byte buffer[] = new byte[4096];
					int len, current = 0;
					// The flag is checked after each read, so a cancel stops the copy at the next
					// 4096-byte chunk.
					while ((len = in.read(buffer)) > 0) {
						if (interceptFlag)
							break;
						output.write(buffer, 0, len);
						// Progress uses long arithmetic: 3,000,000 bytes of 12,000,000 gives
						// 300,000,000 / 12,000,000 = 25, and the int product would overflow beyond
						// about 21 MB.
						current += len;
						// 长度未知时不更新进度
						if (lengths > 0)
							publishProgress((int) (current * 100L / lengths));
					}
					output.flush();
					output.close();
					in.close();
				}
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// True only when the user pressed cancel.
			return interceptFlag;
		}

		/**
		 * The dialog is shown in the constructor, so the loader must be created on the UI thread;
		 * both callers create it there.
		 */
		public Asyncloader(Context c) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("\u8f6f\u4ef6\u7248\u672c\u66f4\u65b0");
			mProgress = new ProgressBar(c, null, android.R.attr.progressBarStyleHorizontal);
			// The bar is sized at a fixed 200 by 10 pixels, and with its maximum of 100 it takes
			// percentages.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(200, 10);
			mProgress.setLayoutParams(lp);
			mProgress.setMax(100);
			builder.setView(mProgress);
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					interceptFlag = true;
				}
			});
			downloadDialog = builder.create();
			downloadDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgress.setProgress(values[0]);
		}

		/*
		 * 结果false 成功 ，true下载终止
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				// An existing .apk is deleted first so that renameTo can take its name.
				File f2 = new File(Environment.getExternalStorageDirectory() + "/" + apkname + ".apk");
				if (f2.exists()) {
					f2.delete();
				}
				if (file != null)
					file.renameTo(f2);
				downloadDialog.cancel();
				// A file that fails the check is deleted and the flow goes on as if no update had
				// been offered.
				if (!isSignedAsInstalledApp(f2)) {
					f2.delete();
					jump_to(isjump, to);
					return;
				}
				Install(c, f2.getAbsolutePath());
			} else {
				jump_to(isjump, to);
			}
		}
	}

	private boolean isSignedAsInstalledApp(File apk) {
		PackageManager pm = c.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// getPackageArchiveInfo returns null for a file it cannot parse; a different package name
		// is also refused.
		if (archive == null || !c.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals requires the same signatures in the same order, and an archive with no
			// signatures is refused.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, self.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * "Update" starts the download with the same name and url; "Cancel" goes on to the target
	 * activity when isjump is set.
	 */
	private void NoticeDialog(final String url, final String name, final String updateRemark) {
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
			// The installer is reached through the package-archive MIME type; nothing happens when
			// the file is absent.
			intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			c.startActivity(intent);
		}
	}
}
