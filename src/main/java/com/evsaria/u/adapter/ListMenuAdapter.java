/*
 * An adapter for a list of ItemMenu that keeps the caller's list, so the caller changes that list
 * and calls notifyDataSetChanged. Each row keeps a ViewHolder in its tag, so recycled rows skip
 * the findViewById lookups.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.ItemMenu;

import java.util.List;

/**
 * Lists saved menus: the restaurant, the dish names, the total price and the time it was saved.
 */
public class ListMenuAdapter extends BaseAdapter {

	private Context context;
	private List<ItemMenu> listMenu;

	public ListMenuAdapter(Context context, List<ItemMenu> listMenu) {
		this.context = context;
		this.listMenu = listMenu;
	}

	@Override
	public int getCount() {
		return listMenu.size();
	}

	@Override
	public Object getItem(int position) {
		return listMenu.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; a recycled row brings its holder
		// back in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.txtStoreName = (TextView) convertView.findViewById(R.id.itemlist_menu_txt_storename);
			viewHolder.txtAllPrice = (TextView) convertView.findViewById(R.id.itemlist_menu_txt_allprice);
			viewHolder.llTime = (LinearLayout) convertView.findViewById(R.id.itemlist_menu_ll_time);
			// The time text is the only child of the time row.
			viewHolder.txtTime = (TextView) viewHolder.llTime.getChildAt(0);
			viewHolder.txtDishNames = (TextView) convertView.findViewById(R.id.itemlist_menu_txt_dishnames);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position indexes the caller's list directly, so that list must not shrink without a
		// notify.
		ItemMenu menu = listMenu.get(position);
		viewHolder.txtStoreName.setText(menu.getRestaurantname());
		// The fomart_price resource is a format string that receives the total price.
		viewHolder.txtAllPrice.setText(String.format(context.getString(R.string.fomart_price), menu.getAllPrice()));
		viewHolder.txtDishNames.setText(menu.getDishNames());
		// A menu without a saved time hides the time row.
		if (TextUtils.isEmpty(menu.getDatatime())) {
			// Both branches set visibility because a recycled row may come from a menu in the
			// other state.
			viewHolder.llTime.setVisibility(View.GONE);
		} else {
			viewHolder.llTime.setVisibility(View.VISIBLE);
			viewHolder.txtTime.setText(menu.getDatatime());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtStoreName;
		TextView txtAllPrice;
		LinearLayout llTime;
		TextView txtTime;
		TextView txtDishNames;
	}
}
