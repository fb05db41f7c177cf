/*
 * Shows platform payment records as rows of date, signed amount and restaurant name, reusing
 * recycled row views through a ViewHolder stored as the view tag.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.PlatformRecordInfo;

import java.util.ArrayList;

public class ListPlatformRecordAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PlatformRecordInfo> platformRecordInfos;

	public ListPlatformRecordAdapter(Context context, ArrayList<PlatformRecordInfo> infos) {
		this.context = context;
		platformRecordInfos = infos;
	}

	@Override
	public int getCount() {
		return platformRecordInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return platformRecordInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A row is inflated only when no recycled view is given; otherwise the holder comes back
		// from the tag, so every field below must be set on each call.
		if (view == null) {
			view = View.inflate(context,R.layout.item_list_platform_record, null);
			viewHolder = new ViewHolder();
			viewHolder.recordDate = (TextView) view.findViewById(R.id.record_date);
			viewHolder.payMoney = (TextView) view.findViewById(R.id.pay_money);
			viewHolder.storeName = (TextView) view.findViewById(R.id.store_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		PlatformRecordInfo info =platformRecordInfos.get(position);
		viewHolder.recordDate.setText(info.getDataTime());
		
		String remarkStr = "";
		if (info.getRemark()!=null&&!info.getRemark().equals("")) {
			remarkStr ="("+info.getRemark()+")";
		}
		String typeStr = "";
		// Type 1 gives a "+" sign in red and any other type a "-" in bg_title; both branches set
		// the colour so a reused row never keeps the previous one. For example type 1, amount 20
		// and remark "abc" show "+20(abc)", while a null or empty remark adds nothing.
		if (info.getType()==1) {
			typeStr ="+";
			viewHolder.payMoney.setTextColor(context.getResources().getColor(R.color.red));
		}else {
			typeStr ="-";
			viewHolder.payMoney.setTextColor(context.getResources().getColor(R.color.bg_title));
		}
		viewHolder.payMoney.setText(typeStr+info.getPatternMoney()+remarkStr);
		viewHolder.storeName.setText(info.getRestaurantName());
		return view;
	}

	static class ViewHolder {
		TextView recordDate;
		TextView payMoney;
		TextView storeName;
	}


}
