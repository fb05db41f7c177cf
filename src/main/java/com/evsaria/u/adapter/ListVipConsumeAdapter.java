/*
 * An adapter over the caller's list of VipConsumeInfo with one row per record. It reuses row views
 * through a ViewHolder kept in each row's tag.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.VipConsumeInfo;

import java.util.ArrayList;

/**
 * Lists the uses of one membership card: the date, the money used, the gift money used and the
 * balance left on the card.
 */
public class ListVipConsumeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<VipConsumeInfo> vipConsumeInfos;

	public ListVipConsumeAdapter(Context context, ArrayList<VipConsumeInfo> infos) {
		this.context = context;
		// The list is kept, not copied, so the caller's later changes show after
		// notifyDataSetChanged.
		vipConsumeInfos = infos;
	}

	@Override
	public int getCount() {
		return vipConsumeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return vipConsumeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when none is recycled; a recycled row's holder comes back from
		// its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_record, null);
			viewHolder = new ViewHolder();
			viewHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date);
			viewHolder.useMoney = (TextView) convertView.findViewById(R.id.use_money);
			viewHolder.giftMoney = (TextView) convertView.findViewById(R.id.gift_money);
			viewHolder.memberBalance = (TextView) convertView.findViewById(R.id.member_balance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VipConsumeInfo info = vipConsumeInfos.get(position);
		viewHolder.recordDate.setText(info.getDataTime());
		// The amounts are appended exactly as the getters return them, with no rounding or
		// formatting.
		viewHolder.useMoney.setText("消费：￥" + info.getUseMoney());
		viewHolder.giftMoney.setText("赠送：￥" + info.getGiftMoney());
		viewHolder.memberBalance.setText("余额：￥" + info.getMemberBalance());
		return convertView;
	}

	static class ViewHolder {
		TextView recordDate;
		TextView useMoney;
		TextView giftMoney;
		TextView memberBalance;
	}
}
