/*
 * Binds a list of reservation orders to rows, and lets the user call the restaurant, open its
 * details or cancel a pending reservation from a row. getView builds each row from one
 * ItemOrderReserve. The cancel icon opens a confirmation dialog, and its positive button calls
 * Requests.requestCancelReserve with this adapter as the Refresh callback. When onRefresh later
 * receives type 285, it marks the matching item as 取消预定 in the shared list and calls
 * notifyDataSetChanged, so getView redraws that row without the cancel icon. The constructor keeps
 * the caller's list reference, so the caller and this adapter see the same items.
 */
package com.evsaria.u.adapter;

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

import com.evsaria.u.R;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.e.EnumOrderState;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ItemOrderReserve;
import com.evsaria.u.util.sp.SPUserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 预定列表Adapter
 */
public class ListOrderReserveAdapter extends BaseAdapter implements Refresh {
	private Context context;
	/**
	 * Backing list; onRefresh edits item states in it in place, so the changes are also visible
	 * through the caller's reference.
	 */
	private List<ItemOrderReserve> listOrderReserve;
	private SPUserInfo spUserInfo;

	public ListOrderReserveAdapter(Context context,
			List<ItemOrderReserve> listOrderReserve) {
		this.context = context;
		this.listOrderReserve = listOrderReserve;
		spUserInfo = new SPUserInfo(context);
	}

	@Override
	public int getCount() {
		return listOrderReserve.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderReserve.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row starts with
		// fresh visibility and listeners; the holder set as tag is never read back here.
		View v = View.inflate(context, R.layout.item_list_order_reserve, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.txtStoreName = (TextView) v
				.findViewById(R.id.itemlist_orderreserve_txt_storename);
		viewHolder.txtPersonCount = (TextView) v
				.findViewById(R.id.itemlist_orderreserve_txt_personcount);
		viewHolder.txtOrderTime = (TextView) v
				.findViewById(R.id.itemlist_orderreserve_txt_ordertime);
		viewHolder.txtArriveTime = (TextView) v
				.findViewById(R.id.itemlist_orderreserve_txt_arrivetime);
		viewHolder.txtStatus = (TextView) v
				.findViewById(R.id.itemlist_orderreserve_txt_status);
		viewHolder.imgPhone = (ImageView) v
				.findViewById(R.id.itemlist_orderreserve_img_phone);
		viewHolder.imgCancel = (ImageView) v
				.findViewById(R.id.itemlist_orderreserve_img_cancel);
		viewHolder.imgDetail = (ImageView) v
				.findViewById(R.id.itemlist_orderreserve_img_detail);
		v.setTag(viewHolder);
		
		final ItemOrderReserve itemOrderReserve = listOrderReserve.get(position);
		viewHolder.txtStoreName.setText(itemOrderReserve.getName());
		viewHolder.txtPersonCount.setText(String.format(
				context.getString(R.string.orderlistitem_format_personcount),
				itemOrderReserve.getBookNum()));
		viewHolder.txtOrderTime.setText(String.format(
				context.getString(R.string.orderlistitem_format_ordertime),
				itemOrderReserve.getDatatime()));
		viewHolder.txtArriveTime.setText(String.format(
				context.getString(R.string.orderlistitem_format_arrivetime),
				itemOrderReserve.getTimetoshop()));
		
		// Fallback label, used when getEnumOrderState(1, state) returns null for an unmatched
		// state.
		String orderState = "其他";
		if (EnumOrderState.getEnumOrderState(1, itemOrderReserve.getState()) != null) {
			orderState = EnumOrderState.getEnumOrderState(1, itemOrderReserve.getState()).getName();
		}
		viewHolder.txtStatus.setText(orderState);
		// Only orders in state 预定待确认 get a visible cancel icon with a listener; any other state
		// hides it, including after onRefresh sets 取消预定.
		if (itemOrderReserve.getState() == EnumOrderState.预定待确认.getCode()) {
			viewHolder.imgCancel.setVisibility(View.VISIBLE);
			viewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDialogConfirmCancel(itemOrderReserve);
				}
			});
		} else {
			viewHolder.imgCancel.setVisibility(View.GONE);
		}
		// The detail icon is shown only for 已预定; no click listener is attached to it here.
		if (itemOrderReserve.getState() == EnumOrderState.已预定.getCode()) {
			viewHolder.imgDetail.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgDetail.setVisibility(View.GONE);
		}
		// The phone icon is visible only for a non-null, non-empty telephone; the listener below
		// is attached either way, but a GONE view cannot be tapped.
		if (itemOrderReserve.getRestauranttel() != null
				&& !itemOrderReserve.getRestauranttel().equals("")) {
			viewHolder.imgPhone.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgPhone.setVisibility(View.GONE);
		}
		viewHolder.imgPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogConfirmCall(itemOrderReserve);
			}
		});
		
		// 点击商家名时查看商家详情
		viewHolder.txtStoreName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StoreDetailActivity.class);
				intent.putExtra("intentkey_int_storeId", itemOrderReserve.getRestaurantId());
				context.startActivity(intent);
			}
		});
		return v;
	}

	@Override
	public void onDoing(int type, Object... objs) {
	}

	@Override
	public void onRefresh(int type, Object... objs) {
		// Only type 285 is handled; every other type is ignored.
		switch (type) {
		case 285:
			// Expects objs[1] to be a HashMap holding an "orderId" entry whose string form parses
			// as an int; otherwise the cast, toString on a missing entry, or parseInt throws.
			int orderId = Integer.parseInt(
		((HashMap<String, Object>) objs[1]).get("orderId").toString());
			// Compares against getFoodId, the same field whose value showDialogConfirmCancel sends
			// in the cancel request. Only the first match is updated, then the loop stops; e.g.
			// with items whose ids are 7 and 9 and orderId "9", only the second item changes. No
			// match leaves the list untouched and skips notifyDataSetChanged.
			for(int i=0;i<listOrderReserve.size();i++){
				if(orderId==listOrderReserve.get(i).getFoodId()){
					listOrderReserve.get(i).setState(EnumOrderState.取消预定.getCode());
					notifyDataSetChanged();
					break;
				}
					
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTimeOut(int type) {
	}

	// 弹出拨打电话提示框
	private void showDialogConfirmCall(final ItemOrderReserve orderReserve) {
		// Confirming starts an ACTION_CALL intent with a tel: URI built from the restaurant
		// number; cancelling only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("拨打电话 ")
				.setMessage(String.format(context.getString(R.string.dialog_format_confirmcall), 
						orderReserve.getRestauranttel()))
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intentCall = new Intent();
						intentCall.setAction(Intent.ACTION_CALL);
						intentCall.setData(Uri.parse("tel:" + orderReserve.getRestauranttel()));
						context.startActivity(intentCall);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	// 确认是否取消订单
	private void showDialogConfirmCancel(final ItemOrderReserve orderReserve) {
		new AlertDialog.Builder(context).setTitle("取消订单 ").setMessage(
				String.format(
						context.getString(R.string.dialog_format_cancelorder),
						orderReserve.getOrdercode()))
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// This adapter is passed as the Refresh callback, so the outcome arrives
						// in onRefresh, which updates the row's state.
						Requests.requestCancelReserve(context,
								ListOrderReserveAdapter.this, orderReserve
										.getFoodId());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Holds one row's views; getView fills it and stores it as the row tag.
	 */
	static class ViewHolder {
		TextView txtStoreName;
		TextView txtPersonCount;
		TextView txtOrderTime;
		TextView txtArriveTime;
		TextView txtStatus;
		ImageView imgPhone;
		ImageView imgCancel;
		ImageView imgDetail;
	}
}
