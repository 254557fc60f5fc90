/*
 * Shows a list of named times, lets the user change each one with a 24-hour picker, and keeps each
 * choice in an ACache store so the next launch shows it. initView builds the header and the list,
 * then fills data_list from a default string array, taking a stored time over the default where
 * one exists. Each row is a map with a "name" and a "time" key, with the time as "HH:mm". The
 * adapter holds the same list instance, so every change to data_list is followed by
 * notifyDataSetChanged. A pick in the dialog edits the row map, writes it under "time_" plus the
 * name, and redraws the list.
 */
package com.ixvenor.wzb.my;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TimeSetActivity extends ConnectionManager
{
    protected ACache mcache;
    private Context ctx;
    private TextView item_username;
    private MyListView mListView;
    private TimeListAdapter rAdapter;
    /**
     * Backing rows for the list; the adapter receives this same instance through setData, not a
     * copy.
     */
    public ArrayList<HashMap<String ,Object>> data_list = new ArrayList<HashMap<String, Object>>();
    public UserBean userBean;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_time_set);
        ctx = this;
        initView();
    }

    private void initView()
    {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("时间起始设置");

        Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back button only closes the screen; each time is already stored at the
                // moment it is picked.
                finish();
            }
        });

        mListView = (MyListView) findViewById(R.id.listview);
        rAdapter = new TimeListAdapter(ctx);
        mListView.setDivider(null);
        mListView.setAdapter(rAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The row map is captured as final so the dialog callback can edit it in place
                // after this click handler has returned.
                final HashMap<String ,Object> info = data_list.get(position);
                String time_str = ""+info.get("time").toString();
                // Splits "HH:mm" into hour and minute so the picker opens on the current value,
                // e.g. "07:30" gives H=7 and i=30; a value without a colon throws when the second
                // part is read.
                String[] time_arr = time_str.split(":");
                int H = Integer.valueOf(time_arr[0]);
                int i = Integer.valueOf(time_arr[1]);
                Log.i("----",time_str+"____"+H+"..."+i);

                Calendar mCalendar = Calendar.getInstance();

                TimePickerDialog mTimePickerDialog = new TimePickerDialog(ctx,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view,
                                                  int hourOfDay, int minute) {
                                // Pads single digits so the stored form stays two-digit, e.g. hour
                                // 7 and minute 5 become "07:05", which the click handler splits
                                // back the same way.
                                String H = ""+ ((hourOfDay<10)?("0"+hourOfDay):hourOfDay);
                                String i = ""+ ((minute<10)?("0"+minute):minute);
                                info.put("time",H+":"+i);
                                data_list.set(position,info);
                                // Writes under the same "time_"+name key that the loading loop
                                // below reads, so the pick is shown again when the screen is
                                // rebuilt.
                                updateTimeFromName(info.get("name").toString(),info.get("time").toString());

                                // Rebinds the shared list and redraws it; runOnUiThread runs the
                                // block at once when the caller is already on the UI thread.
                                TimeSetActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        rAdapter.setData(data_list);
                                        rAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }, H, i, true);  //true、false代表24时制或12时制
                mTimePickerDialog.show();
            }
        });

        // The named times: each name's last picked time, else its default ("name,HH:mm").
        mcache = ACache.get(this);
        // Each row is split on commas, with part 0 as the name and part 1 as the default, e.g. a
        // row "a,07:30" yields name "a", and a value stored under "time_a" replaces "07:30".
        for (String row : getResources().getStringArray(R.array.time_set_default)) {
            HashMap<String ,Object> time = new HashMap<String, Object>();
            time.put("name", row.split(",")[0]);
            String saved = mcache.getAsString("time_" + row.split(",")[0]);
            time.put("time", saved != null ? saved : row.split(",")[1]);
            data_list.add(time);
        }
        rAdapter.setData(data_list);
        rAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores T_time under "time_" plus the row name ST, the same key prefix that is read when the
     * list is built.
     */
    private void updateTimeFromName(String ST, String T_time){
        mcache.put("time_" + ST, T_time);
    }

    /**
     * 时间列表显示的数组适配器
     */
    public class TimeListAdapter extends BaseAdapter {
        Context context;

        ArrayList<HashMap<String ,Object>> list;

        private LayoutInflater mInflater;

        public TimeListAdapter(Context context) {
            this.context = context;
            this.mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps a reference to the given list, so later edits to it show up after
         * notifyDataSetChanged without another setData call.
         */
        public void setData(ArrayList<HashMap<String ,Object>> list) {
            this.list = list;
        }

        /**
         * Returns 0 until setData has been called, so the list view can be attached before any
         * data exists.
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
            // Inflates a row only when the list view offers no recycled one; the child views are
            // looked up again on every call.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.act_my_time_set_item, null);
            }
            ImageView S_image = (ImageView)convertView.findViewById(R.id.item_icon);
            TextView S_name = (TextView)convertView.findViewById(R.id.item_name);
            TextView S_time = (TextView)convertView.findViewById(R.id.item_time);

            String image = info.get("name").toString();
            S_name.setText(""+info.get("name").toString());
            S_time.setText(""+info.get("time").toString());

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


}
