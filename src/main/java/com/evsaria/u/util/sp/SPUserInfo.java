/*
 * Persists the signed-in user's account, numeric id and token in the "Share_UserInfo" preferences
 * file through SharePrefHelper.
 */
package com.evsaria.u.util.sp;

import android.content.Context;

public class SPUserInfo {
	
	private final String SHARE_NAME = "Share_UserInfo";

	private SharePrefHelper shareHelper;
	
	public SPUserInfo(Context context) {
		shareHelper = new SharePrefHelper(context, SHARE_NAME);
	}
	
	private final String KEY_ACCOUNT = "account";
	private final String KEY_USERID = "userId";
	private final String KEY_TOKEN = "token"; 
	
	/**
	 * 判断当前是否登录，userId>0是否
	 * @return
	 */
	public boolean isLogined() {
		// Login is judged only by the stored id: an id of 0 or below, including whatever
		// getSharePreInt returns for a missing key, counts as not logged in.
		return getUserId() > 0;
	}
	
	public String getAccount() {
		return shareHelper.getSharePre(KEY_ACCOUNT);
	}
	
	public void setAccount(String userName) {
		shareHelper.setSharePre(KEY_ACCOUNT, userName);
	}
	
	public int getUserId() {
		return shareHelper.getSharePreInt(KEY_USERID);
	}
	
	public void setUserId(int userId) {
		shareHelper.setSharePre(KEY_USERID, userId);
	}

	public String getToken() {
		return shareHelper.getSharePre(KEY_TOKEN);
	}
	
	public void setToken(String token) {
		shareHelper.setSharePre(KEY_TOKEN, token);
	}

}
