/*
 * Binds withdrawal history rows to a list, inflating one record view per row that shows the time,
 * the amount, and a reason line with a status word appended. The list is held by reference through
 * setData, so its owner calls notifyDataSetChanged after changing it.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.wzb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TixianListAdapter extends BaseAdapter{

    Context context;

    ArrayList<HashMap<String ,Object>> list;

    private LayoutInflater mInflater;

    public TixianListAdapter(Context context) {
        this.context = context;
        this.mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<HashMap<String ,Object>> list) {
        this.list = list;
    }

    /**
     * Returns 0 until setData has been given a list.
     */
    public int getCount() {
        if (this.list != null) {
            return this.list.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return this.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        HashMap<String ,Object> info = list.get(position);

        ViewHolder h = new ViewHolder();
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.act_my_tixian_record_item, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView desc = (TextView) convertView.findViewById(R.id.desc);
        TextView money = (TextView) convertView.findViewById(R.id.money);

        // String concatenation turns a missing create_time into the text "null" instead of
        // throwing, while a missing money throws, because toString is called on it.
        desc.setText(""+info.get("create_time"));
        money.setText("￥"+info.get("money").toString()+"元");

        // status must be numeric text; codes 0, 1, 2 and 9 each add a tail, and any other code
        // leaves the tail empty, so only the reason is shown.
        int status = Integer.valueOf(info.get("status").toString());
        String tail = "";
        switch (status){
            case 0:
                tail = " - 拒绝";
                break;
            case 1:
                tail = " - 待审";
                break;
            case 2:
                tail = " - 打款失败";
                break;
            case 9:
                tail = " - 通过";
                break;
        }
        // A missing reason also prints as "null" ahead of the tail, e.g. status 1 with no reason
        // gives "null - 待审".
        String reason = info.get("reason")+tail;

        name.setText(reason);

        convertView.setTag(position);

        return convertView;
    }

    /**
     * 存放控件
     */
    private class ViewHolder {
        ImageView imageBg;
    }
}
