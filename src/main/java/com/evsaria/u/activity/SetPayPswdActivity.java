/*
 * Sets the user's payment password in two steps. One button asks the server for a verification
 * code. The confirm button sends that code together with MD5.getMD5 of the typed password. Both
 * requests report back through onRefresh: task 266 shows a toast that the code was sent, and task
 * 267 confirms success and closes the screen. An image click toggles the password field between
 * two input types.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.util.MD5;
import com.evsaria.u.util.sp.SPUserInfo;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetPayPswdActivity extends TitleActivity {

    /**
     * The afinal ViewInject annotation binds this view by id and routes its click to onFClick, as
     * with the other clickable fields.
     */
    @ViewInject(id = R.id.setpaypswd_btn_getauthcode, click = "onFClick")
    private Button btnGetAuthCode;

    @ViewInject(id = R.id.setpaypswd_btn_confirmset, click = "onFClick")
    private Button btnSet;

    @ViewInject(id = R.id.setpaypswd_img_showpaypswd, click = "onFClick")
    private ImageView imgShowPswd;

    @ViewInject(id = R.id.setpaypswd_edt_authcode)
    private EditText edtAuthCode;

    @ViewInject(id = R.id.setpaypswd_edt_paypswd)
    private EditText edtPayPswd;

    private SPUserInfo spUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the annotated views can be bound.
        setContentView(R.layout.activity_setpaypswd);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // spUserInfo supplies the user id for both requests.
        spUserInfo = new SPUserInfo(context);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleCenterTxt(getString(R.string.title_setpaypswd));
        showTitleIBtnLeft();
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
        case R.id.setpaypswd_btn_getauthcode: //获取验证码
            Requests.requestPayPswdGetAuthCode(context, refresh, spUserInfo.getUserId());
            break;
        case R.id.setpaypswd_img_showpaypswd:   //切换密码显示

            // Compares against the bare password variation. A match switches to text class plus
            // password variation; anything else, including the starting type, switches to the bare
            // variation.
            if (edtPayPswd.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                edtPayPswd.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Moves the cursor back to the end of the text after the input type changes.
                edtPayPswd.setSelection(edtPayPswd.getText().toString().length());
            } else {
                edtPayPswd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtPayPswd.setSelection(edtPayPswd.getText().toString().length());
            }
            break;

        case R.id.setpaypswd_btn_confirmset:    //确定设置

            String authCodeStr = edtAuthCode.getText().toString();
            String paypswdStr = edtPayPswd.getText().toString();

            // Both fields must be non-empty before a request is sent; each empty field gets its
            // own toast.
            if (TextUtils.isEmpty(authCodeStr)) {

                Toast.makeText(context, "验证码不能为空！", Toast.LENGTH_SHORT).show();
                break;
            }

            if (TextUtils.isEmpty(paypswdStr)) {

                Toast.makeText(context, "支付密码不能为空！", Toast.LENGTH_SHORT).show();
                break;
            }

            // MD5.getMD5 of the password is sent instead of the typed text.
            Requests.requestSetPayPswd(context, refresh, spUserInfo.getUserId(),
                    authCodeStr, MD5.getMD5(paypswdStr));

            break;
        }
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        // The base class handles the reply first; only tasks 266 and 267 get a toast here.
        super.onRefresh(taskId, params);

        switch (taskId) {

        case 266: {
            Toast.makeText(context, "已发送验证码至手机！", Toast.LENGTH_SHORT).show();
            break;
        }
        case 267: {
            Toast.makeText(context, "支付密码设置成功！", Toast.LENGTH_SHORT).show();
            finish();
            break;
        }
        }
    }
}
