/*
 * Shows stores as rows with a picture, name, distance, area, cuisine, four feature icons and an
 * optional queue count. getView reuses recycled rows through a ViewHolder kept as the view tag, so
 * each branch sets visibility both ways to clear state left by the previous store. Pictures load
 * through one FinalBitmapM created per adapter. The queue count line appears only while
 * isShowQueueCount is true; the two-argument constructor leaves it false, and setShowQueueCount
 * can change it.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.ItemStore;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPSetting;

import java.util.List;

/**
 * 商店列表Adapter
 */
public class ListStoresAdapter extends BaseAdapter {
	private Context context;
	private List<ItemStore> listStores;
	/**
	 * Created once in the constructor and shared by every row's picture load.
	 */
	private FinalBitmapM finalBitmapM;
	private boolean isShowQueueCount;

	public ListStoresAdapter(Context context, List<ItemStore> listStores) {
		this.context = context;
		this.listStores = listStores;
		this.finalBitmapM = FinalBitmapM.createDefault(context);
	}
	
	/**
	 * Chains to the two-argument constructor first, so the list and image loader are set before
	 * the flag.
	 */
	public ListStoresAdapter(Context context, List<ItemStore> listStores,boolean isShowQueueCount) {
		this(context, listStores);
		this.isShowQueueCount = isShowQueueCount;
	}

	public boolean isShowQueueCount() {
		return isShowQueueCount;
	}

	/**
	 * Only stores the flag; rows already drawn change only when getView runs again, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setShowQueueCount(boolean isShowQueueCount) {
		this.isShowQueueCount = isShowQueueCount;
	}

	@Override
	public int getCount() {
		return listStores.size();
	}

	@Override
	public Object getItem(int position) {
		return listStores.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the store's getMerId value, so ids follow the store rather than its
		// position.
		return listStores.get(position).getMerId();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (v == null) {
			v = View.inflate(context, R.layout.item_list_store, null);
			viewHolder = new ViewHolder();
			viewHolder.imgShow = (ImageView) v
					.findViewById(R.id.itemlist_store_img_show);
			viewHolder.imgReserve = (ImageView) v.findViewById(R.id.itemlist_store_img_reserve);
			viewHolder.imgTakeOut = (ImageView) v.findViewById(R.id.itemlist_store_img_takeout);
			viewHolder.imgOrderDish = (ImageView) v.findViewById(R.id.itemlist_store_img_orderdish);
			viewHolder.imgQueue = (ImageView) v.findViewById(R.id.itemlist_store_img_queue);
			viewHolder.txtName = (TextView) v
					.findViewById(R.id.itemlist_store_txt_name);
			viewHolder.txtQueue = (TextView) v.findViewById(R.id.itemlist_store_txt_queuecount);
			viewHolder.txtLocation = (TextView) v
					.findViewById(R.id.itemlist_store_txt_location);
			viewHolder.txtTaste = (TextView) v
					.findViewById(R.id.itemlist_store_txt_taste);
			viewHolder.txtDistance = (TextView) v
					.findViewById(R.id.itemlist_store_txt_distance);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		ItemStore store = listStores.get(position);
		// picurl holds one or more URLs separated by commas, and only the first is displayed.
		// Nothing is loaded when the split gives no URLs, and the placeholder is shown instead.
		List<String> listPicUrls = StringUtil.getStringListByString(store
				.getPicurl(), ",");
		if (!ListUtil.isNullOrEmpty(listPicUrls)) {
			// A new SPSetting is built for each row to supply isLoadImageInMobile as the third
			// argument.
			finalBitmapM.display(viewHolder.imgShow, listPicUrls.get(0),
					new SPSetting(context).isLoadImageInMobile());
		} else {
			viewHolder.imgShow.setImageResource(R.drawable.nullimg);
		}
		viewHolder.txtName.setText(store.getName());
		viewHolder.txtDistance.setText(String.format(context.getResources()
				.getString(R.string.storelist_fomart_distance), store
				.getDistance()));
		viewHolder.txtLocation.setText(store.getArea());
		viewHolder.txtTaste.setText(store.getCookingName());
		
		// 设置点餐图标显示
		if(store.getState() == 1) {
			viewHolder.imgOrderDish.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgOrderDish.setVisibility(View.GONE);
		}
		// 设置预定图标显示
		if(store.getIsBook() == 1) {
			viewHolder.imgReserve.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgReserve.setVisibility(View.GONE);
		}
		// 设置外卖图标显示
		if(store.getIsOutSale() == 1) {
			viewHolder.imgTakeOut.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgTakeOut.setVisibility(View.GONE);
		}
		// 设置排队图标显示
		if(store.getIsArranging() == 1) {
			viewHolder.imgQueue.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgQueue.setVisibility(View.GONE);
		}
		
		if (isShowQueueCount) {
			viewHolder.txtQueue.setVisibility(View.VISIBLE);
			// The count comes from getArrangingCunt, formatted into storelist_fomart_queuecount.
			viewHolder.txtQueue.setText(String.format(
					context.getString(R.string.storelist_fomart_queuecount),
					store.getArrangingCunt()));
		} else {
			viewHolder.txtQueue.setVisibility(View.GONE);
		}
		return v;
	}

	static class ViewHolder {
		ImageView imgShow;
		ImageView imgReserve;
		ImageView imgTakeOut;
		ImageView imgOrderDish;
		ImageView imgQueue;
		TextView txtName;
		TextView txtQueue;
		TextView txtLocation;
		TextView txtTaste;
		TextView txtDistance;
	}
}
