/*
 * Shows the signed-in user's profile from a cached JSON copy and lets the user rename, top up,
 * open the password screens or log out. initData loads the cached profile into user before
 * initView draws it. onFClick opens dialogs or screens, and server replies come back through
 * onRefresh keyed by task id. The user field, the "json_userinfo" entry in spJson and the text
 * views are kept in step: a fresh profile replaces both field and cache, a confirmed rename
 * updates both, and logout clears the cache along with the stored id and token.
 */
package com.evsaria.u.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.User;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoActivity extends TitleActivity {

    @ViewInject(id = R.id.userinfo_img_avatar)
    private ImageView  imgAvatar;
    @ViewInject(id = R.id.userinfo_txt_account)
    private TextView   txtAccount;
    @ViewInject(id = R.id.userinfo_txt_level)
    private TextView   txtLevel;
    @ViewInject(id = R.id.userinfo_txt_balance)
    private TextView   txtBalance;
    @ViewInject(click = "onFClick", id = R.id.userinfo_btn_topup)
    private Button     btnTop;

    @ViewInject(click = "onFClick", id = R.id.userinfo_rl_name)
    private RelativeLayout rlName;
    @ViewInject(id = R.id.userinfo_txt_name)
    private TextView       txtName;
    @ViewInject(id = R.id.userinfo_txt_phone)
    private TextView       txtPhone;
    @ViewInject(id = R.id.userinfo_txt_email)
    private TextView       txtEmail;

    @ViewInject(click = "onFClick", id = R.id.userinfo_rl_changepswd)
    private RelativeLayout rlChangePswd;
    @ViewInject(click = "onFClick", id = R.id.userinfo_rl_paypswd)
    private RelativeLayout rlPayPswd;

    @ViewInject(click = "onFClick", id = R.id.userinfo_btn_logout)
    private Button btnLogout;

    /**
     * Holds the stored user id and token; created in initData and read by onResume, the top-up
     * request and logout.
     */
    private SPUserInfo spUserInfo;
    private SPJson spJson;
    /**
     * Profile parsed from the cache or a server reply; it stays null when the cache is empty or
     * cannot be parsed, which the display, rename and top-up paths check for.
     */
    private User   user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before the base class's
        // onCreate runs.
        setContentView(R.layout.activity_userinfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logout stores id 0, so a non-positive id means nobody is signed in, and coming back to
        // this screen in that state closes it.
        if (spUserInfo.getUserId() <= 0) {
            finish();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        spUserInfo = new SPUserInfo(context);
        spJson = new SPJson(context);
        try {
            // A parse failure is only logged and leaves user null, so initView then draws nothing
            // from the profile.
            user = (User) JsonUtil.getEntityByJsonString(spJson.getJsonString("json_userinfo"), User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        showTitleIBtnLeft();

        if (user != null) {
            showViewContent(user);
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
            case R.id.userinfo_btn_topup:
                showDialogCTopUp();
                break;
            case R.id.userinfo_rl_name:
                // Without a loaded profile there is no name to change.
                if (user != null) {
                    showDialogChangeName();
                }
                break;
            case R.id.userinfo_rl_changepswd:
                Intent intentChangePswd = new Intent(context, ChangePswdActivity.class);
                startActivity(intentChangePswd);
                break;
            case R.id.userinfo_rl_paypswd:
                Intent intentPayPswd = new Intent(context, SetPayPswdActivity.class);
                startActivity(intentPayPswd);
                break;
            case R.id.userinfo_btn_logout:
                // Session state is cleared before the login screen starts, so anything reading the
                // id, token or cached profile sees the signed-out state; finish then drops this
                // screen from the back stack.
                spUserInfo.setUserId(0);
                spUserInfo.setToken(null);
                spJson.setJsonString("json_userinfo", null);

                Intent intentLogin = new Intent(context, LoginActivity.class);
                startActivity(intentLogin);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {
            // On a parse failure the break skips both display and caching, so the previously
            // cached profile stays as it was.
            case 231:
                try {
                    user = (User) JsonUtil.getEntityByJsonString(responseJson.getResult(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                showViewContent(user);

                // The raw result string is cached as received, the same form initData parses on
                // the next start.
                spJson.setJsonString("json_userinfo", responseJson.getResult());
                break;
            case 261:
                // The new name was already put in txtName when the rename was sent, so success
                // copies that text into user and rewrites the cache, while failure puts back the
                // old name or the placeholder. For example, renaming A to B shows B at once, and a
                // refused request shows A again.
                if (responseJson.getCode() > 0) {
                    user.setName(txtName.getText().toString());
                    spJson.setJsonString("json_userinfo", JsonUtil.getJsonStringByEntity(user));
                } else {
                    if (!TextUtils.isEmpty(user.getName())) {
                        txtName.setText(user.getName());
                    } else {
                        txtName.setText(getString(R.string.userinfo_txt_setname));
                    }
                }
                break;
            case 262:
                // A code of zero shows the failure toast; any other code treats the result as the
                // top-up id and starts a recharge payment for the amount stored under "money" in
                // the map passed as the second parameter.
                if (responseJson.getCode() == 0) {
                    Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
                } else {
                    String topUpId = responseJson.getResult();
                    String money = String.valueOf(((HashMap) params[1]).get("money"));
                    MyPayTask payTask = new MyPayTask(this);
                    payTask.setPayMode(MyPayTask.PayMode.RECHARGE);
                    payTask.pay("591充值", "591充值", money, topUpId);
                    payTask.setPayLisenter(new MyPayTask.PayLisenter() {
                        @Override
                        protected Object clone() throws CloneNotSupportedException {
                            return super.clone();
                        }

                        @Override
                        public void success() {
                            // After a successful payment the profile is requested again with the
                            // stored user id, through the same refresh callback.
                            Requests.requestUserInfo(context, refresh, spUserInfo.getUserId());
                            System.out.print(" id " + spUserInfo.getUserId());
                        }

                        // The other payment outcomes leave the screen unchanged.
                        @Override
                        public void processing() {

                        }

                        @Override
                        public void netIsWrong() {

                        }

                        @Override
                        public void fail() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });

                }
                break;

        }
    }

    /**
     * Fills the profile views from the given user and passes the stored image-on-mobile setting to
     * the avatar loader. An empty name shows the placeholder string, while an empty phone or email
     * leaves that view's current text untouched.
     */
    private void showViewContent(User user) {
        FinalBitmapM finalBitmapM = FinalBitmapM.createDefault(context);
        finalBitmapM.display(imgAvatar, user.getPic(), new SPSetting(context).isLoadImageInMobile());
        txtAccount.setText(user.getAccount());
        txtLevel.setText(user.getLevels());
        txtBalance.setText(user.getMoneys());
        if (!TextUtils.isEmpty(user.getName())) {
            txtName.setText(user.getName());
        } else {
            txtName.setText(getString(R.string.userinfo_txt_setname));
        }
        if (!StringUtil.isNullOrEmpty(user.getPhone())) {
            txtPhone.setText(user.getPhone());
        }
        if (!StringUtil.isNullOrEmpty(user.getEmail())) {
            txtEmail.setText(user.getEmail());
        }
    }

    /**
     * Asks for an amount in a number-only field and requests a top-up id for it. Empty or
     * unparsable input fails in Double.valueOf, shows a toast and returns without a request; the
     * dialog closes either way.
     */
    private void showDialogCTopUp() {
        final EditText edtMoney = new EditText(this);
        edtMoney.setHint("输入充值金额");
        edtMoney.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle("充值").setView(edtMoney).setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                double money = 0;
                try {
                    money = Double.valueOf(edtMoney.getText().toString());
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的金额格式！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The minimum arrives as text and is parsed on each click. With a minimum of 10,
                // entering 5 shows the toast and entering 10 sends the request. Without a loaded
                // profile the minimum is left to the server.
                if (user != null && money < Double.valueOf(user.getMininumPay())) {
                    Toast.makeText(context, "最少充值￥" + user.getMininumPay(), Toast.LENGTH_SHORT).show();
                } else {
                    Requests.requestGetTopUpId(context, refresh, spUserInfo.getUserId(), money);
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Opens a dialog prefilled with the current name, with the cursor at its end. An empty entry
     * only shows a toast; any other entry, spaces included, is sent and shown in txtName at once,
     * ahead of the reply that onRefresh uses to keep or undo it.
     */
    private void showDialogChangeName() {
        final EditText edtName = new EditText(this);
        if (user.getName() != null) {
            edtName.setText(user.getName());
        }
        edtName.setSelection(edtName.length());
        new AlertDialog.Builder(this).setTitle("修改姓名").setView(edtName).setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = edtName.getText().toString();
                if (name.length() == 0) {
                    Toast.makeText(context, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    Requests.requestChangeName(context, refresh, user.getMemberId(), name);
                    txtName.setText(name);
                }
            }
        }).setNegativeButton("取消", null).show();
    }
}
