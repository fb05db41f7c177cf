/*
 * Feeds a list of contacts to a list view, one row per contact with name, phone and address. Rows
 * are recycled: a new row is inflated and its text views are cached in a ViewHolder set as its
 * tag, and a reused row takes that holder back from the tag. The contact list is kept by
 * reference, so changes to it show only after the adapter is told its data changed.
 */
package com.evsaria.u.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsaria.u.R;
import com.evsaria.u.model.Contact;

import java.util.List;

public class ListContactAdapter extends BaseAdapter {

    private Context context;
    private List<Contact> listContacts;

    public ListContactAdapter(Context context, List<Contact> listContacts) {
        this.context = context;
        this.listContacts = listContacts;
    }

    @Override
    public int getCount() {
        return listContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return listContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the contacts' own ids rather than list positions.
        return listContacts.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_list_contact, null);
            viewHolder = new ViewHolder();

            viewHolder.txtName = (TextView) convertView.findViewById(R.id.itemlist_contact_txt_name);
            viewHolder.txtPhone = (TextView) convertView.findViewById(R.id.itemlist_contact_txt_phone);
            viewHolder.txtAddress = (TextView) convertView.findViewById(R.id.itemlist_contact_txt_address);
            viewHolder.txtDefault = (TextView) convertView.findViewById(R.id.itemlist_contact_txt_isdefault);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Contact contact = listContacts.get(position);

        viewHolder.txtName.setText(contact.getName());
        viewHolder.txtPhone.setText(contact.getPhone());
        viewHolder.txtAddress.setText(contact.getAddress());

        // Only an ischecked value of exactly 1 shows the default marker; both branches set
        // visibility because a recycled row may still carry the last contact's state.
        if (contact.getIschecked() == 1) {
            viewHolder.txtDefault.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtDefault.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView txtName;
        TextView txtPhone;
        TextView txtAddress;
        TextView txtDefault;
    }
}
