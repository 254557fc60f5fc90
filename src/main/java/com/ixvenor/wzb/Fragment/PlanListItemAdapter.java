/*
 * Binds a list of string-keyed maps to swipeable rows, one row per map, showing name, work_time
 * and tdate, with the name colored by status. setData swaps the backing list by reference. Each
 * row's two buttons close and forget the open swipe row through the SwipeLayoutManagerSecond
 * singleton, then post an EventBus MessageEvent of type "end" or "del" carrying the row position.
 * The list itself is never changed here, so subscribers must act on that position.
 */
package com.ixvenor.wzb.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.home.widget.SwipeLayoutSecond;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class PlanListItemAdapter extends BaseAdapter implements SwipeLayoutSecond.OnSwipeStateChangeListener {

    private Context context;
    /**
     * Held by reference from setData, so changes the caller makes appear on the next
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, Object>> list;

    public PlanListItemAdapter(Context context) {
        this.context = context;
    }
    public void setData(ArrayList<HashMap<String, Object>> e){
        list = e;
    }
    @Override
    public int getCount()
    {

        // Until setData is called the list is null, and the adapter reports zero rows instead of
        // failing.
        if (list == null)
        {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they do not stay attached to an item once rows are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        // Recycled rows keep their inflated layout; only new rows are inflated, with no parent.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.act_my_mem_list_item, null);
        }
        HashMap<String, Object> mapData = list.get(position);
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        // status, work_time and tdate must be present and non-null or toString throws; a missing
        // name only renders as the text null.
        final String status = "" + mapData.get("status").toString();
        viewHolder.tvName.setText("" + mapData.get("name"));
        viewHolder.work_time.setText("" + mapData.get("work_time").toString());
        viewHolder.tdate.setText("" + mapData.get("tdate").toString());
        // Only the exact values finish and jump get their own name color; any other status,
        // including an empty one, gets the default.
        if (status.equals("finish")) {
            viewHolder.tvName.setTextColor(Color.parseColor("#d4237a"));
        } else {
            if (status.equals("jump")) {
                viewHolder.tvName.setTextColor(Color.parseColor("#2738a0"));
            } else {
                viewHolder.tvName.setTextColor(Color.parseColor("#333333"));
            }
        }

        // The position tag is reset on every bind because rows are recycled, so the swipe
        // callbacks always see the row's current index.
        viewHolder.swipeLayout.setTag(position);
        viewHolder.swipeLayout.setOnSwipeStateChangeListener(this);

        // A new listener is attached on every bind and captures that bind's position; the open row
        // is closed and cleared before the end event is posted.
        viewHolder.finish_it.setOnClickListener(new View.OnClickListener() {//设置完成啦
            @Override
            public void onClick(View view) {
                PlanListItemAdapter.this.notifyDataSetChanged();
                SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
                SwipeLayoutManagerSecond.getInstance().clearCurrentLayout();
                EventBus.getDefault().post(MessageEvent.getInstance("end",position));
            }
        });
        // Same sequence as the finish button, but it posts a del event.
        viewHolder.next_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlanListItemAdapter.this.notifyDataSetChanged();
                SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
                SwipeLayoutManagerSecond.getInstance().clearCurrentLayout();
                EventBus.getDefault().post(MessageEvent.getInstance("del",position));
            }
        });
        return convertView;
    }

    @Override
    public void onOpen(Object position) {

    }

    @Override
    public void onClose(Object position) {

    }

    private static class ViewHolder
    {
        private TextView tvName;
        private TextView work_time;
        private TextView tdate;
        private Button next_it;
        private Button finish_it;

        private SwipeLayoutSecond swipeLayout;
        public ViewHolder(View convertView)
        {
            tvName = (TextView) convertView.findViewById(R.id.name);
            work_time = (TextView) convertView.findViewById(R.id.work_time);
            tdate = (TextView) convertView.findViewById(R.id.tdate);
            next_it = (Button) convertView.findViewById(R.id.next_it);
            finish_it = (Button) convertView.findViewById(R.id.finish_it);
            swipeLayout = (SwipeLayoutSecond) convertView.findViewById(R.id.swipe_layout);

        }

        /**
         * The holder is cached in the row's tag, so findViewById runs once per inflated view; this
         * relies on nothing else using convertView's tag.
         */
        public static ViewHolder getHolder(View convertView)
        {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null)
            {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
