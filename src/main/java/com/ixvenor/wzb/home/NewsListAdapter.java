/*
 * Adapts a list of row maps for a ListView, showing each row's "name" in a view obtained through
 * ViewHolder.getVH with the goods list item layout.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsListAdapter extends BaseAdapter {
    Context context;
    private String type;

    ArrayList<HashMap<String, Object>> list;

    public NewsListAdapter(Context context) {
        this.context = context;
        type = "recommend";
    }

    public void setData(ArrayList<HashMap<String, Object>> list) {
        this.list = list;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // The list is null until setData is called, so the view shows no rows until then.
        if (null != list) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> data = list.get(position);

        ViewHolder vh = ViewHolder.getVH(convertView, context, R.layout.act_frag_goods_list_item);
        TextView name = vh.getView(R.id.name, TextView.class);
        // The string concatenation shows a missing name as "null" instead of throwing.
        name.setText("" + data.get("name"));

        // Tags the returned row with its position in the list.
        vh.convertView.setTag(position);
        return vh.convertView;
    }
}
