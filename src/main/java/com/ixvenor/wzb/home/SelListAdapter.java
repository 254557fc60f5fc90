/*
 * Backs a list view with single selection over rows held as maps; each row shows its name entry.
 * The row at select_i gets the border_sel_green background and #0094FF text, and every other row
 * gets the blank background and black text. Tapping a row stores its position as the selection and
 * redraws the list. setData keeps the caller's list by reference, so later changes to that list
 * show up on the next redraw.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class SelListAdapter extends BaseAdapter {
    ArrayList<HashMap<String,Object>> list;
    /**
     * Highlighted position; it starts at 0, so the first row is highlighted until something
     * changes it, and a value outside 0..count-1 highlights no row.
     */
    private int select_i=0;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in getView is the row position, read back as a string and parsed, so
            // tapping the row tagged 3 sets select_i to 3.
            String tag = list.get(Integer.parseInt(view.getTag().toString())).get("id").toString();
            select_i = Integer.parseInt(view.getTag().toString());
            // Redrawing calls getView again, so the old row loses its highlight and the new row
            // gains it.
            notifyDataSetChanged();
        }
    };
    Context context;

    /**
     * Does not redraw; the new selection shows only on the next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelect(int select){
        this.select_i = select;
    }

    public SelListAdapter(Context c){
        this.context = c;
    }

    /**
     * The caller must call notifyDataSetChanged for a new list to appear.
     */
    public void setData(ArrayList<HashMap<String,Object>> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        // Before setData the adapter reports zero rows, so the list view does not call getView or
        // getItem while list is null.
        if(list!=null){
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HashMap<String,Object> dic = list.get(position);

        ViewHolder vh = ViewHolder.getVH(convertView, context, R.layout.act_sel_list_item);
        TextView textView = vh.getView(R.id.cateTitle,TextView.class);
        // String concatenation turns a missing name into the text "null" instead of throwing.
        textView.setText(""+dic.get("name"));

        // Both branches set background and colour because a recycled view still carries the
        // styling of the row it showed before.
        if(position==select_i){
            textView.setBackground(ContextCompat.getDrawable(context,R.drawable.border_sel_green));
            textView.setTextColor(Color.parseColor("#0094FF"));
        }else{
            textView.setBackground(ContextCompat.getDrawable(context,R.drawable.blank));
            textView.setTextColor(Color.parseColor("#000000"));
        }

        // The tag is reset on every call since a recycled view holds the position of its previous
        // row.
        vh.convertView.setTag(position);
        vh.convertView.setOnClickListener(onClickListener);

        return vh.convertView;
    }
}
