/*
 * Lets a signed-in user change their password. Both entries must be at least six characters long;
 * then both are hashed with MD5 and sent through Requests together with the stored user id. The
 * reply comes back through onRefresh, where task 251 shows a success toast and closes the screen.
 * Tapping the eye image flips the new-password field between two input types.
 */
package com.evsaria.u.activity;

import android.os.Bundle;
import android.text.InputType;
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

public class ChangePswdActivity extends TitleActivity {

    /** 接收组件 */
    @ViewInject(id = R.id.changepswd_edt_oldpswd)
    private EditText edtOldPswd;
    @ViewInject(id = R.id.changepswd_edt_newpswd)
    private EditText edtNewPswd;
    @ViewInject(id = R.id.changepswd_img_shownewpswd, click = "onFClick")
    private ImageView imgShowNewPswd;
    @ViewInject(id = R.id.changepswd_btn_confirm, click = "onFClick")
    private Button btnConfirm;

    /**
     * Created in initData and read only when the confirm button sends the request, to supply the
     * user id.
     */
    private SPUserInfo shareUserInfoUtil;

    /** 初始化 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_changepswd);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        shareUserInfoUtil = new SPUserInfo(context);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleCenterTxt(getResources().getString(R.string.title_changepswd));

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
            case R.id.changepswd_img_shownewpswd:
                // Compares against the bare password-variation flag. When it matches, the field
                // gets the text class plus that variation. Any other type, including that combined
                // one, is set back to the bare flag, so successive taps alternate between the two
                // values.
                if (edtNewPswd.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    // 此处为隐藏密码
                    edtNewPswd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Puts the cursor after the last character again once the type has changed,
                    // e.g. at 8 for an 8-character entry.
                    edtNewPswd.setSelection(edtNewPswd.getText().toString()
                            .length());
                } else {
                    // 此处为显示密码
                    edtNewPswd
                            .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edtNewPswd.setSelection(edtNewPswd.getText().toString()
                            .length());
                }
                break;
            case R.id.changepswd_btn_confirm:
                String oldPswd = edtOldPswd.getText().toString();
                String newPswd = edtNewPswd.getText().toString();
                // Both fields are checked before any request, so an old password of 5 characters
                // stops here with a toast and nothing is sent.
                if (oldPswd.length() < 6 || newPswd.length() < 6) {
                    Toast.makeText(context, "密码位数不能小于6！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the MD5 hashes of the two entries are handed to Requests, along with the
                // user id read from SPUserInfo; the outcome is handled later in onRefresh.
                Requests.requestChangePswd(context, refresh,
                        shareUserInfoUtil.getUserId(), MD5.getMD5(oldPswd),
                        MD5.getMD5(newPswd));
                break;
        }
    }

    /** 网络请求回调 */
    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        switch (taskId) {
            // Only task 251 is handled here: it shows the success toast and closes the screen,
            // while other task ids get only the base handling already run above.
            case 251:
                Toast.makeText(context, "修改密码成功！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

}
