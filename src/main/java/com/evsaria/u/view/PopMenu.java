/*
 * Shows a popup window whose content view holds a ListView with one TextView row per given string.
 * Text color, text size and layout params are applied by the inner adapter only when it inflates a
 * new row, so they should be set before rows are first drawn. A row click goes to a
 * PopMenuOnItemClickListener with this menu and the row position, and the id field is a plain
 * caller-set tag.
 */
package com.evsaria.u.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsaria.u.R;

public class PopMenu extends PopupWindow {

	private ListView listViewItems;
	private int id;
	private PopMenuOnItemClickListener popMenuOnItemClickListener;

	// 默认选项字体颜色
	private int itemTxtColor = -1;

	// 设置选项字体大小
	private int itemTxtSize = -1;

	private RelativeLayout.LayoutParams itemLayoutParams;

	/**
	 * 获取选项列表
	 * 
	 * @return 选项列表
	 */
	public ListView getListView() {
		return listViewItems;
	}

	/**
	 * 
	 * @param context
	 *            Activity
	 * @param view
	 *            菜单窗口布局
	 * @param strsItems
	 *            要加载的选项集
	 */
	public PopMenu(Context context, View view, int width, String[] strsItems) {
		super(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The passed view must contain a ListView with the id dia_menu_list, or the adapter cannot
		// be attached.
		listViewItems = (ListView) view.findViewById(R.id.dia_menu_list);
		listViewItems.setAdapter(new ListDiaMenuAdapter(context, strsItems));
		this.setFocusable(true);
		this.setTouchable(true);
		// A background drawable, together with being focusable and outside-touchable, lets touches
		// outside the window dismiss it.
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.c_d_transparent));
		this.setOutsideTouchable(true);
	}

	public PopMenu(Context context, int width, String[] strsItems) {
		// The pop_menu layout supplies the ListView that the main constructor looks up.
		this(context, View.inflate(context, R.layout.pop_menu, null), width, strsItems);
	}

	/**
	 * 设置选项字体颜色
	 * 
	 * @param itemTxtColor
	 */
	public void setItemTextColor(int itemTxtColor) {
		this.itemTxtColor = itemTxtColor;
	}

	public void setItemTextSize(int itemTxtSize) {
		this.itemTxtSize = itemTxtSize;
	}

	public void setItemLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		this.itemLayoutParams = layoutParams;
	}

	private class ListDiaMenuAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private String[] strs;

		public ListDiaMenuAdapter(Context context, String[] strs) {
			this.strs = strs;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the label's hashCode, so duplicate labels share an id; the click
			// listener is given the position instead.
			return strs[position].hashCode();
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			TextView txtview;
			// Styling runs only for freshly inflated rows, and the TextView is cached in the tag;
			// recycled rows skip styling and only get new text.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_list_diamenu,null);
				txtview = (TextView) convertView.findViewById(R.id.item_listdiamenu_txt);
				if (itemTxtColor != -1) {
					txtview.setTextColor(itemTxtColor);
				}
				if (itemLayoutParams != null) {
					txtview.setLayoutParams(itemLayoutParams);
				}
				if (itemTxtSize != -1) {
					txtview.setTextSize(itemTxtSize);
				}
				convertView.setTag(txtview);
			} else {
				txtview = (TextView) convertView.getTag();
			}
			txtview.setText(strs[position]);
			return convertView;
		}
	}

	/**
	 * 获取菜单ID
	 * 
	 * @return
	 */
	public int getId() {
		return id;
	}

	/**
	 * 为弹出式窗口设置ID
	 * 
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	public PopMenuOnItemClickListener getPopMenuOnItemClickListener() {
		return popMenuOnItemClickListener;
	}

	public void setPopMenuOnItemClickListener(final PopMenuOnItemClickListener popMenuOnItemClickListener) {
		// Passing null is ignored, so the earlier listener and the list's click handler stay in
		// place.
		if (popMenuOnItemClickListener != null) {
			this.popMenuOnItemClickListener = popMenuOnItemClickListener;
			listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					popMenuOnItemClickListener.onPopMenuItemClick(PopMenu.this,position);
				}
			});
		}
	}

	public interface PopMenuOnItemClickListener {
		void onPopMenuItemClick(PopMenu popMenu,int position);
	}
}
