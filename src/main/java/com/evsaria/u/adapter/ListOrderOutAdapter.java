/*
 * Backs a list of takeout orders. getView fills each row from an ItemOrderOut and shows or hides
 * the cancel, pay and receipt-confirm buttons by order state. Those buttons send requests that
 * pass this adapter as the Refresh callback. onRefresh handles the replies by task id: some mark a
 * row's state in the shared list and redraw it, and others carry paying forward. Task 303 opens a
 * DialogConfirmPay and saves the order code. Task 263 starts MyPayTask, whose success listener
 * uses that saved code to find the row to mark.
 */
package com.evsaria.u.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.activity.Create2dDialogActivity;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.e.EnumOrderState;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.ItemOrderOut;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ListOrderOutAdapter extends BaseAdapter implements Refresh {

	private Context context;
	private List<ItemOrderOut> listOrderOut;
	/**
	 * Order code saved in task 303 just before the pay dialog opens. The success listener built in
	 * task 263 matches rows against it.
	 */
	private String alipayOrderCode = "";
	/**
	 * Supplies the user id for the order detail request sent by the pay button.
	 */
	private SPUserInfo spUserInfo;

	public ListOrderOutAdapter(Context context, List<ItemOrderOut> listOrderOut) {
		super();
		this.context = context;
		this.listOrderOut = listOrderOut;

		spUserInfo = new SPUserInfo(context);
	}

	@Override
	public int getCount() {
		return listOrderOut.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderOut.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Only a newly inflated row does the findViewById lookups; a recycled row gets its
		// ViewHolder back from the tag.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.item_list_order_out,
					null);

			viewHolder = new ViewHolder();
			viewHolder.imgPay = (ImageView) convertView
					.findViewById(R.id.itemlist_orderout_img_pay);
			viewHolder.imgPayOk = (ImageView) convertView
					.findViewById(R.id.itemlist_orderout_img_pay_ok);
			viewHolder.imgCreate2d = (ImageView) convertView.findViewById(R.id.create2d_img_btn);
			viewHolder.imgPhone = (ImageView) convertView
					.findViewById(R.id.itemlist_orderout_img_phone);
			viewHolder.imgCancel = (ImageView) convertView
					.findViewById(R.id.itemlist_orderout_img_cancel);
			viewHolder.txtStoreName = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_storename);
			viewHolder.txtPrice = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_allprice);
			viewHolder.txtOrderTime = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_ordertime);
			viewHolder.txtDishNames = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_dishnames);
			viewHolder.txtContactName = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_contactname);
			viewHolder.txtContactPhone = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_contactphone);
			viewHolder.txtContactAddress = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_contactaddress);
			viewHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.itemlist_orderout_txt_status);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each button below has its visibility set in both branches because a recycled row still
		// shows whatever the order it last held left behind.
		final ItemOrderOut orderOut = listOrderOut.get(position);
		
		viewHolder.txtStoreName.setText(orderOut.getName());
		viewHolder.txtPrice.setText(String.format(
				context.getString(R.string.fomart_price),
				orderOut.getConsumptionMoney()));
		viewHolder.txtOrderTime.setText(orderOut.getDatatime());
		viewHolder.txtDishNames.setText(orderOut.getDishName());
		viewHolder.txtContactName.setText(orderOut.getContactMan());
		viewHolder.txtContactPhone.setText(orderOut.getContactTel());
		viewHolder.txtContactAddress.setText(orderOut.getAddress());

		// State 3 with delivery flag 1 gets its own label with a sub-state suffix. Every other
		// state is looked up under type 3 in EnumOrderState, and "其他" is shown when the lookup
		// returns null.
		if (orderOut.getState() == 3 && orderOut.getOutDelivery() == 1) {
			String subState = "";
			// Sub-state 0 reads "未领取" and any other value reads "已领取", so the label becomes
			// "已完成(未领取)" or "已完成(已领取)".
			if (orderOut.getSubState() == 0) {
				subState = "未领取";
			} else {
				subState = "已领取";
			}
			viewHolder.txtStatus.setText("已完成(" + subState + ")");
		} else {
			String state = "其他";
			if (EnumOrderState.getEnumOrderState(3, orderOut.getState()) != null) {
				state = EnumOrderState.getEnumOrderState(3, orderOut.getState())
						.getName();
			}
			viewHolder.txtStatus.setText(state);
		}
		// The call listener is attached on every row. Whether the phone button can be seen is
		// decided further down by the restaurant number.
		viewHolder.imgPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogConfirmCall(orderOut);
			}
		});

		if (orderOut.getState() == EnumOrderState.外卖待确认.getCode() || orderOut.getState() == EnumOrderState.AFTER_PAYMENT_ORDER_SUCCESS_TAKEOUT.getCode() ) {
			viewHolder.imgCancel.setVisibility(View.VISIBLE);
			viewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogConfirmCancel(orderOut);
				}
			});
		}else {
			viewHolder.imgCancel.setVisibility(View.GONE);
		}

		// A null or empty restaurant number hides the phone button, so the call dialog opens only
		// when there is a number to put in the tel: URI.
		if (orderOut.getRestauranttel() != null
				&& !orderOut.getRestauranttel().equals("")) {
			viewHolder.imgPhone.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgPhone.setVisibility(View.GONE);
		}

		// Pay shows for 外卖已下单 orders. It shows for AFTER_PAYMENT_ORDER_SUCCESS_TAKEOUT orders only
		// when getIsSupportPay() is 1, so that state with flag 0 hides it.
		if (orderOut.getState() == EnumOrderState.外卖已下单.getCode()
				|| (orderOut.getState() == EnumOrderState.AFTER_PAYMENT_ORDER_SUCCESS_TAKEOUT.getCode()&&orderOut.getIsSupportPay()==1)) {
			viewHolder.imgPay.setVisibility(View.VISIBLE);
			viewHolder.imgPay.setOnClickListener(new PayOnClickListener(
					orderOut));
		} else {
			viewHolder.imgPay.setVisibility(View.GONE);
		}

		// Both pay buttons use PayOnClickListener, which tells them apart by the clicked view's
		// id.
		if (orderOut.getState() == EnumOrderState.外卖待支付确认.getCode()) {
			viewHolder.imgPayOk.setVisibility(View.VISIBLE);
			viewHolder.imgPayOk.setOnClickListener(new PayOnClickListener(
					orderOut));
		} else {
			viewHolder.imgPayOk.setVisibility(View.GONE);
		}

		viewHolder.imgCreate2d.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Create2dDialogActivity.class);
				i.putExtra("orderCode", orderOut.getOrdercode());
				context.startActivity(i);
			}
		});
		viewHolder.txtStoreName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,StoreDetailActivity.class);
				i.putExtra("intentkey_int_storeId", orderOut.getRestaurantId());
				context.startActivity(i);
			}
		});

		return convertView;
	}

	/**
	 * params[1] is read as the request's attachment map in every case. params[0] is read as the
	 * ResponseJson only where the reply body is needed. Each row update changes the first matching
	 * item, then stops.
	 */
	@Override
	public void onRefresh(int taskId, Object... params) {
		switch (taskId) {
		case 263:
			ResponseJson responseJsonOutOrder = (ResponseJson) params[0];

			// The reply's result is used as the pay order code. The amount comes from the
			// attachment's "money" entry, for example "12.5" parsed to 12.5 and passed on as
			// "12.5".
			String payOrderCodeId = responseJsonOutOrder.getResult();

			HashMap<String, Object> mapAttach = (HashMap<String, Object>) params[1];

			double money = Double
					.valueOf(mapAttach.get("money").toString());

			// This cast needs the adapter to have been built with an Activity context.
			MyPayTask payTask = new MyPayTask((Activity) context);
			payTask.pay("商品", "买菜", String.valueOf(money), payOrderCodeId);
			payTask.setPayMode(MyPayTask.PayMode.ORDER);

			payTask.setPayLisenter(new MyPayTask.PayLisenter() {
				@Override
				public void success() {
					// Matching uses alipayOrderCode rather than anything in the pay result, so the
					// row marked 支付成功处理中 is the one whose pay dialog was opened last.
					for (int i = 0; i < listOrderOut.size(); i++) {
						if (alipayOrderCode.equals(listOrderOut.get(i).getOrdercode())) {
							listOrderOut.get(i).setState(EnumOrderState.支付成功处理中.getCode());
							ListOrderOutAdapter.this.notifyDataSetChanged();
							break;
						}
					}
				}

				@Override
				public void processing() {

				}

				@Override
				public void fail() {
				}

				@Override
				public void cancel() {
				}

				@Override
				public void netIsWrong() {
				}
			});
			break;

		case 286:
			HashMap<String, Object> mapAttachCancel = (HashMap<String, Object>) params[1];
			// The attachment's "orderId" is compared with getFoodId(), the id the cancel request
			// is sent with, not with the order code.
			int cancelId = Integer.parseInt(mapAttachCancel.get("orderId")
					.toString());
			for (int i = 0; i < listOrderOut.size(); i++) {
				if (cancelId == listOrderOut.get(i).getFoodId()) {
					listOrderOut.get(i).setState(
							EnumOrderState.取消外卖.getCode());
					notifyDataSetChanged();
					break;
				}
			}
			break;

		case 288:
			HashMap<String, Object> mapAttachOrderCode = (HashMap<String, Object>) params[1];
			// Matches rows by the attachment's "orderCode" and marks the first hit 支付成功处理中.
			String orderCode = mapAttachOrderCode.get("orderCode").toString();
			for (int i = 0; i < listOrderOut.size(); i++) {
				if (orderCode.equals(listOrderOut.get(i).getOrdercode())) {
					listOrderOut.get(i).setState(
							EnumOrderState.支付成功处理中.getCode());
					notifyDataSetChanged();
					break;
				}
			}
			break;
		case 289:
			HashMap<String, Object> mapAttachDone = (HashMap<String, Object>) params[1];
			// Same lookup by "orderCode", but the matched row becomes 已完成.
			String orderCodeDone = mapAttachDone.get("orderCode").toString();
			for (int i = 0; i < listOrderOut.size(); i++) {
				if (orderCodeDone.equals(listOrderOut.get(i).getOrdercode())) {
					listOrderOut.get(i).setState(
							EnumOrderState.已完成.getCode());
					notifyDataSetChanged();
					break;
				}
			}
			break;
		case 303:
			ResponseJson responseJsonDetail = (ResponseJson) params[0];
			// A reply code other than 1 only shows the server message. Otherwise the result string
			// is parsed as a list of ItemOrderODish and only its first element builds the
			// PayOrder.
			if (responseJsonDetail.getCode() != 1) {
				Toast.makeText(context, responseJsonDetail.getMsg(), Toast.LENGTH_SHORT).show();
			}else {
				HashMap<String, Object> mapAttachParams = (HashMap<String, Object>) params[1];
				int orderType = Integer.parseInt(mapAttachParams.get("type").toString());
				String responseStr = responseJsonDetail.getResult();

				String orderCodeStr = mapAttachParams.get("orderCode").toString();
				
				List<ItemOrderODish> itemOrderODishs = null;
				// A parse failure leaves the list null. A null list and an empty list both end in
				// the "数据异常" toast below.
				try {
					itemOrderODishs = JsonUtil.getListByJsonString(responseStr, ItemOrderODish.class);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (itemOrderODishs != null && itemOrderODishs.size() > 0) {
					ItemOrderODish itemOrderODish = itemOrderODishs.get(0);
					// Saved before the dialog opens so that the success listener created in task
					// 263 can find this order's row.
					alipayOrderCode = orderCodeStr;
					PayOrder payOrder = new PayOrder(itemOrderODish.getFoodId(), orderType, orderCodeStr, 
							itemOrderODish.getTotalprice(), itemOrderODish.getGiftMoney(), itemOrderODish.getClearingMoney(), 
							itemOrderODish.getMemberId(), itemOrderODish.getMoneyss(), itemOrderODish.getResmoney(), 1,0,
							itemOrderODish.getIsSupportPay(), itemOrderODish.getPayMoney());
					new DialogConfirmPay(context, payOrder, this, 3).show();
				}else {
					Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	/**
	 * Keeps a row's views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView imgPhone, imgCancel, imgPay, imgCreate2d,imgPayOk;
		TextView txtStoreName, txtPrice, txtOrderTime, txtDishNames,
				txtContactName, txtContactPhone, txtContactAddress,
				 txtStatus;
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	@Override
	public void onTimeOut(int type) {
	}

	/**
	 * 拨号确认
	 */
	private void showDialogConfirmCall(final ItemOrderOut orderOut) {
		// Confirming dials straight away with ACTION_CALL, which Android allows only when the app
		// holds the CALL_PHONE permission.
		new AlertDialog.Builder(context)
				.setTitle("拨打电话 ")
				.setMessage(
						String.format(
								context.getString(R.string.dialog_format_confirmcall),
								orderOut.getRestauranttel()))
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intentCall = new Intent();
								intentCall.setAction(Intent.ACTION_CALL);
								intentCall.setData(Uri.parse("tel:"
										+ orderOut.getRestauranttel()));
								context.startActivity(intentCall);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 取消确认
	 */
	private void showDialogConfirmCancel(final ItemOrderOut orderOut) {
		// The cancel request is sent by order id only after the user confirms. This method does
		// not change the row.
		new AlertDialog.Builder(context)
				.setTitle("取消订单 ")
				.setMessage(
						String.format(
								context.getString(R.string.dialog_format_cancelorder),
								orderOut.getOrdercode()))
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Requests.requestCancelOut(context,
										ListOrderOutAdapter.this,
										orderOut.getFoodId());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 支付按钮监听
	 */
	private class PayOnClickListener implements View.OnClickListener {

		/**
		 * A new listener is made on every getView, so this always holds the order the row shows at
		 * that moment.
		 */
		private ItemOrderOut orderOut;

		public PayOnClickListener(ItemOrderOut orderOut) {
			this.orderOut = orderOut;

		}

		@Override
		public void onClick(View v) {
			// Pay requests the order detail with type 2 and this adapter as callback. Pay-ok first
			// asks the user to confirm, then sends only the order code.
			switch (v.getId()) {
			case R.id.itemlist_orderout_img_pay:
				Requests.requestOrderDetail(context, ListOrderOutAdapter.this, spUserInfo.getUserId(), 2, orderOut.getOrdercode());
				break;

			case R.id.itemlist_orderout_img_pay_ok:
				new AlertDialog.Builder(context)
						.setTitle("确认收到外卖 ")
						.setMessage("已经收到外卖...")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Requests.requestPayOrderOk(
												context,
												ListOrderOutAdapter.this,
												orderOut.getOrdercode());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				break;
			}
		}
	}
}
