/*
 * Shows membership cards as expandable rows and opens the usage-records screen for a card's
 * supplier. Clicking a row's header area toggles a details section and the header name colour. The
 * toggle acts on the row's own views, found through the clicked view's parent. Balance lines add
 * member balance and gift money before formatting.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.activity.UseRecordActivity;
import com.evsaria.u.model.VipInfo;
import com.evsaria.u.util.DoubleUtil;

import java.util.List;

public class ListVipAdapter extends BaseAdapter {

	private Context context;
	private List<VipInfo> vips;

	public ListVipAdapter(Context context, List<VipInfo> vips) {
		this.context = context;
		this.vips = vips;
	}

	@Override
	public int getCount() {
		return vips.size();
	}

	@Override
	public Object getItem(int position) {
		return vips.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the card's contact id, not its position.
		return vips.get(position).getContactId();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// 每次新建条目视图，展开状态不会被复用到其它条目
		view = View.inflate(context,R.layout.item_list_vip, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.storeName = (TextView) view.findViewById(R.id.store_name);
		viewHolder.storeName2 = (TextView) view.findViewById(R.id.store_name2);
		viewHolder.levelName = (TextView) view.findViewById(R.id.level_name);
		viewHolder.integral = (TextView) view.findViewById(R.id.integral);
		viewHolder.vipName = (TextView) view.findViewById(R.id.vip_name);
		viewHolder.vipTel = (TextView) view.findViewById(R.id.vip_tel);
		viewHolder.vipBalance = (TextView) view.findViewById(R.id.vip_balance);
		viewHolder.cardNumber = (TextView) view.findViewById(R.id.card_number);
		viewHolder.useRecord = (TextView) view.findViewById(R.id.use_record);
		viewHolder.vipLl = (LinearLayout) view
				.findViewById(R.id.vip_ll);
		viewHolder.vipMoreLl = (LinearLayout) view
				.findViewById(R.id.vip_more_ll);
		view.setTag(viewHolder);

		final VipInfo vipInfo = vips.get(position);
		viewHolder.storeName.setText(vipInfo.getSupplierName());
		viewHolder.storeName2.setText(vipInfo.getSupplierName());
		viewHolder.levelName.setText(vipInfo.getLevelName());
		// The balance shown is member balance plus gift money, e.g. 10.5 and 2 give 12.5, which is
		// passed to DoubleUtil.decimalTwo; the same sum appears again in vipBalance together with
		// the integral.
		viewHolder.integral.setText("余额："+DoubleUtil.decimalTwo(vipInfo.getMemberBalance()+vipInfo.getGiftMoney()));
		viewHolder.vipName.setText(vipInfo.getUserName());
		viewHolder.vipTel.setText(vipInfo.getTel());
		viewHolder.vipBalance.setText("余额："+DoubleUtil.decimalTwo(vipInfo.getMemberBalance()+vipInfo.getGiftMoney())+"\n积分："+DoubleUtil.decimalTwo(vipInfo.getMemberIntegral()));
		viewHolder.cardNumber.setText("NO: "+vipInfo.getCard());
		viewHolder.useRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UseRecordActivity.class);
				intent.putExtra("supplierId", vipInfo.getSupplierId());
				context.startActivity(intent);
			}
		});
		viewHolder.vipLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent of vip_ll must contain both vip_more_ll and store_name, or
				// findViewById returns null and the lines below throw.
				View vipMoreLl = ((View) v.getParent()).findViewById(R.id.vip_more_ll);
				TextView storeName = (TextView)((View) v.getParent()).findViewById(R.id.store_name);
				// Visible details collapse and the name turns black; otherwise they expand and the
				// name takes bg_title. This state lives only in the row's own views.
				if (vipMoreLl.getVisibility()==View.VISIBLE) {
					storeName.setTextColor(context.getResources().getColor(R.color.black));
					vipMoreLl.setVisibility(View.GONE);
				}else {
					storeName.setTextColor(context.getResources().getColor(R.color.bg_title));
					vipMoreLl.setVisibility(View.VISIBLE);
				}
			}
		});
		return view;
	}

	/**
	 * Holds one row's views; getView fills a new holder on every call because rows are not reused.
	 */
	static class ViewHolder {
		TextView storeName;
		TextView storeName2;
		TextView levelName;
		TextView integral;
		TextView vipName;
		TextView vipTel;
		TextView vipBalance;
		TextView cardNumber;
		TextView useRecord;
		LinearLayout vipLl;
		LinearLayout vipMoreLl;
	}


}
