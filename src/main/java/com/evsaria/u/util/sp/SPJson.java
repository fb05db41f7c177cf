/*
 * Stores and reads raw JSON strings in the "SHARE_JSON" preferences file through SharePrefHelper,
 * under the three key constants declared here.
 */
package com.evsaria.u.util.sp;

import android.content.Context;

public class SPJson {

	private final String SHARE_NAME = "SHARE_JSON";

	private SharePrefHelper shareHelper;

	public SPJson(Context context) {
		shareHelper = new SharePrefHelper(context, SHARE_NAME);
	}

	public static final String KEY_JSON_USERINFO = "json_userinfo";// 用户登录的jsonUserInfo
	public static final String kEY_JSON_LISTTASTES = "json_listTastes";// 口味jsonTaste
	public static final String kEY_JSON_LISTAREAS = "json_listAreas";// 取卡地区jsonArea

	/**
	 * No parsing happens here; for a key never written the result is whatever
	 * SharePrefHelper.getSharePre returns.
	 */
	public String getJsonString(String key) {
		return shareHelper.getSharePre(key);
	}

	public void setJsonString(String key, String content) {
		shareHelper.setSharePre(key, content);
	}

}
