/*
 * Shows the user's contacts, working either as a manager or as a picker. When started with
 * INTENTKEY_BOOLEAN_ISSELECT true, it returns the tapped Contact under
 * INTENTBACKKEY_CONTACT_SELECTED with RESULT_OK. The list is requested in onStart, so it reloads
 * each time the screen becomes visible, for example after returning from AddContactActivity. A
 * long press offers default toggling, editing and deleting; replies for tasks 202, 203 and 204
 * trigger a fresh list request, and task 201 replaces the list shared with the adapter. After
 * every reply the new-contact button is shown only when the list is empty.
 */
package com.evsaria.u.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListContactAdapter;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.Contact;
import com.evsaria.u.model.ContactDetail;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;

/**
 * 联系人列表选项页面
 * 
 */
public class ContactListActivity extends TitleActivity {

    /** 传递参数 */
    public static final String INTENTKEY_BOOLEAN_ISSELECT = "intentKey_boolean_isSelect";
    /**
     * Key of the Contact handed back to the caller in picker mode.
     */
    public static final String INTENTBACKKEY_CONTACT_SELECTED = "intentBackKey_contact_selected";

    /** 接收组件 */
    @ViewInject(id = R.id.contactlist_list, itemClick = "onFItemClick", itemLongClick = "onFItemLongClick")
    private ListView listViewContact;
    @ViewInject(id = R.id.contactlist_btn_new, click = "onFClick")
    private Button btnNew;

    /** 私有工具 */
    private SPUserInfo shareUserInfoUtil;

    private ListContactAdapter contactAdapter;
    private List<Contact> listContacts;

    /** 私有变量 */
    private boolean isChoice = false;

    /************************************************ 初始化 ***************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contactlist);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so changes made in AddContactActivity show up
        // when this screen comes back.
        Requests.requestListContact(context, refresh,
                shareUserInfoUtil.getUserId());
    }

    @Override
    protected void initData() {
        super.initData();

        shareUserInfoUtil = new SPUserInfo(context);

        isChoice = getIntent().getBooleanExtra(INTENTKEY_BOOLEAN_ISSELECT,
                false);

        listContacts = new ArrayList<Contact>();
        contactAdapter = new ListContactAdapter(context, listContacts);
    }

    @Override
    protected void initView() {
        super.initView();

        showTitleIBtnLeft();
        // One right icon is added, and its index 0 is the one onClickRightIBtn checks.
        showTitleImgRights(new int[] { R.drawable.title_icon_add });

        listViewContact.setAdapter(contactAdapter);
    }

    @Override
    public void onClickLeftIBtn() {
        super.onClickLeftIBtn();
        finish();
    }

    @Override
    public void onClickRightIBtn(int ibtnIndex, View v) {
        super.onClickRightIBtn(ibtnIndex, v);
        // The title's add icon and the empty-state button both open AddContactActivity with no
        // extras.
        if (ibtnIndex == 0) {
            Intent intentAddContact = new Intent(context,
                    AddContactActivity.class);
            startActivity(intentAddContact);
        }
    }

    @Override
    public void onFClick(View v) {
        super.onFClick(v);
        switch (v.getId()) {

            case R.id.contactlist_btn_new:
                Intent intentAddContact = new Intent(context,
                        AddContactActivity.class);
                startActivity(intentAddContact);
                break;
        }
    }

    @Override
    public void onFItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onFItemClick(parent, view, position, id);
        if (parent.getId() == R.id.contactlist_list) {
            // Positions map straight onto listContacts, with no header offset.
            Contact contact = listContacts.get(position);
            if (isChoice) {
                // 是选取用户参数
                Intent intentBack = new Intent();
                intentBack.putExtra(INTENTBACKKEY_CONTACT_SELECTED, contact);
                setResult(RESULT_OK, intentBack);
                finish();
            } else {
                // 转到编辑账户信息界面
                Intent intentEdit = new Intent(context,
                        AddContactActivity.class);
                // Edit mode passes only the contact id, wrapped in a ContactDetail.
                intentEdit.putExtra("intentkey_boolean_isedit",
                        true);
                intentEdit.putExtra(
                        "intentkey_contactdetail_containid",
                        new ContactDetail(contact.getContactId()));
                startActivity(intentEdit);
            }
        }
    }

    /**
     * 长按出现对话框
     */
    @Override
    public boolean onFItemLongClick(AdapterView<?> parent, View v,
            int position, long id) {
        if (parent.getId() == R.id.contactlist_list) {
            // Declared final so the dialog listener can still use the pressed contact after this
            // method returns.
            final Contact contact = listContacts.get(position);
            // The menu items come from one of two arrays, depending on whether the contact is the
            // default (ischecked 1). For either array, the switch below treats item 0 as the
            // default toggle, 1 as edit and 2 as delete.
            int itemsId = R.array.contact_operation_notdefault;
            if (contact.getIschecked() == 1) {
                itemsId = R.array.contact_operation_default;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(contact.getName());
            builder.setItems(itemsId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:

                            // The current flag picks the request: a default contact (1) has its
                            // default cancelled, and any other contact is made the default.
                            if (contact.getIschecked() == 1) {
                                Requests.requestCancelContactDefault(context,
                                        refresh, shareUserInfoUtil.getUserId(),
                                        contact.getContactId());
                            } else {
                                Requests.requestSetContactDefault(context,
                                        refresh, shareUserInfoUtil.getUserId(),
                                        contact.getContactId());
                            }
                            break;
                        case 1:
                            // 转到编辑账户信息界面
                            Intent intentEdit = new Intent(context,
                                    AddContactActivity.class);
                            intentEdit
                                    .putExtra(
                                            "intentkey_boolean_isedit",
                                            true);
                            intentEdit
                                    .putExtra(
                                            "intentkey_contactdetail_containid",
                                            new ContactDetail(contact
                                                    .getContactId()));
                            startActivity(intentEdit);
                            break;
                        case 2:
                            Requests.requestDeleteContact(context, refresh,
                                    shareUserInfoUtil.getUserId(),
                                    contact.getContactId());
                            break;
                    }
                }
            });
            builder.create().show();
        }
        // Returns true for every long press, so the press counts as handled.
        return true;
    }

    /** 网络请求回调 */
    @Override
    public void onRefresh(int taskId, Object... params) {
        super.onRefresh(taskId, params);
        ResponseJson responseJson = (ResponseJson) params[0];
        switch (taskId) {
            case 201:
                List<Contact> listTempContact = new ArrayList<Contact>();
                try {
                    listTempContact = JsonUtil
                            .getListByJsonString(responseJson.getResult(),
                                    Contact.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each list reply replaces the whole list; if parsing fails, the empty
                // listTempContact leaves no contacts on screen and the new-contact button shown.
                listContacts.clear();
                listContacts.addAll(listTempContact);
                contactAdapter.notifyDataSetChanged();
                break;
            case 202:
            case 203:
            case 204:
                // After any of these tasks the list is fetched again rather than edited locally,
                // so the screen shows the server's state.
                Requests.requestListContact(context, refresh,
                        shareUserInfoUtil.getUserId());
                break;
        }
        // Runs after every reply, whatever its task id.
        if (ListUtil.isNullOrEmpty(listContacts)) {
            btnNew.setVisibility(View.VISIBLE);
        } else {
            btnNew.setVisibility(View.GONE);
        }
    }

}
