/*
 * Serves both account registration and password reset, chosen by a boolean intent extra. The user
 * first requests an SMS code for a phone number; the reply's member id is kept in authMemberId and
 * sent with the final request. checkInfoRegister validates the form in order and sends MD5 hashes
 * of the passwords. onRefresh handles every server reply by task id and closes the screen on
 * success.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.User;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.MD5;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends TitleActivity {

	// 传递的key
	public static final String INTENTKEY_BOOLEAN_ISFINDPSWD = "intentkey_boolean_isfindpswd";

	// UI组件
	@ViewInject(id = R.id.register_edt_account)
	private EditText edtAccount;
	@ViewInject(id = R.id.register_edt_phone)
	private EditText edtPhone;
	@ViewInject(id = R.id.register_edt_authcode)
	private EditText edtAuthCode;
	@ViewInject(id = R.id.register_edt_pswd)
	private EditText edtPswd;
	@ViewInject(id = R.id.register_edt_pswd2)
	private EditText edtPswd2;
	@ViewInject(id = R.id.register_edt_pay_pswd)
	private EditText edtPayPswd;
	@ViewInject(id = R.id.register_edt_pay_pswd2)
	private EditText edtPayPswd2;
	@ViewInject(id = R.id.pay_pswd_ll)
	private LinearLayout payPswdLl;
	@ViewInject(id = R.id.pay_pswd_ll2)
	private LinearLayout payPswdLl2;
	
	@ViewInject(id = R.id.register_btn_register, click = "onFClick")
	private Button btnRegister;
	@ViewInject(id = R.id.register_img_showpswd, click = "onFClick")
	private ImageView imgShowPswd;
	@ViewInject(id = R.id.register_img_showpswd2, click = "onFClick")
	private ImageView imgShowPswd2;
	@ViewInject(id = R.id.register_img_pay_showpswd, click = "onFClick")
	private ImageView imgShowPayPswd;
	@ViewInject(id = R.id.register_img_pay_showpswd2, click = "onFClick")
	private ImageView imgShowPayPswd2;
	
	
	@ViewInject(id = R.id.register_btn_getauthcode, click = "onFClick")
	private Button btnGetAuthCode;

	// 本地Model
	private int authMemberId = 0;
	/**
	 * The reset-mode flag is read once in initData; authMemberId above stays 0 until a code reply
	 * is parsed in onRefresh.
	 */
	private boolean isFindPswd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Same order as in QueueActivity: the layout is set before super.onCreate.
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		isFindPswd = getIntent().getBooleanExtra(INTENTKEY_BOOLEAN_ISFINDPSWD,
				isFindPswd);
	}

	@Override
	protected void initView() {
		super.initView();
		showTitleIBtnLeft();
		// Reset mode hides both pay-password rows, and checkInfoRegister skips them in that mode
		// too.
		if (isFindPswd) {
			setTitleCenterTxt(getResources().getString(R.string.title_findpswd));
			btnRegister.setText(getString(R.string.register_btn_findpswd));
			payPswdLl.setVisibility(View.GONE);
			payPswdLl2.setVisibility(View.GONE);
		} else {
			setTitleCenterTxt(getResources().getString(R.string.title_register));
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
		case R.id.register_btn_getauthcode:
			String phone = edtPhone.getText().toString();
			// Only the length is checked: a 10-character entry is refused, while any entry of 11
			// or more characters passes.
			if (phone.length() < 11) {
				Toast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			} else {
				if (isFindPswd) {
					// Reset mode requests a code with the phone alone; registration also sends
					// authMemberId, which is 0 before the first code reply.
					Requests.requestFindPswdAuthCode(context, refresh, phone);
				} else {
					Requests.requestRegisterAuthCode(context, refresh,
							phone, authMemberId);
				}

			}

			break;
		case R.id.register_img_showpswd:
			// The toggle tests for exact equality with TYPE_TEXT_VARIATION_PASSWORD (128). If
			// equal, it switches to 128 | TYPE_CLASS_TEXT (129); any other type, including 129,
			// switches back to 128, so repeated taps alternate between the two. The type set in
			// the layout decides which branch the first tap takes.
			if (edtPswd.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {// 设置密码不可见
				edtPswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				// The cursor is put back at the end of the text after the type change.
				edtPswd.setSelection(edtPswd.getText().toString().length());
			} else {
				edtPswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置密码可见
				edtPswd.setSelection(edtPswd.getText().toString().length());
			}
			break;
		case R.id.register_img_showpswd2:
			// Same toggle for the login password confirmation.
			if (edtPswd2.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {// 设置密码不可见
				edtPswd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				edtPswd2.setSelection(edtPswd2.getText().toString().length());
			} else {
				edtPswd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置密码可见
				edtPswd2.setSelection(edtPswd2.getText().toString().length());
			}
			break;
		case R.id.register_img_pay_showpswd:
			// Same toggle for the pay password, whose rows are shown only in registration mode.
			if (edtPayPswd.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {// 设置密码不可见
				edtPayPswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				edtPayPswd.setSelection(edtPayPswd.getText().toString().length());
			} else {
				edtPayPswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置密码可见
				edtPayPswd.setSelection(edtPayPswd.getText().toString().length());
			}
			break;
		case R.id.register_img_pay_showpswd2:
			// Same toggle for the pay password confirmation.
			if (edtPayPswd2.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {// 设置密码不可见
				edtPayPswd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
				edtPayPswd2.setSelection(edtPayPswd2.getText().toString().length());
			} else {
				edtPayPswd2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD); // 设置密码可见
				edtPayPswd2.setSelection(edtPayPswd2.getText().toString().length());
			}
			break;
		case R.id.register_btn_register:
			checkInfoRegister();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		ResponseJson responseJson = (ResponseJson) params[0];
		// The code is read for every task, but only tasks 111 and 113 branch on it.
		int code = responseJson.getCode();
		switch (taskId) {
		case 111:
		case 113:
			// For 111 and 113, a code of 0 shows the server message; any other code parses the
			// first User in the result and keeps its memberId for the next requests.
			if (code == 0) {
				Toast.makeText(this, responseJson.getMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				try {
					User user = JsonUtil.getListByJsonString(
							responseJson.getResult(), User.class).get(0);
					authMemberId = user.getMemberId();
				} catch (Exception e) {
					e.printStackTrace();
					// If the result cannot be parsed, no toast is shown and authMemberId keeps its
					// old value.
					return;
				}
				Toast.makeText(context, "已发送验证码至手机！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 112:
			// Tasks 112 and 114 show a success toast and close the screen without reading code.
			Toast.makeText(context, "注册成功！", Toast.LENGTH_LONG).show();
			finish();
			break;
		case 114:
			Toast.makeText(context, "重置密码成功！", Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}
	}

	/** 验证并注册 */
	private void checkInfoRegister() {
		// Checks run in order and stop at the first failure with a toast: phone length, a
		// non-empty code, then a login password of at least 6 characters that matches its
		// confirmation. In registration mode the pay password must pass the same two rules.
		String phone = edtPhone.getText().toString();
		if (phone.length() < 11) {
			Toast.makeText(context, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			return;
		}
		String authCode = edtAuthCode.getText().toString();
		if (authCode.length() < 1) {
			Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		String pswd = edtPswd.getText().toString();
		String pswd2 = edtPswd2.getText().toString();
		if (pswd.length() < 6) {
			Toast.makeText(context, "登录密码位数不能小于6！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pswd.equals(pswd2)) {
			Toast.makeText(context, "登录密码输入一致！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isFindPswd) {

			// Only MD5.getMD5 hashes of the passwords are passed to the request, not the typed
			// text.
			Requests.requestFindPswd(context, refresh, phone, authCode,
					MD5.getMD5(pswd), authMemberId);
		} else {
			String payPswd = edtPayPswd.getText().toString();
			String payPswd2 = edtPayPswd2.getText().toString();
			if (payPswd.length() < 6) {
				Toast.makeText(context, "支付密码位数不能小于6！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (!payPswd.equals(payPswd2)) {
				Toast.makeText(context, "支付密码输入一致！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The phone number is passed in two argument positions, and authMemberId comes from
			// the last parsed code reply.
			Requests.requestRegister(context, refresh, phone, authCode, phone,
					MD5.getMD5(pswd), MD5.getMD5(payPswd), authMemberId);
		}
	}

}
