/*
 * Collects the details for a restaurant order and submits it: a table reservation, a takeout or
 * pickup order, or a queue entry, chosen by an operation type passed in the intent with the
 * restaurant, total price and ordered dishes. initData reads the intent and builds the desk-type
 * spinner, initView sets labels by type, and onCreate then asks for the default contact and the
 * takeout time setting. Server replies come back through onRefresh keyed by task id. They fill a
 * shared CommitInfo, the free desk count and the takeout setting, which the time dialogs and the
 * commit checks read later. Committing validates the fields for the type, and later replies open
 * payment dialogs and broadcast ACTION_FINISHORDERREADY.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.alipay.AliPay;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.CommitInfo;
import com.evsaria.u.model.Contact;
import com.evsaria.u.model.DeskType;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.FreeDesk;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.TakeOutSetting;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.TimeUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommitInfoActivity extends TitleActivity implements OperationType {
	@ViewInject(id = R.id.commitinfo_txt_name)
	private TextView txtName;
	@ViewInject(id = R.id.commitinfo_ll_personcount)
	private LinearLayout llPersonCount;
	@ViewInject(click = "onFClick", id = R.id.commitinfo_ll_contactinfo)
	private LinearLayout llContactInfo;
	@ViewInject(click = "onFClick", id = R.id.commitinfo_btn_commit)
	private Button btnCommit;
	@ViewInject(id = R.id.commitinfo_txt_phone)
	private TextView txtPhone;
	@ViewInject(id = R.id.commitinfo_txt_address)
	private TextView txtAddress;
	@ViewInject(id = R.id.commitinfo_edt_personcount)
	private EditText edtPersonCount;
	@ViewInject(id = R.id.commitinfo_txt_freecount)
	private TextView txtFreeCount;
	@ViewInject(id = R.id.commitinfo_ll_freecount)
	private LinearLayout llFreeCount;
	@ViewInject(id = R.id.commitinfo_edt_remark)
	private EditText edtRemark;
	@ViewInject(id = R.id.commitinfo_edt_time, click = "onFClick")
	private EditText edtTime;

	/**
	 * Behaviour by value: 1 shows desk types and commits a reservation, 3 shows a delivery or
	 * pickup time and commits a takeout order, 4 hides the time and remark. Every value but 3
	 * opens the free date and time picker.
	 */
	private int operationType = 0;// 操作类型
	/**
	 * Accumulates restaurant, contact, arrive time, remark, person count and desk type; the
	 * contact is set by the default-contact reply, the contact picker or showContactInfo, and the
	 * commit checks read it back.
	 */
	private CommitInfo commitInfo;
	private Restaurant restaurant;
	/**
	 * Stays 0 until a free-count reply sets it, and a 0 blocks a reservation in
	 * checkAndCommitReserve, so a reservation needs a time picked first.
	 */
	private int freeCount = 0;// 空闲餐桌数量
	/**
	 * Shared by both time dialogs, getCanChooseList and checkAndCommitOut; the dialogs always set
	 * it in yyyy/MM/dd form.
	 */
	private String pickDateStr = "";// 选中的日期
	/**
	 * A period "HH:mm-HH:mm" from the takeout setting, set when a row in the period list is
	 * tapped.
	 */
	private String pickTimeStr = "";// 选中的时间
	@ViewInject(id = R.id.reserve_desk_type)
	private Spinner reserveDeskTypeSpinner;
	@ViewInject(id = R.id.commitinfo_txt_arrivetime_tag)
	private TextView txtArriveTimeTag;
	@ViewInject(id = R.id.commitinfo_ll_arrivetime)
	private LinearLayout llArriveTime;
	/**
	 * 0 means no desk type chosen; checkAndCommitReserve accepts 0 only when a person count is
	 * given.
	 */
	private int deskTypeId = 0;
	/**
	 * Null until the takeout setting reply arrives; showOutTimeDialog does nothing while it is
	 * null.
	 */
	private TakeOutSetting outSetting;
	private SPUserInfo spUserInfo;
	private ListView timelistView;
	private TimeListAdapter timeListAdapter;
	@ViewInject(id = R.id.reserve_desk_type_l)
	private LinearLayout reserveDeskTypeL;

	private List<DeskType> deskTypes;

	private double totalPrice;

	private List<Dish> listDish;

	/**
	 * The same list instance is cleared and refilled by getCanChooseList, so an adapter holding it
	 * sees the new periods.
	 */
	private ArrayList<String> canChooseList;

	/**
	 * Set after an order reply with code 1; from then on the commit button opens HomeActivity
	 * instead of sending again.
	 */
	private boolean isJump;

	/**
	 * 传入总价
	 */
	public static final String INTENTKEY_DOUBLE_TOTALPRICE = "intentKey_double_totalPrice";
	/**
	 * 要传的餐厅
	 */
	public static final String INTENTKEY_RESTAURANT = "intentKey_restaurant";
	/**
	 * 传入操作类型
	 */
	public static final String INTENTKEY_INT_OPERATIONTYPE = "intentkey_int_operationtype";
	/**
	 * 传入已选的菜品
	 */
	public static final String INTENTKEY_LISTDISH_ORDERED = "intentKey_listDish_ordered";

	/**
	 * 选择联系人请求代码
	 */
	public static final int REQUESTCODE_SELECTECONTACT = 358;
	/**
	 * -1 highlights no row; TimeListAdapter.getView compares each position against it.
	 */
	private int selectedPosition = -1; // 记录选中行
	private AliPay aliPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_commitinfo);
		super.onCreate(savedInstanceState);
		// Both calls need spUserInfo and restaurant from initData; their replies arrive in
		// onRefresh, where the default contact fills the contact row and the takeout setting
		// becomes outSetting.
		Requests.requestDefaultContact(context, refresh,
				spUserInfo.getUserId());
		Requests.getTakeOutTime(context, refresh, restaurant.getRestaurantId());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current contact unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE_SELECTECONTACT) {

				// The picked contact is both shown and stored, so the commit checks see it.
				Contact contact = (Contact) data
						.getSerializableExtra("intentBackKey_contact_selected");
				showContactInfo(contact);
				commitInfo.setContact(contact);
			}
		}
	}

	@Override
	protected void initData() {
		super.initData();
		spUserInfo = new SPUserInfo(context);
		// A missing price reads as 0.
		totalPrice = getIntent().getDoubleExtra(INTENTKEY_DOUBLE_TOTALPRICE, 0);
		listDish = (List<Dish>) getIntent().getSerializableExtra(
				INTENTKEY_LISTDISH_ORDERED);
		commitInfo = new CommitInfo();
		// A missing type reads as 0, which matches no case in initView and commits nothing.
		operationType = getIntent().getIntExtra(INTENTKEY_INT_OPERATIONTYPE, 0);
		restaurant = (Restaurant) getIntent().getSerializableExtra(
				INTENTKEY_RESTAURANT);
		commitInfo.setRestaurant(restaurant);

		// The restaurant must be in the intent; a null here throws.
		deskTypes = restaurant.getDeskType();

		// Only reservations with at least one desk type get the spinner; otherwise deskTypeId
		// stays 0.
		if (operationType == 1 && deskTypes != null
				&& deskTypes.size() >= 1) {
			reserveDeskTypeL.setVisibility(View.VISIBLE);
			// Names are copied in list order, so a spinner position is also an index into
			// deskTypes, which itemSelected relies on.
			String[] reserveDeskStr = new String[deskTypes.size()];
			for (int i = 0; i < reserveDeskStr.length; i++) {
				reserveDeskStr[i] = deskTypes.get(i).getDeskTypeName();

			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					R.layout.my_spinner, reserveDeskStr);
			adapter.setDropDownViewResource(R.layout.order_list_type);
			reserveDeskTypeSpinner.setAdapter(adapter);
			reserveDeskTypeSpinner.setOnItemSelectedListener(itemSelected);
		} else {
			reserveDeskTypeL.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initView() {
		super.initView();

		setTitleCenterTxt(commitInfo.getRestaurant().getRestaurantName());
		showTitleIBtnLeft();
		// Type 1 keeps the layout defaults and only renames the button.
		switch (operationType) {

		case 3:
			llArriveTime.setVisibility(View.VISIBLE);
			txtArriveTimeTag.setText(getString(R.string.commitinfo_txt_deliverytime));
			llPersonCount.setVisibility(View.GONE);
			btnCommit.setText(getString(R.string.commitinfo_btn_commit));
			// Self-service takeout is a pickup on a fixed day and window, so the time field is
			// filled here and locked.
			if (restaurant.getIsSelfService().equals("1")) {
				txtArriveTimeTag.setText("取餐时间");
				// Days ahead: 1 normally, 3 on Friday and 2 on Saturday, so both land on Monday;
				// on Sunday the pickup date is Monday.
				int i = 1;
				Calendar cal = Calendar.getInstance();
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
					i = 2;
				}
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
					i = 3;
				}
				String timeStr = TimeUtil.getStringFormatByMill(System
						.currentTimeMillis() + i * 24 * 60 * 60 * 1000,
						"yyyy-MM-dd");
				edtTime.setText(timeStr + " 11:30:00" + " - 13:00:00");
				edtTime.setEnabled(false);
			}
			break;
		// Queue: no arrive time or remark; checkAndCommit has no case for 4, so the button sends
		// nothing.
		case 4:
			llArriveTime.setVisibility(View.GONE);
			btnCommit.setText(getResources().getString(
					R.string.commitinfo_btn_confirmqueue));
			edtRemark.setVisibility(View.GONE);
			break;

		case 1:
			btnCommit.setText(getString(R.string.commitinfo_btn_confirmreserve));
			break;

		default:
			break;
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
		case R.id.commitinfo_ll_contactinfo:
			// A self-service pickup has no contact to choose, so the row does nothing.
			if(restaurant.getIsSelfService().equals("1") && operationType == 3){
				break;
			}
			Intent intentC = new Intent(context, ContactListActivity.class);
			intentC.putExtra("intentKey_boolean_isSelect",
					true);
			startActivityForResult(intentC, REQUESTCODE_SELECTECONTACT);
			break;

		case R.id.commitinfo_btn_commit:
			// After a successful order the same button goes home instead of sending again.
			if (isJump) {
				Intent intent = new Intent(context, HomeActivity.class);
				startActivity(intent);
			} else {
				checkAndCommit();
			}

			break;

		case R.id.commitinfo_edt_time:
			// Takeout uses the setting-driven period list; every other type gets the free date and
			// time picker.
			if (operationType != 3) {
				showDialogTime();
			} else {
				showOutTimeDialog();
			}

			break;

		default:
			break;

		}
	}

	@Override
	public void onRefresh(int taskId, Object... param) {
		super.onRefresh(taskId, param);
		// Every reply carries a ResponseJson as its first parameter.
		ResponseJson responseJson = (ResponseJson) param[0];
		switch (taskId) {
		case 191:
			// For self-service takeout the reply is not read; showContactInfo builds the pickup
			// contact from the restaurant.
			if(restaurant.getIsSelfService().equals("1") && operationType == 3){
				showContactInfo(commitInfo.getContact());
			}else{
				try {
					// A contact already picked is kept; only an empty one is filled with the first
					// parsed contact. A parse error or empty list lands in the catch, which shows
					// the pick prompt and skips showContactInfo, so it never gets null.
					if (commitInfo.getContact() == null) {
						Contact contact = JsonUtil.getListByJsonString(
								responseJson.getResult(), Contact.class).get(0);
						commitInfo.setContact(contact);
					}
				} catch (Exception e) {
					txtName.setText(getString(R.string.commitinfo_txt_pickcontact));
					break;
				}
				showContactInfo(commitInfo.getContact());
			}
			
			break;
		case 192:
			// Success broadcasts ACTION_FINISHORDERREADY and ends the screen.
			Toast.makeText(context,
					getResources().getString(R.string.commitinfo_toast_ordersuccess),
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("ACTION_FINISHORDERREADY");
			sendBroadcast(intent);
			finish();
			break;
		case 193:
			// Code 1 means the order was placed; the screen stays open, asks for the order detail
			// and turns the button into a way home.
			if (responseJson.getCode() == 1) {
				ItemOrderODish orderODish = null;
				try {
					orderODish = (ItemOrderODish) JsonUtil
							.getEntityByJsonString(responseJson.getResult(),
									ItemOrderODish.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A parse failure skips the detail request but still marks the order done.
				if (orderODish != null)
					Requests.requestOrderDetail(context, this,
							spUserInfo.getUserId(),
							2,
							orderODish.getOrderCode());
				isJump = true;
				btnCommit.setText("返回主页");
				Intent intent1 = new Intent();
				intent1.setAction("ACTION_FINISHORDERREADY");
				sendBroadcast(intent1);
			}
			break;
		case 196:
			// Any reply shows the count; a failed or unparsable one shows 0 and so blocks a
			// reservation for that time.
			llFreeCount.setVisibility(View.VISIBLE);
			if (responseJson.getCode() != 1) {
				freeCount = 0;
				txtFreeCount.setText(String.valueOf(freeCount));
				break;
			}
			FreeDesk freeDesk;
			try {
				freeDesk = (FreeDesk) JsonUtil.getEntityByJsonString(
						responseJson.getResult(), FreeDesk.class);
				freeCount = freeDesk.getDeskCount();
			} catch (Exception e) {
				e.printStackTrace();
				freeCount = 0;
			}
			txtFreeCount.setText(String.valueOf(freeCount));
			break;
		case 263:
			// param[1] must be a HashMap holding money; the result is the pay order id passed to
			// the pay task.
			String payOrderCodeId = responseJson.getResult();
			String money = ((HashMap<String, Object>) param[1]).get("money")
					.toString();
			MyPayTask payTask = new MyPayTask((Activity)context);
			payTask.pay("商品", "买菜", money, payOrderCodeId);
			payTask.setPayMode(MyPayTask.PayMode.ORDER);
			payTask.setPayLisenter(new MyPayTask.PayLisenter() {
				
				@Override
				public void success() {
				}
				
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
			break;

		case 288:

			if (responseJson.getCode() == 1) {
				Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
				Intent intent2 = new Intent();
				intent2.setAction("ACTION_FINISHORDERREADY");
				sendBroadcast(intent2);

			} else {
				Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
			}
			break;
		case 1010:
			// Only a code 1 reply replaces outSetting; otherwise it keeps its previous value, null
			// on first load.
			if (responseJson.getCode() == 1) {
				outSetting = JsonUtil.getTakeOutSetting(responseJson
						.getResult());
			}
			break;
		case 303:
			List<ItemOrderODish> itemOrderODishs = null;
			try {
				itemOrderODishs = JsonUtil.getListByJsonString(
						responseJson.getResult(), ItemOrderODish.class);
				Log.d("ss", itemOrderODishs.get(0).getClearingMoney());
			} catch (Exception e1) {
				// A parse error or an empty list ends here.
				e1.printStackTrace();
				break;
			}
			// Only the first order in the list is used.
			final ItemOrderODish itemOrderODish = itemOrderODishs.get(0);

			// Restaurant values 0 or 2 let the user choose how to pay; any other value goes
			// straight to the confirm dialog.
			if (restaurant.getIsPayMoneyOutsale() == 0
					|| restaurant.getIsPayMoneyOutsale() == 2) {
				choosePayWay(itemOrderODish);
			} else {
				DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(
						context, new PayOrder(itemOrderODish.getFoodId(), 2,
								itemOrderODish.getOrderCode(),
								itemOrderODish.getTotalprice(),
								itemOrderODish.getGiftMoney(),
								itemOrderODish.getClearingMoney(),
								itemOrderODish.getMemberId(),
								itemOrderODish.getMoneyss(),
								itemOrderODish.getResmoney(), 1, 0,
								itemOrderODish.getIsSupportPay(),
								itemOrderODish.getPayMoney()), this, 3);
				dialogConfirmPay.show();
			}

			break;
		}
	}

	/**
	 * Online payment opens the confirm dialog only when the order's isSupportPay is 1 and
	 * outConfirm is 0; otherwise, and for cash on delivery, the dialog just closes. Touching
	 * outside does not dismiss it.
	 */
	private void choosePayWay(final ItemOrderODish orderODish) {
		new AlertDialog.Builder(this)
				.setTitle("请选择支付方式")
				.setPositiveButton("在线支付",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (orderODish != null
										&& orderODish.getIsSupportPay() == 1
										&& orderODish.getOutConfirm() == 0) {
									DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(
											context,
											new PayOrder(
													orderODish.getFoodId(),
													2,
													orderODish.getOrderCode(),
													orderODish.getTotalprice(),
													orderODish.getGiftMoney(),
													orderODish
															.getClearingMoney(),
													orderODish.getMemberId(),
													orderODish.getMoneyss(),
													orderODish.getResmoney(),
													1, 0,
													orderODish
															.getIsSupportPay(),
													orderODish.getPayMoney()),
											CommitInfoActivity.this, 3);
									dialogConfirmPay
											.setCanceledOnTouchOutside(false);
									dialogConfirmPay.show();
								}

							}
						})
				.setNegativeButton("货到付款",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (aliPay != null) {
			aliPay.unregisterReceiverInstallAlipay();
		}
	}

	/**
	 * 显示联系人信息
	 * 
	 * @param contact
	 */
	private void showContactInfo(Contact contact) {
		// For self-service takeout the argument is not read: the pickup address, the restaurant's
		// or a fixed fallback, replaces the stored contact, which checkAndCommitOut later reads.
		// Otherwise contact must be non-null.
		if (restaurant.getIsSelfService().equals("1") && operationType == 3) {
			txtName.setVisibility(View.GONE);
			txtPhone.setVisibility(View.GONE);
			String addressStr = restaurant.getTakeMealAddress();
			if(addressStr == null || addressStr.equals("")){
				addressStr = "示例大厦A座取餐点";
			}
			txtAddress.setText("取餐地址： " + addressStr);
			Contact con = new Contact();
			con.setAddress(addressStr);
			commitInfo.setContact(con);
		} else {
			txtName.setText(contact.getName());
			txtPhone.setText(contact.getPhone());
			txtAddress.setText(contact.getAddress());
		}
	}

	/**
	 * 根据不同的操作类型检查提交预约／外卖
	 */
	private void checkAndCommit() {
		// Only types 3 and 1 send anything.
		switch (operationType) {
		case 3:
			checkAndCommitOut();
			break;

		case 1:
			checkAndCommitReserve();
			break;

		default:
			break;
		}

	}

	/**
	 * 检查、提交预约
	 */
	private void checkAndCommitReserve() {
		int personCount = 0;
		// Empty or non-numeric text leaves personCount at 0; the return in finally stops the
		// commit when neither a count nor a desk type is set.
		try {
			personCount = Integer.parseInt(edtPersonCount.getText().toString());
		} catch (Exception e) {
			// 人数可不填，选择了餐桌类型即可
		} finally {
			if (deskTypeId == 0 && personCount == 0) {
				Toast.makeText(context, "请填写大于0的就餐人数,或选择餐桌类型！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		String remark = edtRemark.getText().toString();
		String arriveTime = edtTime.getText().toString();
		// Checks run in order time, free desks, contact; the first failure shows a toast and
		// nothing is sent.
		if (StringUtil.isNullOrEmpty(arriveTime)) {
			Toast.makeText(context, "请选择就餐时间！", Toast.LENGTH_SHORT).show();
		} else {
			// freeCount comes from the free-count reply for the picked time and stays 0 until
			// then.
			if (freeCount == 0) {
				Toast.makeText(context, "该时间已无空桌，请选择其他时间！", Toast.LENGTH_SHORT).show();
			} else {
				if (commitInfo.getContact() == null) {
					Toast.makeText(context, "请选择联系人！", Toast.LENGTH_SHORT).show();
				} else {
					commitInfo.setArriveTime(arriveTime);
					commitInfo.setPersonCount(personCount);
					commitInfo.setRemark(remark);
					commitInfo.setDeskTypeId(deskTypeId);
					Requests.requestCommitReserve(context, refresh,
							spUserInfo.getUserId(), commitInfo);
				}
			}
		}
	}

	/**
	 * 检查提交外卖
	 */
	private void checkAndCommitOut() {
		// end is only replaced for delivery; a self-service order sends the literal 12:00.
		String end = "12:00";
		// Self-service orders are always sent for the day edtTime shows, at 12:00:00. The stored
		// contact must be non-null, which showContactInfo ensures.
		if(restaurant.getIsSelfService().equals("1")){
			Contact contact = new Contact();
			contact.setName("");
			contact.setPhone("");
			contact.setAddress(commitInfo.getContact().getAddress());
			commitInfo.setContact(contact);
			String timeStr = TimeUtil.getStringFormatByMill(TimeUtil.getMillByString(
					edtTime.getText().toString(), "yyyy-MM-dd"), "yyyy/MM/dd");
			commitInfo.setArriveTime(timeStr + " 12:00:00");
		}else{
			String arriveTime = edtTime.getText().toString();
			if (StringUtil.isNullOrEmpty(arriveTime)) {
				Toast.makeText(context, "请选择送达时间！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// edtTime holds pickDateStr, a space and a period, e.g. "D 11:00-12:00" for date
				// D. time keeps the leading space, so splitting on '-' gives start " 11:00" and
				// end "12:00", and pickDateStr + start yields "D 11:00" for yyyy/MM/dd HH:mm.
				String time = arriveTime.substring(arriveTime.indexOf(" "),
						arriveTime.length());
				// The picker moves pickDateStr whenever its date changes, so the date shown is
				// read back here.
				pickDateStr = arriveTime.substring(0, arriveTime.indexOf(" "));
				Log.d(" str", time);
				String[] times = time.split("-");
				String start = times[0];
				end = times[1];
				Log.d("s sss ", pickDateStr + " " + start);
				// getAheadHours is scaled by 60*1000, so it counts minutes: with 30 the order must
				// be placed before the start minus 1,800,000 ms. The check repeats here because
				// time passes after picking.
				if (System.currentTimeMillis() >= TimeUtil
						.getMillByString(pickDateStr + start, "yyyy/MM/dd HH:mm")
						- outSetting.getAheadHours() * 60 * 1000) {
					Toast.makeText(context,
							"该订单需提前" + outSetting.getAheadHours() + "分钟下单",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (commitInfo.getContact() == null) {
						Toast.makeText(context, "请选择联系人！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// end gets the date and a space, e.g. "D 12:00", while the arrive time
						// needs no added space since start already begins with one.
						end = pickDateStr + " " + end;
						commitInfo.setArriveTime(pickDateStr + start);
					}
				}
			}
		}
			String remark = edtRemark.getText().toString();
			commitInfo.setRemark(remark);

			// Sends the intent's dishes and total with the start and end times; the reply comes
			// back to onRefresh.
			Requests.requestCommitOut(context, refresh,
					spUserInfo.getUserId(), commitInfo.getRestaurant()
							.getRestaurantId(), listDish,
					commitInfo.getArriveTime(), end, commitInfo.getContact(),
					totalPrice, commitInfo.getRemark());
	}

	/**
	 * 选时间
	 */
	private void showDialogTime() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_date_time, null);
		final Spinner spinner = (Spinner) view
				.findViewById(R.id.date_picker_spi);
		// Seven dates from today, each 24 hours apart, in yyyy/MM/dd.
		final String[] timeArray = new String[7];
		for (int i = 0; i < timeArray.length; i++) {
			timeArray[i] = TimeUtil.getStringFormatByMill(System
					.currentTimeMillis() + i * 24 * 60 * 60 * 1000,
					"yyyy/MM/dd");
		}

		ArrayAdapter adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_item, timeArray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The spinner, not the DatePicker, supplies the date; pickDateStr is what the
				// confirm button uses.
				pickDateStr = timeArray[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		builder.setView(view);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		// Starts at the current hour with minute 12.
		timePicker.setCurrentMinute(12);
		builder.setTitle("选取时间");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// Builds "date H:M:00" from the pickers; hour and minute are appended as plain
				// ints without zero padding.
				StringBuffer time = new StringBuffer();
				time.append(pickDateStr);
				time.append(" ");
				time.append(timePicker.getCurrentHour()).append(":")
						.append(timePicker.getCurrentMinute()).append(":00");
				// The pick must be in the future and inside the restaurant's open hours, read from
				// getOpenTime as start-end split at the first '-'.
				if(TimeUtil.getMillByString(time.toString()) > System.currentTimeMillis()){
					// 检测是否处于营业时间
					String openTimeStr = restaurant.getOpenTime();
					String startTime = openTimeStr.substring(0,
							openTimeStr.indexOf("-"));
					String endTime = openTimeStr.substring(
							openTimeStr.indexOf("-") + 1);
					long pickTimeLong = TimeUtil.getMillByString(time.toString());
					long startTimeLong;
					long endTimeLong;
					
					startTimeLong = TimeUtil.getMillByString(pickDateStr + " " + startTime + ":00");
					endTimeLong = TimeUtil.getMillByString(pickDateStr + " " + endTime + ":00");
					boolean isInTime = false;
					// An end earlier than the start means closing after midnight. E.g.
					// "18:00-02:00" counts a pick before 02:00 on the picked day as open, and
					// moves the end to 02:00 on the next day.
					if (startTimeLong > endTimeLong) {
						if (pickTimeLong < endTimeLong) {
							isInTime = true;
						}
						endTimeLong += 1000 * 60 * 60 * 24;
					}
					// Bounds are exclusive: a pick exactly at opening or closing is refused.
					if (!(pickTimeLong < endTimeLong && pickTimeLong > startTimeLong) && !isInTime) {
						Toast.makeText(context, "所选时间不在营业范围内...", Toast.LENGTH_SHORT).show();
					} else {
						// For non-takeout types the free count for this time is requested, and its
						// reply sets freeCount.
						edtTime.setText(time);
						if(operationType!=3){
							Requests.requestFreeCountInTime(context, refresh,
									commitInfo.getRestaurant().getRestaurantId(),
									time.toString());
						}
					}
				}else{
					Toast.makeText(context, "所选时间必须大于当前时间...", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 选择日期和时间的对话框
	 */
	@SuppressWarnings("unchecked")
	private void showOutTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_out_time, null);
		final Spinner spinner = (Spinner) view
				.findViewById(R.id.date_picker_spi);
		// Until the takeout setting reply sets outSetting, tapping the time field opens nothing.
		if (outSetting != null) {
			int backdays = outSetting.getBackdays();
			final ArrayList<String> supportDay = new ArrayList<String>();
			long longTime;
			// Days from today through backdays ahead, inclusive, keeping those whose weekday is in
			// getSupportWeeks; with backdays 2, three days are checked.
			for (int i = 0; i <= backdays; i++) {
				// 24L keeps the product in long; in int, i = 25 gives 2,160,000,000, past the int
				// maximum.
				longTime = System.currentTimeMillis() + i * 24L * 60 * 60 * 1000;
				// 先判断是否配送
				if (TimeUtil.dayOfWeekInSet(longTime,
						outSetting.getSupportWeeks())) {
					supportDay.add(TimeUtil.getStringFormatByMill(longTime,
							"yyyy/MM/dd"));
				}

			}
			ArrayAdapter adapter = new ArrayAdapter(this,
					android.R.layout.simple_spinner_item, supportDay);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(adapter);

			// 设置默认显示; with no delivery day in range no date is picked
			pickDateStr = supportDay.isEmpty() ? "" : supportDay.get(0);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View itemView,
						int position, long id) {
					// A new date changes which periods are still open, so the list is rebuilt for
					// it.
					pickDateStr = supportDay.get(position);
					canChooseList = getCanChooseList();
					timeListAdapter = new TimeListAdapter(CommitInfoActivity.this, canChooseList);
					timelistView.setAdapter(timeListAdapter);
				}

				public void onNothingSelected(AdapterView<?> parent) {
					pickDateStr = supportDay.get(0);
					Log.d("no thing", "no ");
				}
			});
			/*********** 时间 listview **********/
			canChooseList = getCanChooseList();
			timelistView = (ListView) view.findViewById(R.id.time_list);
			timeListAdapter = new TimeListAdapter(this, canChooseList);
			timelistView.setAdapter(timeListAdapter);
			timelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// Only the position and text are recorded. The highlight is redrawn by
					// TimeListAdapter from selectedPosition.
					selectedPosition = position;
					pickTimeStr = canChooseList.get(position);
					timeListAdapter.notifyDataSetChanged();
				}
			});
			/*********** 构造alert对话框 **********/
			builder.setView(view);
			builder.setTitle("选取时间");
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
							// Date and period must both be set, and the advance limit is checked
							// again since the dialog may stay open past it.
							if (StringUtil.isNullOrEmpty(pickDateStr)) {
								Toast.makeText(context, "请选择日期...", Toast.LENGTH_SHORT).show();
							} else {
								if (StringUtil.isNullOrEmpty(pickTimeStr)) {
									Toast.makeText(context, "请选择配送时间...", Toast.LENGTH_SHORT)
											.show();
								} else {
									/**
									 * 判断外卖时间
									 */
									String[] temp = pickTimeStr.split("-");
									String start = temp[0];// 开始时间
									if (System.currentTimeMillis() >= TimeUtil
											.getMillByString(pickDateStr + " "
													+ start, "yyyy/MM/dd HH:mm")
											- outSetting.getAheadHours()
											* 60
											* 1000) {
										Toast.makeText(
												context,
												"该订单需提前"
														+ outSetting
																.getAheadHours()
														+ "分钟下单", Toast.LENGTH_SHORT).show();
									} else {
										// This text is what checkAndCommitOut later splits apart.
										edtTime.setText(pickDateStr + " "
												+ pickTimeStr);
									}
								}
							}

						}
					});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * 获取可以的配送时间
	 * 
	 */
	private ArrayList<String> getCanChooseList() {
		// Keeps each period from getTimePeriod whose start on pickDateStr, less getAheadHours
		// minutes, is still ahead of now; with 30 and a period 11:00-12:00 it is kept only until
		// 10:30 that day.
		if (canChooseList == null) {
			canChooseList = new ArrayList<String>();
		}

		// The list is cleared rather than replaced so canChooseList and any adapter holding it
		// stay in step.
		canChooseList.clear();
		for (String str : outSetting.getTimePeriod()) {
			String[] temp = str.split("-");
			if (temp != null) {
				String startTime = temp[0];
				if (System.currentTimeMillis() < TimeUtil.getMillByString(pickDateStr
						+ " " + startTime, "yyyy/MM/dd HH:mm")
						- outSetting.getAheadHours() * 60 * 1000) {
					canChooseList.add(str);
					Log.d("date", pickDateStr + "  " + str);
				}
			}

		}
		return canChooseList;
	}

	/**
	 * Shows the period strings; as an inner class it reads the activity's selectedPosition to tint
	 * the chosen row.
	 */
	public class TimeListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> times;

		public TimeListAdapter(Context c, List<String> times) {
			inflater = LayoutInflater.from(c);
			this.times = times;
		}

		public int getCount() {
			return times.size();
		}

		public Object getItem(int position) {
			return times.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, and the item layout's root must be a TextView for the
			// casts below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_list_date, null);
			}
			((TextView) convertView).setText(times.get(position));

			// Each row's background is set either way, so a recycled row does not keep an old
			// highlight.
			if (selectedPosition == position) {
				((TextView) convertView).setBackgroundColor(getResources()
						.getColor(R.color.bg_title));
			} else {
				((TextView) convertView).setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}

	}

	AdapterView.OnItemSelectedListener itemSelected = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position indexes deskTypes because the spinner items were built from it in the same
			// order.
			deskTypeId = deskTypes.get(position).getDeskTypeId();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

}
