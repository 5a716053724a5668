package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.cservice.data.FaqItem;

import java.util.List;

/**
 * FAQ titles, one cell each; an item without a title (list padding) is an empty cell.
 */
public class SimpleTextGridViewAdapter extends ArrayAdapter<FaqItem> {
    public SimpleTextGridViewAdapter(Context context, List<FaqItem> faqs) {
        super(context, android.R.layout.simple_list_item_1, faqs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).title);
        return view;
    }
}
