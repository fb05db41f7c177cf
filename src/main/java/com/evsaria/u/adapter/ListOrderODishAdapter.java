/*
 * Fills order rows (store, table, total, time, status and dish names) and shows cancel and pay
 * buttons according to each order's state code. The adapter also serves as the Refresh callback
 * for the Requests calls it makes. onRefresh switches on the task id, updates the matching order's
 * state in the shared list, then calls notifyDataSetChanged. Paying runs through the order-detail
 * response, which builds a PayOrder and opens DialogConfirmPay with this adapter as its callback.
 * alipayOrderCode carries the order code from that response to the later payment-success callback.
 */
package com.evsaria.u.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evsaria.u.R;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.e.EnumOrderState;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ItemOrderODish;
import com.evsaria.u.model.PayOrder;
import com.evsaria.u.model.ResponseJson;
import com.evsaria.u.paytask.MyPayTask;
import com.evsaria.u.util.JsonUtil;
import com.evsaria.u.util.sp.SPUserInfo;
import com.evsaria.u.view.DialogConfirmPay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ListOrderODishAdapter extends BaseAdapter implements Refresh {

	private Context context;
	private List<ItemOrderODish> listOrderODishs;
	private SPUserInfo spUserInfo;

	/**
	 * Order code from the most recent order-detail response. The payment success listener uses it
	 * to find the row. It stays empty until the first such response.
	 */
	private String alipayOrderCode = "";

	public ListOrderODishAdapter(Context context, List<ItemOrderODish> listOrderODishs) {
		this.context = context;
		this.listOrderODishs = listOrderODishs;
		spUserInfo = new SPUserInfo(context);
	}

	@Override
	public int getCount() {
		return listOrderODishs.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderODishs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View conView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (conView == null) {
			conView = View.inflate(context, R.layout.item_list_order_odish, null);
			viewHolder = new ViewHolder();
			viewHolder.imgPay = (ImageView) conView.findViewById(R.id.itemlist_orderodish_img_pay);
			viewHolder.imgCancel = (ImageView) conView.findViewById(R.id.itemlist_orderodish_img_cancel);
			viewHolder.txtStoreName = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_storename);
			viewHolder.txtDeskNum = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_desknum);
			viewHolder.txtOrderTime = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_ordertime);
			viewHolder.txtPrice = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_allprice);
			viewHolder.txtDishNames = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_dishnames);
			viewHolder.txtStatus = (TextView) conView.findViewById(R.id.itemlist_orderodish_txt_status);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}

		final ItemOrderODish orderODish = listOrderODishs.get(pos);

		viewHolder.txtStoreName.setText(orderODish.getName());
		viewHolder.txtDeskNum.setText(String.format(context.getString(R.string.orderlistitem_format_desknum), orderODish.getTableId()));
		viewHolder.txtPrice.setText(String.format(context.getString(R.string.fomart_price), orderODish.getConsumptionMoney()));
		viewHolder.txtOrderTime.setText(orderODish.getDatatime());
		// Fallback text used when the state code has no matching EnumOrderState for the lookup
		// group 2.
		String strState = "其他";
		if (EnumOrderState.getEnumOrderState(2, orderODish.getState()) != null) {
			strState = EnumOrderState.getEnumOrderState(2, orderODish.getState()).getName();
		}
		viewHolder.txtStatus.setText(strState);
		viewHolder.txtDishNames.setText(orderODish.getDishName());

		// The cancel button appears for only two states. The listener is set again on each bind,
		// so a recycled row cancels its current order.
		if (orderODish.getState() == EnumOrderState.点菜待确认.getCode() || orderODish.getState() == EnumOrderState.AFTER_PAYMENT_ORDER_SUCCESS.getCode()) {
			viewHolder.imgCancel.setVisibility(View.VISIBLE);
			viewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialogConfirmCancel(orderODish);
				}
			});
		} else {
			viewHolder.imgCancel.setVisibility(View.GONE);
		}

		// The pay button needs both a matching state and isSupportPay equal to 1; any other value
		// hides it.
		if (orderODish.getState() == EnumOrderState.已点菜.getCode() || orderODish.getState() == EnumOrderState.AFTER_PAYMENT_ORDER_SUCCESS.getCode()) {
			if (orderODish.getIsSupportPay() == 1) {
				viewHolder.imgPay.setVisibility(View.VISIBLE);
				viewHolder.imgPay.setOnClickListener(new PayOnClickListener(orderODish));
			} else {
				viewHolder.imgPay.setVisibility(View.GONE);
			}
		} else {
			viewHolder.imgPay.setVisibility(View.GONE);
		}

		viewHolder.txtStoreName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("intentkey_int_storeId", orderODish.getRestaurantId());
				context.startActivity(intent);
			}
		});
		return conView;
	}

	/**
	 * A new listener is made on every bind and keeps the order it was created for.
	 */
	private class PayOnClickListener implements View.OnClickListener {

		private ItemOrderODish orderODish;

		public PayOnClickListener(ItemOrderODish orderODish) {
			this.orderODish = orderODish;
		}

		@Override
		public void onClick(View v) {
			if (orderODish.getState() == EnumOrderState.AFTER_PAYMENT_ORDER_SUCCESS.getCode()) {// 先结账后下单的订单，直接选择付款方式
				choosePayWay(orderODish);
			} else {
				// Fetches the order detail with type 2; the response is handled in onRefresh under
				// case 303.
				Requests.requestOrderDetail(context, ListOrderODishAdapter.this, spUserInfo.getUserId(), 2, orderODish.getOrderCode());
			}
		}

	}

	@Override
	public void onRefresh(int taskId, Object... params) {
		// params[0] is cast to ResponseJson for every task id. For some cases, params[1] holds the
		// map of request parameters attached to the call.
		ResponseJson responseJson = (ResponseJson) params[0];
		switch (taskId) {
			case 303:// 订单详情
				HashMap<String, Object> mapAttachParams = (HashMap<String, Object>) params[1];
				// Type and order code come from the attached request map, not from the response
				// body.
				int orderType = Integer.parseInt(mapAttachParams.get("type").toString());
				String orderCode = (String) mapAttachParams.get("orderCode");
				String responseStr = responseJson.getResult();
				// Code 0 counts as failure here: the server message is shown and no dialog opens.
				if (responseJson.getCode() == 0) {
					Toast.makeText(context, responseJson.getMsg(), Toast.LENGTH_SHORT).show();
					return;
				}
				List<ItemOrderODish> itemOrderODishs = null;
				// A parse failure leaves the list null, which falls through to the "数据异常" toast.
				try {
					itemOrderODishs = JsonUtil.getListByJsonString(responseStr, ItemOrderODish.class);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (itemOrderODishs != null && itemOrderODishs.size() > 0) {
					ItemOrderODish itemOrderODish = itemOrderODishs.get(0);
					// Saved before the dialog opens, so a later payment success can find this row.
					alipayOrderCode = orderCode;
					// The PayOrder is built from the first parsed item only, plus the request's
					// type and order code.
					DialogConfirmPay dialogConfirmPay = new DialogConfirmPay(context, new PayOrder(itemOrderODish.getFoodId(), orderType, orderCode, itemOrderODish.getTotalprice(),
							itemOrderODish.getGiftMoney(), itemOrderODish.getClearingMoney(),
							itemOrderODish.getMemberId(), itemOrderODish.getMoneyss(), itemOrderODish.getResmoney(), 1, 0,
							itemOrderODish.getIsSupportPay(), itemOrderODish.getPayMoney()), this, 3);
					dialogConfirmPay.show();
				} else {
					Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
				}
				break;
			case 287:// 取消点菜
				if (responseJson.getCode() == 0) {// 取消失败
					Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
					HashMap<String, Object> mapAttach = (HashMap<String, Object>) params[1];
					String cancelId = mapAttach.get("orderCode").toString();
					// Marks only the first row whose order code matches; if nothing matches, the
					// list is left unchanged.
					for (int i = 0; i < listOrderODishs.size(); i++) {
						if (cancelId.equals(listOrderODishs.get(i).getOrderCode())) {
							listOrderODishs.get(i).setState(EnumOrderState.取消点菜.getCode());
							notifyDataSetChanged();
							break;
						}
					}
				}
				break;

			case 288:// 点菜付款
				// Success here is code 1; any other code shows the server message.
				if (responseJson.getCode() == 1) {
					HashMap<String, Object> mapAttach2 = (HashMap<String, Object>) params[1];
					String payId = mapAttach2.get("orderCode").toString();
					for (int i = 0; i < listOrderODishs.size(); i++) {
						if (payId.equals(listOrderODishs.get(i).getOrderCode())) {
							Toast.makeText(context, "支付成功", Toast.LENGTH_LONG).show();
							listOrderODishs.get(i).setState(EnumOrderState.已结账.getCode());
							notifyDataSetChanged();
							break;
						}
					}
				} else {
					Toast.makeText(context, responseJson.getMsg(), Toast.LENGTH_LONG).show();
					return;
				}
				break;

			case 1024:// 现金支付
				// Only a toast on success; the row's state is not changed.
				if (responseJson.getCode() == 1) {
					Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show();
				}
				break;

			case 263:// 支付获取支付订单号
				// The response result is used as the payment order id, and the amount comes from
				// the attached request map.
				String payOrderCodeId = responseJson.getResult();
				String money = ((HashMap<String, Object>) params[1]).get("money").toString();
				// The adapter's Context must be an Activity for this case, or the cast throws
				// ClassCastException.
				MyPayTask myPayTask = new MyPayTask((Activity) context);
				myPayTask.pay("商品", "买菜", money, payOrderCodeId);
				myPayTask.setPayMode(MyPayTask.PayMode.ORDER);
				myPayTask.setPayLisenter(new MyPayTask.PayLisenter() {
					@Override
					public void success() {
						// The match uses alipayOrderCode, the code saved by the last order-detail
						// response, not a value carried with this payment request.
						for (int i = 0; i < listOrderODishs.size(); i++) {
							if (alipayOrderCode.equals(listOrderODishs.get(i).getOrderCode())) {
								listOrderODishs.get(i).setState(EnumOrderState.点餐支付成功.getCode());
								notifyDataSetChanged();
								break;
							}
						}
					}

					@Override
					public void fail() {

					}

					@Override
					public void processing() {

					}

					@Override
					public void cancel() {

					}

					@Override
					public void netIsWrong() {

					}
				});
				break;

		}
	}

	@Override
	public void onDoing(int type, Object... params) {

	}

	@Override
	public void onTimeOut(int type) {

	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	static class ViewHolder {
		ImageView imgPay;
		ImageView imgCancel;
		TextView txtStoreName;
		TextView txtDeskNum;
		TextView txtOrderTime;
		TextView txtPrice;
		TextView txtDishNames;
		TextView txtStatus;
	}

	/**
	 * 提示是否取消对话框
	 * 
	 * @param orderODish 订单
	 */
	private void showDialogConfirmCancel(final ItemOrderODish orderODish) {
		// Confirming dismisses the dialog and sends the cancel request; its result returns to this
		// adapter's onRefresh.
		new AlertDialog.Builder(context).setTitle("取消订单 ").setMessage(String.format(context.getString(R.string.dialog_format_cancelorder), orderODish.getOrderCode()))
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Requests.requestCancelODish(context, ListOrderODishAdapter.this, orderODish.getOrderCode());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** 付款对话框 */
	private void choosePayWay(final ItemOrderODish orderODish) {
		// Online payment repeats the order-detail request that the pay button makes. Cash payment
		// calls payOrderByCash. Touching outside does not dismiss the dialog.
		new AlertDialog.Builder(context)
				.setTitle("该店铺需先支付，请选择支付方式")
				.setPositiveButton("在线支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Requests.requestOrderDetail(context, ListOrderODishAdapter.this, spUserInfo.getUserId(), 2, orderODish.getOrderCode());
					}
				})
				.setNegativeButton("现金支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Requests.payOrderByCash(context, ListOrderODishAdapter.this, orderODish.getOrderCode());
					}
				}).show().setCanceledOnTouchOutside(false);

	}

}
