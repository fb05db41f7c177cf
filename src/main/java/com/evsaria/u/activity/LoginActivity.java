/*
 * Login screen that prefills the last stored account, sends the account and a hashed password
 * through Requests.requestLogin, and handles the server reply in onRefresh. A successful reply is
 * parsed into a User. Its id, account and token go into SPUserInfo, and its full JSON goes into
 * SPJson, before the screen closes. The register and find-password links both open
 * RegisterActivity, and only a boolean extra tells them apart.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.User;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.MD5;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPUserInfo;

import net.tsz.afinal.annotation.view.ViewInject;

/** 登录页 */
public class LoginActivity extends TitleActivity {

	@ViewInject(click = "onFClick", id = R.id.login_btn_login)
	private Button btnLogin;// 登录
	@ViewInject(click = "onFClick", id = R.id.login_txt_register)
	private TextView txtRegister;
	@ViewInject(click = "onFClick", id = R.id.login_txt_findpswd)
	private TextView txtFindPswd;
	
	@ViewInject(id = R.id.login_edt_account)
	private EditText edtAccount;
	@ViewInject(id = R.id.login_edt_pswd)
	private EditText edtPswd;

	private SPUserInfo shareUserInfoUtil;
	private SPJson shareJsonUtil;

	/**
	 * The layout is set before super.onCreate; initView below reads the injected edit texts, which
	 * come from this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		shareUserInfoUtil = new SPUserInfo(context);
		shareJsonUtil = new SPJson(context);
	}

	@Override
	protected void initView() {
		super.initView();
		showTitleIBtnLeft();
		
		// Only a non-empty saved account is prefilled, and focus then moves to the password field
		// so the user only has to type the password.
		if(!TextUtils.isEmpty(shareUserInfoUtil.getAccount())){
			edtAccount.setText(shareUserInfoUtil.getAccount());
			edtPswd.requestFocus();
		}
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
		case R.id.login_btn_login:// 登录
			// The typed password is passed through MD5.getMD5 first, and only that result goes
			// into the request; the reply comes back to onRefresh via refresh.
			Requests.requestLogin(context, refresh, edtAccount.getText().toString(), MD5.getMD5(edtPswd.getText().toString()));
			break;
		case R.id.login_txt_register:// 注册		
			Intent intentRegister = new Intent(context, RegisterActivity.class);
			startActivity(intentRegister);
			break;
		case R.id.login_txt_findpswd:// 找回密码
			Intent intentFindPwd = new Intent(context, RegisterActivity.class);
			// This opens the same screen as registration; this true flag is the only thing that
			// switches it to password recovery.
			intentFindPwd.putExtra("intentkey_boolean_isfindpswd", true);
			startActivity(intentFindPwd);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		ResponseJson responseJson = (ResponseJson) params[0];
		int code = responseJson.getCode();
		switch (taskId) {
		// Code 0 shows an error toast and keeps the screen open, code 1 is success, and any other
		// code is ignored.
		case 101:// 登录是否成功
			switch (code) {
			case 0:
				Toast.makeText(this, "用户名或者名字错误，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				User user = null;
				try {
					user = (User) JsonUtil.getEntityByJsonString(responseJson.getResult(), User.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				shareUserInfoUtil.setUserId(user.getMemberId());
				shareUserInfoUtil.setAccount(user.getAccount());
				shareUserInfoUtil.setToken(user.getToken());
				// The whole User is also kept as JSON under json_userinfo, alongside the separate
				// id, account and token values, before finish() closes the login screen.
				shareJsonUtil.setJsonString("json_userinfo", JsonUtil.getJsonStringByEntity(user));
				finish();
				break;
			}
			break;
		default:
			break;
		}
	}

}
