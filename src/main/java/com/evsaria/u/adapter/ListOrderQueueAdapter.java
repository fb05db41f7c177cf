/*
 * Backs a list of queue tickets. getView fills each row from an ItemOrderQueue, and only while the
 * ticket is 排队中 does it show the waiting count with refresh and cancel buttons. Refresh asks the
 * parent list view to reload. Cancel asks for confirmation, then sends the restaurant id and
 * arranging id with this adapter as the Refresh callback. When the reply arrives, onRefresh
 * changes the matching item in the shared list in place and redraws, so the list does not reload.
 */
package com.evsaria.u.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.activity.StoreDetailActivity;
import com.evsaria.u.e.EnumOrderState;
import com.evsaria.u.logic.Refresh;
import com.evsaria.u.logic.Requests;
import com.evsaria.u.model.ItemOrderQueue;
import com.evsaria.u.view.xlistview.XListView;

import java.util.HashMap;
import java.util.List;

public class ListOrderQueueAdapter extends BaseAdapter implements Refresh {

	private Context context;
	private List<ItemOrderQueue> listOrderQueue;

	public ListOrderQueueAdapter(Context context,
			List<ItemOrderQueue> listOrderQueue) {
		this.context = context;
		this.listOrderQueue = listOrderQueue;
	}

	@Override
	public int getCount() {
		return listOrderQueue.size();
	}

	@Override
	public Object getItem(int position) {
		return listOrderQueue.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;

		// Views are looked up only when a row is first inflated; recycled rows reuse the
		// ViewHolder kept in their tag.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.item_list_order_queue,
					null);

			viewHolder = new ViewHolder();
			viewHolder.imgRefresh = (ImageView) convertView
					.findViewById(R.id.itemlist_orderqueue_img_refresh);
			viewHolder.imgCancel = (ImageView) convertView
					.findViewById(R.id.itemlist_orderqueue_img_cancel);
			viewHolder.txtStoreName = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_storename);
			viewHolder.txtPersonCount = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_personcount);
			viewHolder.txtQueueNum = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_queuenum);
			viewHolder.txtFrontCount = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_frontcount);
			viewHolder.txtStatus = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_status);
			viewHolder.txtTime = (TextView) convertView
					.findViewById(R.id.itemlist_orderqueue_txt_time);
			viewHolder.llQueueNum=(LinearLayout) convertView.findViewById(R.id.list_item_queue_count);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ItemOrderQueue orderQueue = listOrderQueue.get(position);

		viewHolder.txtStoreName.setText(orderQueue.getName());
		viewHolder.txtPersonCount.setText(String.format(
				context.getString(R.string.orderlistitem_format_personcount),
				orderQueue.getNumber()));
		viewHolder.txtQueueNum.setText(orderQueue.getArrId());
		// The waiting count goes through String.valueOf because setText with an int looks up a
		// string resource instead of showing the number.
		viewHolder.txtFrontCount.setText(String.valueOf(orderQueue
				.getWaitingnum()));
		viewHolder.txtTime.setText(orderQueue.getTime());
		// States with no entry under lookup type 4 show "其他".
		String state = "其他";
		if (EnumOrderState.getEnumOrderState(4, orderQueue.getState()) != null) {
			state = EnumOrderState.getEnumOrderState(4, orderQueue.getState())
					.getName();
		}
		viewHolder.txtStatus.setText(state);

		// Outside 排队中 the count block and both buttons are hidden together. This also clears the
		// visible state a recycled row may carry.
		if (EnumOrderState.排队中.getCode() == orderQueue.getState()) {
			viewHolder.llQueueNum.setVisibility(View.VISIBLE);
			viewHolder.imgRefresh.setVisibility(View.VISIBLE);
			viewHolder.imgCancel.setVisibility(View.VISIBLE);
			// The cast assumes this adapter is only ever set on an XListView. Any other parent
			// would throw ClassCastException when the button is tapped.
			viewHolder.imgRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((XListView) parent).startRefresh();
				}
			});
			viewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogConfirmCancel(orderQueue);
				}
			});
		}else {
			viewHolder.llQueueNum.setVisibility(View.GONE);
			viewHolder.imgRefresh.setVisibility(View.GONE);
			viewHolder.imgCancel.setVisibility(View.GONE);
		}

		// Opens the store detail screen for the ticket's restaurant, keyed by restaurant id.
		viewHolder.txtStoreName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,StoreDetailActivity.class);
				i.putExtra("intentkey_int_storeId", orderQueue.getRestaurantId());
				context.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Task 212 reads its attachment from params[1]. "rowId" is parsed as an int and
	 * matched against the arranging id, and only the first matching row is marked 排队作废.
	 */
	@Override
	public void onRefresh(int taskId, Object... params) {
		switch (taskId) {
		case 212:
			HashMap<String, Object> mapCancel = (HashMap<String, Object>) params[1];
			int cancelId = Integer.parseInt(mapCancel.get("rowId").toString());
			for (ItemOrderQueue item : listOrderQueue) {
				if (cancelId == item.getCyArrangingId()) {
					item.setState(EnumOrderState.排队作废.getCode());
					notifyDataSetChanged();
					break;
				}
			}
			break;
		}
	}

	/**
	 * Holds a row's views so getView can skip lookups on recycled rows.
	 */
	static class ViewHolder {
		ImageView imgRefresh, imgCancel;
		LinearLayout llQueueNum;
		TextView txtStoreName, txtPersonCount, txtQueueNum, txtFrontCount,
				txtStatus, txtTime;
	}

	@Override
	public void onDoing(int taskId, Object... params) {
	}

	@Override
	public void onTimeOut(int type) {
	}

	/**
	 * 取消确认
	 */
	private void showDialogConfirmCancel(final ItemOrderQueue orderQueue) {
		// The row is not changed here. It is marked only after the cancel reply reaches onRefresh,
		// so a failed request leaves it as 排队中.
		new AlertDialog.Builder(context)
				.setTitle("退出排队 ")
				.setMessage("你确认退出本次排队吗？")
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Requests.requestOutQueue(context,
										ListOrderQueueAdapter.this,
										orderQueue.getRestaurantId(),
										orderQueue.getCyArrangingId());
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
}
