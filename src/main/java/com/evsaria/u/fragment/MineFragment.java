/*
 * Shows the personal-center screen, with the account, balance, points and level, or a login entry
 * when no user is logged in. A cached user JSON string read through SPJson fills the fields on
 * start and on every resume. When a stored user id is above zero, a network request runs, and
 * onRefresh parses the reply, redraws the fields and overwrites the cache. Clicks on the bound
 * views reach onFClick, which opens the matching activity and sends most entries through
 * checkToLogin first.
 */
package com.evsaria.u.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.activity.CollectListActivity;
import com.evsaria.u.activity.ContactListActivity;
import com.evsaria.u.activity.LoginActivity;
import com.evsaria.u.activity.MenuListActivity;
import com.evsaria.u.activity.MyCreditRecordActivity;
import com.evsaria.u.activity.OrderListActivity;
import com.evsaria.u.activity.PlatformUseRecordActivity;
import com.evsaria.u.activity.SettingActivity;
import com.evsaria.u.activity.UserInfoActivity;
import com.evsaria.u.logic.BaseFragment;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.User;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPJson;
import com.evsaria.u.util.sp.SPUserInfo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 个人中心
 */
public class MineFragment extends BaseFragment {


    /**
     * Each ViewInject binds the field to the view with that id; where click is set, the view's
     * clicks are routed to onFClick.
     */
    @ViewInject(id = R.id.framine_rl_login)
    private RelativeLayout rlLogin;// 登录布局
    @ViewInject(id = R.id.framine_btn_login, click = "onFClick")
    private Button btnLogin;// 登录按钮
    @ViewInject(id = R.id.framine_title_ibtn_set, click = "onFClick")
    private ImageView imgSetting;// 设置

    @ViewInject(id = R.id.framine_rl_orders, click = "onFClick")
    private RelativeLayout rlOrder;// 团购订单
    @ViewInject(id = R.id.framine_rl_stores, click = "onFClick")
    private RelativeLayout rlStores;// 店铺收藏
    @ViewInject(id = R.id.framine_rl_menus, click = "onFClick")
    private RelativeLayout rlMenus;// 菜品收藏
    @ViewInject(id = R.id.framine_rl_msgs, click = "onFClick")
    private RelativeLayout rlMsgs;// 消息通知

    @ViewInject(id = R.id.framine_rl_userinfo, click = "onFClick")
    private RelativeLayout rlUserInfo;// 个人资料
    @ViewInject(id = R.id.framine_txt_account)
    private TextView txtAccount;// 用户账号
    @ViewInject(id = R.id.framine_txt_balance)
    private TextView txtBalance;// 余额
    @ViewInject(id = R.id.framine_txt_integral)
    private TextView txtIntegral;// 积分
    @ViewInject(id = R.id.framine_txt_level)
    private TextView txtLevel;// 等级
    @ViewInject(id = R.id.framine_rl_consume_order, click = "onFClick")
    private RelativeLayout rlConsumeOrder;// 消费记录
    @ViewInject(id = R.id.framine_rl_credit, click = "onFClick")
    private RelativeLayout rlCredit;// 积分明细
    @ViewInject(id = R.id.framine_rl_contacts, click = "onFClick")
    private RelativeLayout rlContacts;// 联系方式

    /**
     * Only assigned in initData; a stored user id above zero is what this class treats as logged
     * in.
     */
    private SPUserInfo shareUserInfoUtil;
    /**
     * Reads and writes the "json_userinfo" string that initData, checkShow and onRefresh share as
     * the user cache.
     */
    private SPJson shareJsonUtil;
    /**
     * Last parsed user; a failed parse leaves the previous value in place, so it can be stale or
     * null.
     */
    private User user;

    /*
     * (non-Javadoc)
	 * 
	 * @see
	 * com.evsaria.u.logic.BaseFragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is set before super.onCreateView, which receives the inflater and returns the
        // view used here.
        setContentView(R.layout.fragment_mine);
        // shareUserInfoUtil is only created in initData, so the login check below relies on
        // initData having run inside this super call.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // 已登录时获取用户信息数据
        if (shareUserInfoUtil.getUserId() > 0) {
            // 请求网络数据
            Requests.requestUserInfo(fActivity, refresh, shareUserInfoUtil.getUserId());
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cache on every resume, so changes saved while another activity was in front
        // are shown.
        checkShow();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evsaria.u.logic.BaseFragment#onFraResume()
     */
    @Override
    public void onFraResume() {
        super.onFraResume();
        // Same refresh as onResume, for when the base class reports this fragment as resumed.
        checkShow();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.evsaria.u.logic.BaseFragment#initData()
     */
    @Override
    protected void initData() {
        super.initData();
        // 初始化本地用户信息存储数据
        shareUserInfoUtil = new SPUserInfo(fActivity);
        shareJsonUtil = new SPJson(fActivity);
        // A missing or malformed cache string is only logged, and user stays as it was, possibly
        // null.
        try {
            String jsonUserInfo = shareJsonUtil.getJsonString("json_userinfo");
            user = (User) JsonUtil.getEntityByJsonString(jsonUserInfo, User.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see com.evsaria.u.logic.BaseFragment#initView()
     */
    @Override
    protected void initView() {
        super.initView();
        // Guards the first draw because showViewContent dereferences user without a null check.
        if (user != null) {
            // 显示界面内容
            showViewContent(user);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.evsaria.u.logic.BaseFragment#onFClick(android.view.View)
     */
    @Override
    public void onFClick(View v) {
        super.onFClick(v);
        // One shared Intent is retargeted per case, and only cases that call startActivity launch
        // anything.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.framine_title_ibtn_set:// 设置
                intent.setClass(fActivity, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.framine_rl_userinfo:// 进入用户信息界面
                intent.setClass(fActivity, UserInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.framine_btn_login:// 跳转到登录界面
                intent.setClass(fActivity, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.framine_rl_orders:// 订单
                // checkToLogin opens LoginActivity itself when logged out, so a false result just
                // skips the target screen.
                if (checkToLogin()) {
                    intent.setClass(fActivity, OrderListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.framine_rl_stores:// 店铺收藏
                if (checkToLogin()) {
                    intent.setClass(fActivity, CollectListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.framine_rl_menus:// 菜品收藏
                if (checkToLogin()) {
                    intent.setClass(fActivity, MenuListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.framine_rl_msgs:// 消息
                if (checkToLogin()) {
                    intent.setClass(fActivity, OrderListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.framine_rl_credit:
                if (checkToLogin()) {
                    Intent intentCredit = new Intent(fActivity, MyCreditRecordActivity.class);
                    startActivity(intentCredit);
                }
                break;
            case R.id.framine_rl_consume_order:
                if (checkToLogin()) {
                    Intent intentConsumeOrder = new Intent(fActivity, PlatformUseRecordActivity.class);
                    startActivity(intentConsumeOrder);
                }
                break;
            case R.id.framine_rl_contacts:
                if (checkToLogin()) {
                    Intent intentContact = new Intent(fActivity, ContactListActivity.class);
                    startActivity(intentContact);
                }
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.evsaria.u.logic.BaseFragment#onRefresh(int, java.lang.Object[])
     */
    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        // Cast before the switch, so every task reported here must pass a ResponseJson as its
        // first parameter.
        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {
            // Task id 231 is the only one handled; any other id falls through and does nothing.
            case 231:
                try {
                    user = (User) JsonUtil.getEntityByJsonString(responseJson.getResult(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a parse failure, break skips both the redraw and the cache write, so the
                    // stored JSON is kept.
                    break;
                }
                // 赋予界面内容
                showViewContent(user);
                // 本地存储新数据
                shareJsonUtil.setJsonString("json_userinfo", responseJson.getResult());
                break;
        }
    }

    /**
     * 显示界面内容
     * @param user
     */
    private void showViewContent(User user) {
        // Each amount is placed into a format string resource; for example, a format of "%s" with
        // moneys 12.5 would show "12.5".
        txtAccount.setText(user.getAccount());
        txtBalance.setText(String.format(fActivity.getResources().getString(R.string.framine_fomart_balance),
                user.getMoneys()));
        txtIntegral.setText(String.format(fActivity.getResources().getString(R.string.framine_fomart_integral),
                user.getIntegral()));
        txtLevel.setText(String.format(fActivity.getResources().getString(R.string.framine_fomart_level),
                user.getLevels()));
    }


    /**
     * 检查是否登录，未登录时跳转到登录界面
     * @return 是否已登录
     */
    private boolean checkToLogin() {
        // Returns true unless the stored user id is zero or negative; in that case it also starts
        // LoginActivity as a side effect.
        boolean isLogin = true;
        if (shareUserInfoUtil.getUserId() <= 0) {
            Intent intentLogin = new Intent(fActivity, LoginActivity.class);
            startActivity(intentLogin);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 根据登录状态显示用户信息或登录入口
     */
    private void checkShow() {
        // When logged in, the cache is re-parsed and the fields redrawn, then the login layout is
        // hidden; when logged out, only the layout is shown and the text fields keep their old
        // values.
        if (shareUserInfoUtil.getUserId() > 0) {
            try {
                String jsonUserInfo = shareJsonUtil.getJsonString("json_userinfo");
                user = (User) JsonUtil.getEntityByJsonString(jsonUserInfo, User.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the cache cannot be parsed, user may still hold an earlier value, and that value
            // is what gets drawn.
            if (user != null) {
                // 显示界面内容
                showViewContent(user);
            }
            rlLogin.setVisibility(View.GONE);
        } else {
            rlLogin.setVisibility(View.VISIBLE);
        }
    }

}
