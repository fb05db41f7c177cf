/*
 * Feeds a list of dishes to a list view and lets each row change how many of that dish are
 * ordered. Each row shows the first picture from the dish's comma-separated picture field, the
 * formatted price with its unit and the count that orderedDishs reports for the dish id. The add
 * and reduce buttons change the shown count and report old and new counts to orderedDishs, which
 * is shared with the detail dialog opened by tapping the picture; closing that dialog redraws the
 * list so both agree. isShowSum shows or hides the count controls in rows and the dialog.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.e.EnumChangeNumType;
import com.evsaria.u.i.OrderedDishs;
import com.evsaria.u.model.Dish;
import com.evsaria.u.util.FinalBitmapM;
import com.evsaria.u.util.ListUtil;
import com.evsaria.u.util.StringUtil;
import com.evsaria.u.util.sp.SPSetting;
import com.evsaria.u.view.DialogDishDetail;

import java.util.List;

public class ListDishAdapter extends BaseAdapter {

    private Context          context;
    private List<Dish>       listDishs;
    private FinalBitmapM     finalBitmapM;
    private OrderedDishs     orderedDishs;
    /**
     * Defaults to true; a change applies to rows bound and dialogs opened after it.
     */
    private boolean          isShowSum = true;

    public boolean isShowSum() {
        return isShowSum;
    }

    public void setShowSum(boolean isShowSum) {
        this.isShowSum = isShowSum;
    }

    public ListDishAdapter(Context context, List<Dish> listDishs, OrderedDishs orderedDishs) {
        this.context = context;
        this.listDishs = listDishs;
        this.orderedDishs = orderedDishs;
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
        return listDishs.get(position).getDishId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_dish, null);
            viewHolder = new ViewHolder();
            viewHolder.imgShow = (ImageView) convertView.findViewById(R.id.itemlist_dish_img_dish);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.itemlist_dish_txt_name);
            viewHolder.txtPrice = (TextView) convertView.findViewById(R.id.itemlist_dish_txt_price);
            viewHolder.llSum = (LinearLayout) convertView.findViewById(R.id.itemlist_dish_ll_sum);
            viewHolder.imgAdd = (ImageView) convertView.findViewById(R.id.itemlist_dish_img_add);
            viewHolder.imgReduce = (ImageView) convertView.findViewById(R.id.itemlist_dish_img_reduce);
            viewHolder.txtCount = (TextView) convertView.findViewById(R.id.itemlist_dish_txt_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Dish dish = listDishs.get(position);

        List<String> listPicUrls = StringUtil.getStringListByString(dish.getPic(), ",");
        // The placeholder is set first so a recycled row never keeps the previous dish's picture
        // while the new one loads or when the dish has none.
        viewHolder.imgShow.setImageResource(R.drawable.nullimg);
        if (!ListUtil.isNullOrEmpty(listPicUrls)) {
            finalBitmapM.display(viewHolder.imgShow, listPicUrls.get(0), new SPSetting(context).isLoadImageInMobile());
        }
        viewHolder.txtName.setText(dish.getDishName());
        viewHolder.txtPrice.setText(String.format(context.getResources().getString(R.string.dishlist_format_price), dish.getPrice(), dish.getUnitCodename()));
        viewHolder.txtCount.setText(String.valueOf(orderedDishs.getNumInAllSelectedDish(dish.getDishId())));

        if (isShowSum) {
            viewHolder.llSum.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llSum.setVisibility(View.GONE);
        }

        // Listeners are rebuilt on every bind because a recycled row may now stand for a different
        // position and dish.
        viewHolder.imgAdd.setOnClickListener(new ImgCountOnClickListener(position, EnumChangeNumType.ADD, viewHolder));
        viewHolder.imgReduce.setOnClickListener(new ImgCountOnClickListener(position, EnumChangeNumType.REDUCE, viewHolder));
        viewHolder.imgShow.setOnClickListener(new ImgShowOnClickListener(dish));

        return convertView;
    }

    private class ImgCountOnClickListener implements View.OnClickListener {
        private int           position;
        private EnumChangeNumType type;
        private ViewHolder viewHolder;

        public ImgCountOnClickListener(int position, EnumChangeNumType type, ViewHolder viewHolder) {
            this.position = position;
            this.type = type;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // The current count is read back from the row's text, not from orderedDishs. Adding
            // takes 2 to 3 and reports the dish with 2 and 3; reducing stops at zero, so at 0
            // nothing changes and nothing is reported.
            int oldCount = Integer.parseInt(viewHolder.txtCount.getText().toString());
            if (type == EnumChangeNumType.ADD) {
                int newCount = oldCount + 1;
                viewHolder.txtCount.setText(String.valueOf(newCount));
                // Without an orderedDishs the count changes only on screen.
                if (orderedDishs != null) {
                    orderedDishs.onNumChange(listDishs.get(position), oldCount, newCount);
                }
            } else {
                if (oldCount > 0) {
                    int newCount = oldCount - 1;
                    viewHolder.txtCount.setText(String.valueOf(newCount));
                    if (orderedDishs != null) {
                        orderedDishs.onNumChange(listDishs.get(position), oldCount, newCount);
                    }
                }
            }
        }
    }

    private class ImgShowOnClickListener implements View.OnClickListener {
        private Dish                dish;

        public ImgShowOnClickListener(Dish dish) {
            this.dish = dish;
        }

        @Override
        public void onClick(View v) {
            DialogDishDetail dialogDishDetail = new DialogDishDetail(context, dish, orderedDishs, isShowSum);
            dialogDishDetail.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Counts may have changed inside the dialog, so the visible rows are bound
                    // again to read them.
                    notifyDataSetChanged();
                }
            });
            dialogDishDetail.show();
        }
    }

    static class ViewHolder {
        ImageView           imgShow;
        TextView txtName;
        TextView txtPrice;
        LinearLayout        llSum;
        ImageView           imgAdd;
        ImageView           imgReduce;
        TextView txtCount;
    }
}
