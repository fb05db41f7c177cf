/*
 * Android screen that lists the dishes picked on the previous screen with their total price, and
 * on confirm either forwards them to CommitInfoActivity, adds them to an existing order, or
 * commits a new order for a desk, first scanning a desk code if none is known. Server replies come
 * back through onRefresh and are dispatched by task id, often chaining a further request, such as
 * an occupancy re-check, an order-detail fetch that opens a pay dialog, or an online payment. The
 * fields deskId, orderCode, payWay and orderOperationType carry state between the click handlers,
 * dialogs and these callbacks. A successful order or payment broadcasts ACTION_FINISHORDERREADY,
 * which this screen's own receiver also hears, so it closes along with any other screen listening
 * for that action.
 */
package com.evsaria.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.adapter.ListDishAdapter2;
import com.evsaria.u.i.OperationType;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.logic.TitleActivity;
import com.evsaria.u.model.Dish;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.model.Restaurant;
import com.evsaria.u.model.successfulOrder;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点菜之后,确认动作
 *
 */
public class ODishConfirmActivity extends TitleActivity implements OperationType {


	/**
	 * The annotation routes clicks to onFClick; the button text switches between the scan prompt
	 * and the send-order label depending on whether a desk is known.
	 */
	@ViewInject(click = "onFClick", id = R.id.odishconfirm_btn_confirm)
	private Button btnConfirm;

	// 所点菜品集合
	public final static String INTENTKEY_LISTDISH_ORDERED = "intentKey_listDish_ordered";

	// 操作类型
	public final static String INTENTKEY_INT_OPERATIONTYPE = "intentkey_int_operationtype";
	// 总价格
	public final static String INTENTKEY_DOUBLE_TOTALPRICE = "intentKey_double_totalPrice";
	// INTENTKEY_RESTAURANT 的Key
	public final static String INTENTKEY_RESTAURANT = "intentKey_restaurant";
	// 桌号ID 的Key
	public final static String INTENTKEY_INT_PRESETDESKID = "intentkey_int_presetdeskid";
	// 桌号名字 的Key
	public final static String INTENTKEY_INT_PRESETDESKNAME = "intentkey_int_presetdeskname";
	// 订单编号ID(加菜用)
	public final static String INTENTKEY_INT_ORDERCODE = "intentkey_int_ordercode";

	/**
	 * Request code for the scanner screen; onActivityResult only accepts a desk when the result
	 * carries this code.
	 */
	private final static int REQUESTCODE_SCANNERDESKID = 1259;
	// 备注
	@ViewInject(id = R.id.odishconfirm_edt_remark)
	private EditText edtRemark;
	// 桌号
	@ViewInject(id = R.id.odishconfirm_txt_deskid)
	private TextView txtDeskId;
	// 总价格
	@ViewInject(id = R.id.odishconfirm_txt_totalprice)
	private TextView txtTotalPrice;
	// 餐馆信息
	private Restaurant restaurant;

	// 操作类型
	private int operationType = 3;
	@ViewInject(id = R.id.odishconfirm_list_dish)
	private ListView listViewDish;
	/**
	 * Built in initData from listDish and attached in initView, so initData has to run before
	 * initView or the list gets a null adapter.
	 */
	private ListDishAdapter2 dishAdapter;

	private List<Dish> listDish;

	List<successfulOrder> list_sucOrder;

	private SPUserInfo spUserInfo;
	private double totalPrice;

	/**
	 * Any value of zero or below means no desk is chosen yet; initData overwrites this with the
	 * intent extra, which defaults to 0, so a missing extra still counts as no desk.
	 */
	private int deskId = -1;
	private String deskName = "";
	/**
	 * Set from the intent, then replaced by the user's choice in the occupied-desk dialog or by
	 * the user's own order found in reply 11215.
	 */
	private String orderCode = "";
	// 支付方式,1:在线支付,2:现金支付,-1:无需先支付
	private int payWay = -1;

	/**
	 * Read from the extra "order_operation_type", default -1; in the desk branch of onFClick 0 and
	 * 2 commit a new order, 1 adds to orderCode, and any other value does nothing.
	 */
	private int orderOperationType;	//加单类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_odishconfirm);
		super.onCreate(savedInstanceState);
		// The filtered action is the same one this screen broadcasts after success, so sending it
		// also triggers finish() here.
		IntentFilter intentFilter = new IntentFilter("ACTION_FINISHORDERREADY");
		registerReceiver(receiverFinish, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; leaving it out would leak the receiver past the
		// activity's lifetime.
		unregisterReceiver(receiverFinish);
	}

	/**
	 * 收到下单完成的广播后关闭页面
	 */
	private BroadcastReceiver receiverFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * 扫码选桌后返回桌号
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && requestCode == REQUESTCODE_SCANNERDESKID && resultCode == RESULT_OK) {

			// The scanned content must be a decimal integer; anything else makes parseInt throw
			// NumberFormatException.
			deskId = Integer.parseInt(data.getStringExtra("intentbackkey_string_qrcontent"));
			deskName = data.getStringExtra("intentbackkey_string_qrcontent_deskname");

			txtDeskId.setText(String.format(getResources().getString(R.string.odishconfirm_fomart_deskid), deskName));
			txtDeskId.setVisibility(View.VISIBLE);
			edtRemark.setVisibility(View.VISIBLE);
			btnConfirm.setText(getResources().getString(R.string.odishconfirm_btn_sendorder));
		} else {
			// Reached for a cancelled scan and for any other request code, including 88 from
			// OrderedDishesForTableActivity, so those also hide the desk label and remark box.
			txtDeskId.setVisibility(View.GONE);
			edtRemark.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		showTitleIBtnLeft();
		spUserInfo = new SPUserInfo(context);
		//接收数据
		deskId = getIntent().getIntExtra(INTENTKEY_INT_PRESETDESKID, 0);
		deskName = getIntent().getStringExtra(INTENTKEY_INT_PRESETDESKNAME);
		restaurant = (Restaurant) getIntent().getSerializableExtra(INTENTKEY_RESTAURANT);
		// A missing extra falls back to 3, which on confirm forwards the order to
		// CommitInfoActivity.
		operationType = getIntent().getIntExtra(INTENTKEY_INT_OPERATIONTYPE, 3);
		totalPrice = getIntent().getDoubleExtra(INTENTKEY_DOUBLE_TOTALPRICE, 0);
		orderCode = getIntent().getStringExtra(INTENTKEY_INT_ORDERCODE);
		listDish = (List<Dish>) getIntent().getSerializableExtra(INTENTKEY_LISTDISH_ORDERED);
		orderOperationType = getIntent().getIntExtra("order_operation_type", -1);


		dishAdapter = new ListDishAdapter2(context, listDish);
		txtTotalPrice.setText(String.format(getResources().getString(R.string.fomart_price), totalPrice));

	}

	@Override
	protected void initView() {
		super.initView();
		// The restaurant extra is required; if it were absent this call would throw a
		// NullPointerException.
		setTitleCenterTxt(restaurant.getRestaurantName());
		listViewDish.setAdapter(dishAdapter);
		// Only operation type 2 changes the initial UI; the other types keep the button text from
		// the layout.
		switch (operationType) {
			//从 Restaurant页面加菜 (扫码后)
			case 2:
				if (deskId <= 0) {
					btnConfirm.setText(getResources().getString(R.string.odishconfirm_btn_scanner));
				} else {
					txtDeskId.setText(String.format(getResources().getString(R.string.odishconfirm_fomart_deskid), deskName));
					txtDeskId.setVisibility(View.VISIBLE);
					edtRemark.setVisibility(View.VISIBLE);
					btnConfirm.setText(getResources().getString(R.string.odishconfirm_btn_sendorder));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 标题左侧按钮事件
	 */
	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	/**
	 * 确认按钮点击事件
	 */
	@Override
	public void onFClick(View v) {
		super.onFClick(v);
		switch (v.getId()) {
			case R.id.odishconfirm_btn_confirm:
				switch (operationType) {
					case 3:
						Intent intentInfo = new Intent(context, CommitInfoActivity.class);
						intentInfo.putExtra(INTENTKEY_INT_OPERATIONTYPE, operationType);
						intentInfo.putExtra(INTENTKEY_DOUBLE_TOTALPRICE, totalPrice);
						// The dish list is forwarded under the same keys this screen reads, so the
						// next screen can use the same extras.
						intentInfo.putExtra(INTENTKEY_LISTDISH_ORDERED, (Serializable) listDish);
						intentInfo.putExtra(INTENTKEY_RESTAURANT, restaurant);
						startActivity(intentInfo);
						break;
					case 2:

						// With no desk yet the scanner opens in return-result mode;
						// onActivityResult then fills deskId, and the next click takes the else
						// branch.
						if (deskId <= 0) {

							Intent intent1 = new Intent(context, ScannerActivity.class);
							intent1.putExtra("intentkey_boolean_isbackresult", true);
							startActivityForResult(intent1, REQUESTCODE_SCANNERDESKID);
						} else {
							// orderOperationType is mapped to the commit type: 0 gives type 1 and
							// 2 gives type 2.
							if (orderOperationType == 0 || orderOperationType == 2) {
								int type = 2;
								if (orderOperationType == 0) {
									type = 1;
								}
								// A restaurant that requires prepayment asks for the pay way
								// first; otherwise payWay is reset to -1 so reply 194 will not
								// start an online-payment flow.
								if (restaurant.getIsPayMoney() == 1) {
									choosePayWay(type);
								} else {
									payWay = -1;
									Requests.requestCommitOrderDish(context, refresh, spUserInfo.getUserId(), deskId, restaurant.getRestaurantId(), listDish, totalPrice, edtRemark.getText().toString(), type, payWay);

								}
							} else if (orderOperationType == 1) {
								Requests.requestReserveDish(context, refresh, spUserInfo.getUserId(), orderCode, listDish);
							}
						}
						break;
					case 1:
						Requests.requestReserveDish(context, refresh, spUserInfo.getUserId(), orderCode, listDish);
						break;
				}
				break;
		}
	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		super.onRefresh(taskId, params);
		// params[0] is always cast to ResponseJson; a code of 0 shows the server message and stops
		// here for every task id.
		ResponseJson responseJson = (ResponseJson) params[0];
		if (responseJson.getCode() == 0)
		//请求出错
		{
			Toast.makeText(this, responseJson.getMsg(), Toast.LENGTH_SHORT).show();
			return;
		}
		switch (taskId) {
			// Looks for an order on this desk owned by the current user; if one exists the screen
			// switches to add-dish mode with that order code and opens the ordered-dish screen
			// with request code 88. If there is none, nothing happens.
			case 11215:
				if (responseJson.getCode() == 1) {
					List<successfulOrder> list = getSuccessfulOrderListByJsonStr(responseJson.getResult());
					successfulOrder currentOrder = list == null ? null : findOrderOfUser(list, spUserInfo.getUserId());
					if (currentOrder != null) {
						orderOperationType = 1;
						orderCode = currentOrder.getOrderCode();
						List<successfulOrder> orderedList = new ArrayList<successfulOrder>(1);
						orderedList.add(currentOrder);

						Intent in = new Intent(this, OrderedDishesForTableActivity.class);
						in.putExtra("intentkey_restaurant", restaurant);
						in.putExtra("intentkey_int_presetdeskid", deskId);
						in.putExtra("intentkey_int_presetdeskname", deskName);
						in.putExtra("ordered_list", (Serializable) orderedList);
						in.putExtra("type", 1);

						startActivityForResult(in, 88);
					}
				}
				break;
			// On code 1 the order is confirmed, and the broadcast closes this and the other
			// listening screens.
			case 1024:
				if (responseJson.getCode() == 1) {
					Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
					Intent intent2 = new Intent();
					intent2.setAction("ACTION_FINISHORDERREADY");
					sendBroadcast(intent2);
					finish();
				}
				break;
			// Any non-zero reply leads to a desk-occupancy re-check and a success toast.
			case 801:
				Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);
				Toast.makeText(context, "加菜成功", Toast.LENGTH_SHORT).show();

				break;
			// Code 4 carries the orders already on this desk, which leads to the add-or-merge
			// dialog. Otherwise an online-prepay order reads orderCode from the result and fetches
			// its detail, while every other case, including unparsable JSON, falls back to
			// re-checking desk occupancy.
			case 194:
				if (responseJson.getCode() == 4) {
					List<successfulOrder> list = getSuccessfulOrderListByJsonStr(responseJson.getResult());
					if (list != null) {
						chooseStateWhenDeskIsOccupied(list);
					} else {
						Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
					}
				} else {
					if (restaurant.getIsPayMoney() == 1 && payWay == 1) {
						try {
							JSONObject ob = new JSONObject(responseJson.getResult());
							// The listener passed here is this activity rather than refresh, so
							// the detail reply comes back to this activity's onRefresh.
							Requests.requestOrderDetail(context, this, spUserInfo.getUserId(), 2, ob.getString("orderCode"));
						} catch (JSONException e) {
							e.printStackTrace();
							Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);
						}
					} else {
						Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);

					}
				}
				break;
			case 303: {
				// params[1] is the attachment map sent with the request; it must hold "type" as a
				// number-like value and "orderCode" as a String.
				HashMap<String, Object> mapAttach = (HashMap<String, Object>) params[1];
				int type = Integer.parseInt(mapAttach.get("type").toString());
				String orderCode = (String) mapAttach.get("orderCode");
				String result0 = responseJson.getResult();
				if (responseJson.getCode() == 0) {
					Toast.makeText(context, responseJson.getMsg(), Toast.LENGTH_SHORT).show();
				} else {

					List<ItemOrderODish> lstItemOrderODishs = null;
					try {
						lstItemOrderODishs = JsonUtil.getListByJsonString(result0, ItemOrderODish.class);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the first parsed item is used to build the PayOrder shown in the
					// pay-confirm dialog; an empty or unparsable result shows a data-error toast.
					if (lstItemOrderODishs != null && lstItemOrderODishs.size() > 0) {
						ItemOrderODish item0 = lstItemOrderODishs.get(0);
						final PayOrder payOrder = new PayOrder(item0.getFoodId(), type, orderCode, item0.getTotalprice(), item0.getGiftMoney(), item0.getClearingMoney(), item0.getMemberId(), item0.getMoneyss(), item0.getResmoney(), 1, 0, item0.getIsSupportPay(), item0.getPayMoney());
						DialogConfirmPay dialogPay = new DialogConfirmPay(context, payOrder, this, 3);
						dialogPay.show();
					} else {
						Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case 263: {
				// The result is the payment order code, and the amount comes from the "money"
				// entry of the attachment map.
				String payOrderCode = responseJson.getResult();
				String totalMoney = ((HashMap<String, Object>) params[1]).get("money").toString();
				MyPayTask task = new MyPayTask((Activity) context);
				task.pay(restaurant.getRestaurantName() + "-美食消费", "菜品", totalMoney, payOrderCode);
				task.setPayMode(MyPayTask.PayMode.ORDER);
				// Only success broadcasts the finish action and closes the screen; processing,
				// fail, network error and cancel leave it open with no feedback.
				task.setPayLisenter(new MyPayTask.PayLisenter() {
					@Override
					public void success() {
						Intent intent = new Intent();
						intent.setAction("ACTION_FINISHORDERREADY");
						sendBroadcast(intent);
						finish();
					}

					@Override
					public void processing() {

					}

					@Override
					public void fail() {

					}

					@Override
					public void netIsWrong() {

					}

					@Override
					public void cancel() {

					}
				});
				break;
			}
			case 288:
				// On code 1 payment is confirmed, and the broadcast and finish() close the
				// ordering screens; other codes show the server message.
				if (responseJson.getCode() == 1) {
					HashMap<String, Object> mapAttachParams = (HashMap<String, Object>) params[1];
					String orderCode = mapAttachParams.get("orderCode").toString();
					Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setAction("ACTION_FINISHORDERREADY");
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(context, responseJson.getMsg(), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onTimeOut(int taskId) {
		// A timeout on task 194, 801 or 1 falls back to re-querying desk occupancy, and other task
		// ids are ignored.
		switch (taskId) {
			case 194:
				Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);
				break;
			case 801:
				Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);

				break;
			case 1:
				Requests.JudgeDeskIsOccupy(context, refresh, restaurant.getRestaurantId(), deskId);
				break;
		}
	}

	/**
	 * Linear scan that returns the first order whose memberId equals uid, or null when no order
	 * matches, including for an empty list.
	 */
	private successfulOrder findOrderOfUser(List<successfulOrder> list, int uid) {
		for (successfulOrder order : list) {
			Log.d("id  mem", "" + order.getMemberId());
			if (order.getMemberId() == uid) {
				return order;
			}
		}
		return null;
	}

	// 当桌位被别人占用时
	private void chooseStateWhenDeskIsOccupied(final List<successfulOrder> list) {
		String show = getResources().getString(R.string.choose_show_txt);
		String addDish = getResources().getString(R.string.choose_add_dish);
		String mergeDesk = getResources().getString(R.string.choose_merge_desk);
		final int len = list.size();
		String[] orderCodes = new String[len];
		for (int i = 0; i < len; i++) {
			orderCodes[i] = list.get(i).getOrderCode();
		}
		if (list != null && list.size() > 0) {
			this.orderCode = list.get(0).getOrderCode();
		}
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(show).setSingleChoiceItems(orderCodes, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ODishConfirmActivity.this.orderCode = list.get(which).getOrderCode();
			}
		}).setPositiveButton(addDish, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Requests.requestReserveDish(context, refresh, spUserInfo.getUserId(), ODishConfirmActivity.this.orderCode, listDish);
			}
		}).setNegativeButton(mergeDesk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Requests.requestCommitOrderDish(context, refresh, spUserInfo.getUserId(), deskId, restaurant.getRestaurantId(), listDish, totalPrice, edtRemark.getText().toString(), 2, -1);
			}
		}).show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Drops the first five and last three characters, e.g. "YYYY-MM-DD hh:mm:ss" (19 chars)
	 * becomes "MM-DD hh:mm". Null or empty gives "", length 8 gives "", and a non-empty string
	 * shorter than 8 throws StringIndexOutOfBoundsException.
	 */
	private String transformDate(String stringDate) {
		if (stringDate == null || stringDate.equals("")) {
			return "";
		} else {
			return stringDate.substring(5, stringDate.length() - 3);
		}
	}

	/**
	 * Each button stores its pay way (1 online, 2 cash) before committing, because the reply to
	 * task 194 checks payWay to decide whether to fetch the order detail for online payment.
	 * Outside taps cannot dismiss the dialog, but the back key still can, and then no order is
	 * sent.
	 */
	private void choosePayWay(final int type) {
		new AlertDialog.Builder(this).setTitle("该店铺需先支付，请选择支付方式").setPositiveButton("在线支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payWay = 1;
				Requests.requestCommitOrderDish(context, refresh, spUserInfo.getUserId(), deskId, restaurant.getRestaurantId(), listDish, totalPrice, edtRemark.getText().toString(), type, 1);
			}
		}).setNegativeButton("现金支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payWay = 2;
				Requests.requestCommitOrderDish(context, refresh, spUserInfo.getUserId(), deskId, restaurant.getRestaurantId(), listDish, totalPrice, edtRemark.getText().toString(), type, 2);
			}
		}).show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds one successfulOrder per JSON object, including its dish list. Any JSONException, such
	 * as invalid JSON or a missing "dishlist" array, discards everything and returns null, while a
	 * blank memberId is simply left unset.
	 */
	private List<successfulOrder> getSuccessfulOrderListByJsonStr(String result) {
		List<successfulOrder> list = null;
		try {
			JSONArray array = new JSONArray(result);
			int len = array.length();
			list = new ArrayList<successfulOrder>(len);
			for (int i = 0; i < len; i++) {
				successfulOrder order = new successfulOrder();
				JSONObject obj = array.getJSONObject(i);
				order.setOrderCode(obj.optString("orderCode"));
				order.setAddTime(transformDate(obj.optString("addTime")));
				order.setUserName(obj.optString("userName"));
				String id = obj.optString("memberId");
				if (id != null && !id.equals("")) {
					order.setMemberId(Integer.parseInt(id));
				}

				JSONArray dishList = obj.getJSONArray("dishlist");
				int dishListLen = dishList.length();
				for (int j = 0; j < dishListLen; j++) {
					Dish dish = new Dish();
					JSONObject dishJson = dishList.getJSONObject(j);
					dish.setDishId(dishJson.optInt("dishId"));
					dish.setPic(dishJson.optString("pic"));
					dish.setDishName(dishJson.optString("dishName"));
					// optDouble yields NaN when "price" is missing or non-numeric, so the stored
					// price becomes the string "NaN".
					dish.setPrice(String.valueOf(dishJson.optDouble("price")));
					dish.setUnitCode(dishJson.optString("num"));
					dish.setUnitCodename(dishJson.optString("uncodeName"));
					dish.setState(dishJson.optString("dishStateName"));
					order.getDishlist().add(dish);
				}

				list.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
