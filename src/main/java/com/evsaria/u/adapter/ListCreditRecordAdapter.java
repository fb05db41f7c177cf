/*
 * Feeds credit records to a list view, one row per record showing its date, amount and restaurant
 * name, reusing rows through a ViewHolder kept in each row's tag.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.CreditRecordInfo;

import java.util.ArrayList;

public class ListCreditRecordAdapter extends BaseAdapter {

    private Context                       context;
    private ArrayList<CreditRecordInfo> creditRecordInfos;

    public ListCreditRecordAdapter(Context context, ArrayList<CreditRecordInfo> infos) {
        this.context = context;
        creditRecordInfos = infos;
    }

    @Override
    public int getCount() {
        return creditRecordInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return creditRecordInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_credit_record, null);
            viewHolder = new ViewHolder();
            viewHolder.recordDate = (TextView) convertView.findViewById(R.id.record_date);
            viewHolder.payMoney = (TextView) convertView.findViewById(R.id.pay_money);
            viewHolder.storeName = (TextView) convertView.findViewById(R.id.store_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CreditRecordInfo info = creditRecordInfos.get(position);
        viewHolder.recordDate.setText(info.getDataTime());
        // Concatenating with an empty string hands the amount's text form to the CharSequence
        // overload of setText.
        viewHolder.payMoney.setText(info.getMoney()+"");
        viewHolder.storeName.setText(info.getRestaurantName());
        return convertView;
    }

    static class ViewHolder {
        TextView recordDate;
        TextView payMoney;
        TextView storeName;
    }
}
