/*
 * Shows reserved dishes as rows of name with tastes, price with the 元 unit, and quantity, reusing
 * recycled row views through a ViewHolder kept as the view tag.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.ReserveDish;

import java.util.List;

public class ListReserveDishAdapter extends BaseAdapter {

	private Context context;
	private List<ReserveDish> listDish;

	public ListReserveDishAdapter(Context context, List<ReserveDish> dishs) {
		this.context = context;
		listDish = dishs;
	}

	@Override
	public int getCount() {
		return listDish.size();
	}

	@Override
	public Object getItem(int position) {
		return listDish.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Views are looked up only when a new row is inflated; a recycled row gets its holder back
		// from the tag.
		if (view == null) {
			view = View.inflate(context,R.layout.item_list_reserve_dish, null);
			viewHolder = new ViewHolder();
			viewHolder.dishName = (TextView) view.findViewById(R.id.dish_name);
			viewHolder.priceAndUnit = (TextView) view.findViewById(R.id.dish_price_and_unit);
			viewHolder.quantityAndUnit = (TextView) view.findViewById(R.id.dish_quantity_and_unit);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		ReserveDish info =listDish.get(position);
		String dishStr = info.getDishName();
		String tasteStr = info.getTastes();
		// A non-empty taste string is wrapped in parentheses after the name, e.g. dish "A" with
		// tastes "b" shows "A(b)"; an empty one leaves just the name.
		if (!tasteStr.equals("")) {
			tasteStr ="("+info.getTastes()+")";
		}
		viewHolder.dishName.setText(dishStr+tasteStr);
		viewHolder.priceAndUnit.setText(info.getPrice()+"元");
		viewHolder.quantityAndUnit.setText(info.getNum());
		return view;
	}

	static class ViewHolder {
		TextView dishName;
		TextView priceAndUnit;
		TextView quantityAndUnit;
	}


}
