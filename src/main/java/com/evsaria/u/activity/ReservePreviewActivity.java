/*
 * Shows a reservation that has been filled in but not yet sent, and submits it. The CommitInfo
 * arrives in the intent under INTENTKEY_RESERVEINFO, is read in initData and written to the labels
 * in initView, so it must be present before the views are filled. The commit button sends it with
 * Requests.requestCommitReserve, and reply 192 either shows the server's message or closes the
 * screen and broadcasts that the reservation flow has ended.
 */
package com.evsaria.u.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.CommitInfo;
import com.evsaria.u.model.ResponseJson;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * <p>Title:ReservePreviewActivity</p>
 * <p>Description: 预览预订单</p>
 */
public class ReservePreviewActivity extends TitleActivity {
    /**
     * Callers must put a CommitInfo under this key, because showViewContent uses it without a null
     * check.
     */
    public final static String INTENTKEY_RESERVEINFO = "intentKey_reserveInfo";//带过来的预览单数据的KEY

    @ViewInject(id = R.id.reservepreview_txt_storename)
    TextView txtStoreName;
    @ViewInject(id = R.id.reservepreview_txt_name)
    TextView txtName;
    @ViewInject(id = R.id.reservepreview_txt_phone)
    TextView txtPhone;
    @ViewInject(id = R.id.reservepreview_txt_arrivetime)
    TextView txtArriveTime;
    @ViewInject(id = R.id.reservepreview_txt_personcount)
    TextView txtPersonCount;
    @ViewInject(id = R.id.reservepreview_txt_remark)
    TextView txtRemark;
    @ViewInject(click = "onFClick", id = R.id.reservepreview_btn_commit)
    private Button btnCommit;//提交按钮

    private CommitInfo reserveInfo;//预览单信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reservepreview);
        super.onCreate(savedInstanceState);
    }

    /**
     * 数据初始化
     */
    @Override
    protected void initData() {
        super.initData();
        // Read here so that initView can display it straight away.
        reserveInfo = (CommitInfo) getIntent().getSerializableExtra(INTENTKEY_RESERVEINFO);
    }

    /**
     * 界面初始化
     */
    @Override
    protected void initView() {
        super.initView();
        showViewContent(reserveInfo);
        showTitleIBtnLeft();
    }

    /**
     * 回退键
     */
    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        ReservePreviewActivity.this.finish();
    }

    @Override
    public void onFClick(View v) {
        super.onFClick(v);
        switch (v.getId()) {
            case R.id.reservepreview_btn_commit://单击提交按钮
                // The reply returns through onRefresh with code 192.
                Requests.requestCommitReserve(context, refresh, 37, reserveInfo);
                break;
        }
    }

    @Override
    public void onRefresh(int cmd, Object... object) {
        super.onRefresh(cmd, object);
        switch (cmd) {
            case 192://提交预订的回调
                ResponseJson responseData = (ResponseJson) object[0];
                // A code of 0 shows the server's message and keeps the screen open so the user can
                // try again; any other code counts as success.
                if (responseData.getCode() == 0) {
                    Toast.makeText(this, responseData.getMsg(), Toast.LENGTH_SHORT).show();
                } else {//请求成功
                    Toast.makeText(context, getResources().getString(R.string.commitinfo_toast_ordersuccess), Toast.LENGTH_SHORT).show();
                    finish();

                    //发送广播，通知预订流程已完成
                    Intent intent = new Intent();
                    // Broadcast on the "ACTION_FINISHORDERREADY" action so that any receiver
                    // registered for it can react to the completed reservation.
                    intent.setAction("ACTION_FINISHORDERREADY");
                    sendBroadcast(intent);
                }
                break;
        }
    }

    /**
     * 数据填到控件上
     */
    private void showViewContent(CommitInfo commitInfo) {
        // Each label fills a string resource format with one field; the restaurant and the contact
        // must both be non-null.
        txtStoreName.setText(commitInfo.getRestaurant().getRestaurantName());
        txtName.setText(String.format(getResources().getString(R.string.reservepreview_fomart_name), commitInfo.getContact()
                .getName()));
        txtPhone.setText(String.format(getResources().getString(R.string.reservepreview_fomart_phone), commitInfo.getContact()
                .getPhone()));
        txtArriveTime.setText(String.format(getResources().getString(R.string.reservepreview_fomart_arrivetime),
                commitInfo.getArriveTime()));
        txtPersonCount.setText(String.format(getResources().getString(R.string.reservepreview_fomart_personcount),
                commitInfo.getPersonCount()));
        txtRemark.setText(String.format(getResources().getString(R.string.reservepreview_fomart_remark), commitInfo.getRemark()));
    }
}
