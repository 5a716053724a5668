package com.zaldavan.sdk.cservice.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.userdata.GlobalData;

import java.util.List;

/**
 * The FAQ types as a vertical tab list (landscape); the selected one in the UI colour.
 */
public class HorizonTabAdapter extends ArrayAdapter<FaqTypeItem> {
    private int selected;

    public HorizonTabAdapter(Context context, List<FaqTypeItem> types) {
        super(context, android.R.layout.simple_list_item_1, types);
    }

    public void setSelectedId(int position) {
        selected = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).type);
        view.setTextColor(position == selected ? GlobalData.getUiColor()
                : getContext().getResources().getColor(R.color.css_color_text_gray));
        return view;
    }
}
