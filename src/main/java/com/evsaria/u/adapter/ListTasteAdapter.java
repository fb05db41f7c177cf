/*
 * Lists taste subcategories by name and highlights one selected position; setSelect stores the
 * position and calls notifyDataSetChanged so every visible row redraws its background.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.Taste;

import java.util.List;

/**
 * 菜谱小分类Adapter
 */
public class ListTasteAdapter extends BaseAdapter {

	private Context context;
	private List<Taste> listTaste;
	/**
	 * Position of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelect is called.
	 */
	private int select;
	
	public int getSelect() {
		return select;
	}

	public void setSelect(int select) {
		this.select = select;
		notifyDataSetChanged();
	}

	public ListTasteAdapter(Context context, List<Taste> listTaste) {
		this.context = context;
		this.listTaste = listTaste;
	}

	@Override
	public int getCount() {
		return listTaste.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row is inflated only when no recycled view is given.
		if (v == null) {
			v = View.inflate(context, R.layout.item_list_taste, null);
			viewHolder = new ViewHolder();
			viewHolder.rlBg = (RelativeLayout) v
					.findViewById(R.id.itemlist_taste_rl_bg);
			viewHolder.txtTasteName = (TextView) v
					.findViewById(R.id.itemlist_taste_txt_name);
			viewHolder.txtNum = (TextView) v
					.findViewById(R.id.itemlist_taste_txt_num);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		Taste taste = listTaste.get(position);
		viewHolder.txtTasteName.setText(taste.getDishCname());
		// Both branches set the background because rows are recycled; without the else, a reused
		// row would keep the pressed drawable from another position.
		if (select==position) {
			viewHolder.rlBg.setBackgroundResource(R.drawable.dishlist_bg_tastepress);
		}else {
			viewHolder.rlBg.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		
		return v;
	}

	static class ViewHolder {
		TextView txtTasteName;
		TextView txtNum;
		RelativeLayout rlBg;
	}
}
