/*
 * Form for adding a new contact address or editing an existing one, chosen by an intent extra. In
 * edit mode, initData requests the stored contact and onRefresh fills the form from the reply; in
 * add mode, a blank ContactDetail is used. Province, city and area come from cascading pick
 * dialogs fed by the local area database, and the default flag toggles when its checkbox image is
 * tapped. Saving copies the form into contactDetail, validates it and sends an add or edit
 * request; a successful reply closes the screen.
 */
package com.evsaria.u.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.db.DBArea;
import com.evsaria.u.db.ItemArea;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.ContactDetail;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class AddContactActivity extends TitleActivity {
	@ViewInject(id = R.id.addcontact_edt_name)
	private EditText edtName;
	@ViewInject(id = R.id.addcontact_edt_phone)
	private EditText edtPhone;
	@ViewInject(id = R.id.addcontact_edt_addressstreet)
	private EditText edtAddressStreet;
	@ViewInject(id=R.id.addcontact_rgroup_sex)
	private RadioGroup rGroup;
	@ViewInject(id=R.id.addcontact_rbtn_man)
	private RadioButton rbtnMan;
	@ViewInject(id=R.id.addcontact_rbtn_woman)
	private RadioButton rbtnWoman;
	@ViewInject(click="onFClick",id=R.id.addcontact_btn_save)
	private Button btnSave;
	@ViewInject(click="onFClick",id=R.id.addcontact_ll_pickprovince)
	private LinearLayout llPickProvince;
	@ViewInject(click="onFClick",id=R.id.addcontact_ll_pickcity)
	private LinearLayout llPickCity;
	@ViewInject(click="onFClick",id=R.id.addcontact_ll_pickarea)
	private LinearLayout llPickArea;
	@ViewInject(click="onFClick",id=R.id.addcontact_img_isdefault)
	private ImageView imgDefault;
	@ViewInject(id=R.id.addcontact_txt_province)
	private TextView txtProvince;
	@ViewInject(id=R.id.addcontact_txt_city)
	private TextView txtCity;
	@ViewInject(id=R.id.addcontact_txt_area)
	private TextView txtArea;
	
	private SPUserInfo shareUserInfoUtil;
	private ItemArea itemProvince;
	private ItemArea itemCity;
	private ItemArea itemArea;
	
	private ContactDetail contactDetail;
	
	/**
	 * When true, the intent must also carry a ContactDetail under
	 * INTENTKEY_CONTACTDETAIL_CONTAINID, whose contact id is used to fetch the full record.
	 */
	public static final String INTENTKEY_BOOLEAN_ISEDIT = "intentkey_boolean_isedit";//判断页面是否是编辑联系人
	public static final String INTENTKEY_CONTACTDETAIL_CONTAINID = "intentkey_contactdetail_containid";
	
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addcontact);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		shareUserInfoUtil = new SPUserInfo(context);
		
		// The current value false is the default, so a missing extra means add mode.
		isEdit = getIntent().getBooleanExtra(INTENTKEY_BOOLEAN_ISEDIT, isEdit);
		
		if (isEdit) {
			contactDetail = (ContactDetail) getIntent().getSerializableExtra(INTENTKEY_CONTACTDETAIL_CONTAINID);
			Requests.requestContactDetail(context, refresh, new SPUserInfo(context).getUserId(), contactDetail.getContactId());
		}else{
			contactDetail = new ContactDetail();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		if(isEdit){
			setTitleCenterTxt(getResources().getString(R.string.title_editcontact));
		}else{
			setTitleCenterTxt(getResources().getString(R.string.title_addcontact));
			// Man is preselected for a new contact; in edit mode the choice comes from the loaded
			// record.
			rbtnMan.setChecked(true);
		}
		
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
		case R.id.addcontact_ll_pickprovince:
			showDialogChoiceArea(1, null);
			break;
		case R.id.addcontact_ll_pickcity:
			// Only the province dialog sets itemProvince, so the city list stays closed until a
			// province is picked in this session, even when editing a loaded contact. The area row
			// depends on itemCity in the same way.
			if(itemProvince!=null){
				showDialogChoiceArea(2, itemProvince.getPcode());
			}
			break;
		case R.id.addcontact_ll_pickarea:
			if(itemCity!=null){
				showDialogChoiceArea(3, itemCity.getPcode());
			}
			break;
		case R.id.addcontact_img_isdefault:
			if(contactDetail!=null){
				// Any value other than 1 counts as unchecked, so a tap from any other value sets
				// it to 1 and shows the checked icon.
				if(contactDetail.getIschecked()==1){
					contactDetail.setIschecked(0);
					imgDefault.setImageResource(R.drawable.checkbox_icon_unchecked);
				}else{
					contactDetail.setIschecked(1);
					imgDefault.setImageResource(R.drawable.checkbox_icon_checked);
				}
			}
			break;
		case R.id.addcontact_btn_save:
			// checkInfo both writes the form into contactDetail and validates it. In edit mode,
			// contactDetail is the object from the intent or, once the detail reply arrives, the
			// one parsed from that reply.
			if(checkInfo(contactDetail)){
				if(isEdit){
					Requests.requestEditContact(context, refresh, shareUserInfoUtil.getUserId(), contactDetail);
				}else{
					Requests.requestAddContact(context, refresh, shareUserInfoUtil.getUserId(), contactDetail);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// Every task's first parameter is taken as the ResponseJson before the task id is checked.
		ResponseJson responseJson = (ResponseJson)params[0];
		switch (taskId) {
		// 添加/编辑联系人
		case 221:
		// Both save replies end the same way, with a toast and the screen closing.
		case 222:
			Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// 联系人详情
		case 223:
			try {
				contactDetail = (ContactDetail)JsonUtil.getEntityByJsonString(responseJson.getResult(), ContactDetail.class);
			} catch (Exception e) {
				e.printStackTrace();
				// If parsing throws, the assignment never happens, so contactDetail keeps its
				// earlier value and the form is not filled.
				break;
			}
			showViewContect(contactDetail);
			break;
		default:
			break;
		}
	}
	
	private void showViewContect(ContactDetail contactDetail) {
		edtName.setText(contactDetail.getName());
		edtPhone.setText(contactDetail.getPhone());
		edtAddressStreet.setText(contactDetail.getAddress());
		// Sex 1 means man; any other value selects woman.
		if(contactDetail.getSex()==1){
			rbtnMan.setChecked(true);
		}else{
			rbtnWoman.setChecked(true);
		}
		
		txtProvince.setText(contactDetail.getProvince());
		txtCity.setText(contactDetail.getCity());
		txtArea.setText(contactDetail.getArea());
		imgDefault.setImageResource(contactDetail.getIschecked()==1?R.drawable.checkbox_icon_checked:R.drawable.checkbox_icon_unchecked);
	}

	private boolean checkInfo(ContactDetail contactDetail){
		contactDetail.setName(edtName.getText().toString());
		contactDetail.setPhone(edtPhone.getText().toString());
		// Sex is stored as 1 for man and 0 otherwise, including when no button is checked.
		contactDetail.setSex(rGroup.getCheckedRadioButtonId()==R.id.addcontact_rbtn_man?1:0);
		contactDetail.setProvince(txtProvince.getText().toString());
		contactDetail.setCity(txtCity.getText().toString());
		contactDetail.setArea(txtArea.getText().toString());
		contactDetail.setAddress(edtAddressStreet.getText().toString());
		boolean can =false;
		// Checks run in form order and stop at the first empty field. For example, with the name
		// filled and the phone empty, only the phone prompt shows and false is returned. The
		// fields are written into contactDetail even when a check fails.
		if(StringUtil.isNullOrEmpty(contactDetail.getName())){
			Toast.makeText(context, "请填写姓名！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullOrEmpty(contactDetail.getPhone())){
			Toast.makeText(context, "请填写手机号！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullOrEmpty(contactDetail.getProvince())){
			Toast.makeText(context, "请选择省！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullOrEmpty(contactDetail.getCity())){
			Toast.makeText(context, "请选择市！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullOrEmpty(contactDetail.getArea())){
			Toast.makeText(context, "请选择区/县！", Toast.LENGTH_SHORT).show();
		}else if(StringUtil.isNullOrEmpty(contactDetail.getAddress())){
			Toast.makeText(context, "请填写街道详细地址！", Toast.LENGTH_SHORT).show();
		}else{
			can = true;
		}
		return can;
	}
	
	/**
	 * 选择省市区
	 * 
	 * @param statusArea 1省2市3区
	 * @param pcode 上级id
	 */
	private void showDialogChoiceArea(final int statusArea,String pcode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择城市");
		// statusArea 1 lists provinces, 2 the cities under pcode and 3 the areas under pcode; any
		// other value gives an empty list.
		final List<ItemArea> listItems = new ArrayList<ItemArea>();

		DBArea dbArea = new DBArea(this);
		switch (statusArea) {
		case 1:
			listItems.addAll(dbArea.getArea1s());
			break;
		case 2:
			listItems.addAll(dbArea.getArea2s(pcode));
			break;
		case 3:
			listItems.addAll(dbArea.getArea3s(pcode));
			break;
		default:
			break;
		}
		
		String[] strItems = new String[listItems.size()];
		for (int i = 0; i < strItems.length; i++) {
			strItems[i] = listItems.get(i).getName();
		}
		// -1 leaves no row preselected. The index passed back as which matches listItems, because
		// strItems was built from it in the same order.
		builder.setSingleChoiceItems(strItems, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (statusArea == 1) {
							itemProvince = listItems.get(which);
							txtProvince.setText(itemProvince.getName());
							// A new province invalidates the chosen city and area; both are
							// cleared, and their labels' hints show the prompts.
							itemCity = null;
							itemArea = null;
							txtCity.setText("");
							txtArea.setText("");
						} else if (statusArea == 2) {
							itemCity = listItems.get(which);
							txtCity.setText(itemCity.getName());
							itemArea = null;
							txtArea.setText("");
						} else if (statusArea == 3) {
							itemArea = listItems.get(which);
							txtArea.setText(itemArea.getName());
						}
					}
				});
		// The positive button is labelled cancel and only closes the dialog, leaving earlier
		// choices unchanged.
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		// Tapping outside also closes the dialog without a choice.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}


}
