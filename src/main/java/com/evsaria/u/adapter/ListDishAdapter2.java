/*
 * Binds a list of Dish objects to rows of item_list_dish2. Each row shows the first picture from
 * the dish's comma-separated pic string, the name, the price with its unit, the selected count and
 * a flow of taste labels. getView reuses recycled rows through a ViewHolder stored in the view
 * tag, and showFlTastes rebuilds the taste labels on every bind. Tapping a taste label toggles it
 * in that dish's selected-tastes list and flips its background. Selection state therefore lives in
 * the Dish objects of the list passed in, not in the views.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.Dish;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.FlowLayout;

import java.util.List;

public class ListDishAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, not copied, so taste taps write straight into the caller's Dish objects.
	 */
	private List<Dish> listDishs;
	private FinalBitmapM finalBitmapM;

	public ListDishAdapter2(Context context, List<Dish> listDishs) {
		this.context = context;
		this.listDishs = listDishs;
		// One image loader is created per adapter and shared by all rows.
		finalBitmapM = FinalBitmapM.createDefault(context);
	}

	@Override
	public int getCount() {
		return listDishs.size();
	}

	@Override
	public Object getItem(int position) {
		return listDishs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the dish id rather than the position.
		return listDishs.get(position).getDishId();
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its child lookups are cached in the tag once; a recycled row
		// reuses the cached holder.
		if (conView == null) {
			conView = View.inflate(context, R.layout.item_list_dish2, null);
			viewHolder = new ViewHolder();
			viewHolder.imgShow = (ImageView) conView.findViewById(R.id.itemlist_dish_img_dish);
			viewHolder.txtName = (TextView) conView.findViewById(R.id.itemlist_dish_txt_name);
			viewHolder.txtPrice = (TextView) conView.findViewById(R.id.itemlist_dish_txt_price);
			viewHolder.txtCount = (TextView) conView.findViewById(R.id.itemlist_dish_txt_count);
			viewHolder.flTastes = (FlowLayout) conView.findViewById(R.id.itemlist_dish_ll_tastes);
			conView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) conView.getTag();
		}
		Dish item = listDishs.get(position);
		List<String> listPicUrls = StringUtil.getStringListByString(item.getPic(), ",");

		// Resetting to the placeholder first stops a recycled row from keeping the previous dish's
		// picture while loading, or when this dish has no pictures.
		viewHolder.imgShow.setImageResource(R.drawable.nullimg);
		if (!ListUtil.isNullOrEmpty(listPicUrls)) {
			// The mobile-loading setting is read again on every bind, so a change takes effect on
			// the next scroll.
			finalBitmapM.display(viewHolder.imgShow, listPicUrls.get(0), new SPSetting(context).isLoadImageInMobile());
		}

		viewHolder.txtName.setText(item.getDishName());
		viewHolder.txtPrice.setText(String.format(context.getResources().getString(R.string.dishlist_format_price), item.getPrice(),
				item.getUnitCodename()));
		// Count and unit are joined with no separator; for example, count 2 with unit "kg" gives
		// "2kg".
		viewHolder.txtCount.setText(String.valueOf(item.getSelectednumber()) + item.getUnitCodename());

		showFlTastes(position, viewHolder.flTastes);
		return conView;
	}

	private void showFlTastes(final int position, FlowLayout flTastes) {
		// Labels from the row's previous dish must be removed, because the row may be recycled.
		flTastes.removeAllViews();
		List<String> listTastes = StringUtil.getStringListByString(listDishs.get(position).getTastes(), ",");
		System.out.println("tastes " + listTastes.toString());
		for (int i = 0; i < listTastes.size(); i++) {
			final String taste = listTastes.get(i);
			final TextView btn = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			btn.setLayoutParams(lp);
			btn.setText(taste);
			btn.setTextSize(20);
			// The initial background shows whether this taste is already in the dish's selected
			// list.
			if (listDishs.get(position).getListSelectedTastes().contains(taste)) {
				btn.setBackgroundResource(R.color.bg_title);
			} else {
				btn.setBackgroundResource(R.color.transparent);
			}

			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Membership is checked again at click time rather than captured, so repeated
					// taps alternate between removing and adding the taste.
					if (listDishs.get(position).getListSelectedTastes().contains(taste)) {
						btn.setBackgroundResource(R.color.transparent);
						listDishs.get(position).getListSelectedTastes().remove(taste);
					} else {
						btn.setBackgroundResource(R.color.bg_title);
						listDishs.get(position).getListSelectedTastes().add(taste);
					}
				}
			});
			flTastes.addView(btn);
		}
		flTastes.setVisibility(View.VISIBLE);
	}

	static class ViewHolder {
		ImageView imgShow;
		TextView txtName;
		TextView txtPrice;
		TextView txtCount;
		FlowLayout flTastes;
	}

}
