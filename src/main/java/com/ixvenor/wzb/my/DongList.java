/*
 * Shows a paged list of records fetched from the "user/getdonglist" endpoint, with pull-to-refresh
 * and load-more driven by an XRefreshView. initScoreData posts the type, limit and offset as JSON,
 * and the response is parsed into dataListTmp. A message to mainHandler then has flushDataList run
 * on the main thread: message 1 (first page) replaces dataList and message 2 (later page) appends
 * to it. Each response sets the static flag boo true and the handler clears it after one flush, so
 * each response is flushed at most once. offset, limit, dataList, dataListTmp and hud are
 * inherited rather than declared here.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class DongList extends ConnectionManager {

    private LinearLayout line_money,xlist;
    private MyListView mListView;

    private DongListAdapter rAdapter;
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<>();

    private XRefreshView xRefreshView;

    private String from = "index";
    private String stype = "score";

    private int select_money = -1;

    /**
     * Sends the response results from the network callback to the main thread, where flushDataList
     * touches the views.
     */
    private final mainHandler mHandler = new mainHandler(DongList.this);
    /**
     * Static, so it is shared by every DongList instance; it is the gate that lets a flush through
     * once per response.
     */
    private static boolean boo = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_dong_list);

        initView();
    }

    private void initView() {
        line_money = findViewById(R.id.line_money);
        xlist = findViewById(R.id.xlist);

        final TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText("贡献明细");

        final Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                finish();
            }
        });

        mListView = (MyListView) findViewById(R.id.listview);
        rAdapter = new DongListAdapter(DongList.this);
        mListView.setDivider(null);
        mListView.setAdapter(rAdapter);

        xRefreshView = findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);

        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh asks again from the first page with a page size of 20; because the
                // offset sent is 0, the response replaces the list instead of being appended.
                offset = 0; limit= 20;
                initScoreData(stype);
            }

            @Override
            public void onLoadMore(boolean isSilent) {
                // Steps forward by a fixed 20, whatever limit holds. For example, after two
                // load-mores the offset is 40, so with limit 20 the request asks for rows 40 to
                // 59.
                offset += 20;
                initScoreData(stype);
            }
        });

        // The first load uses the inherited offset and limit as they stand when the screen opens.
        initScoreData(stype);
    }


    /*刷新列表数据*/
    public void flushDataList(android.os.Message msg, boolean boo) {
        // When boo is false the message is dropped, because that response has already been
        // flushed.
        if (msg.what == 1 && boo) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            // The adapter is handed the dataList reference itself, so later changes to dataList
            // show up after the next notify.
            rAdapter.setData(dataList);
            rAdapter.notifyDataSetChanged();
            // Emptied so the same page cannot be added a second time.
            dataListTmp.clear();
            if(hud!=null&&hud.isShowing()) {
                hud.dismiss();
            }
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && boo) {
            // An empty page, such as one past the end, leaves dataList unchanged but still
            // refreshes the adapter and ends the load-more state.
            if(this.dataListTmp.size()!=0) {
                int size = this.dataListTmp.size();
                this.dataList.addAll(this.dataListTmp);
                this.dataListTmp.clear();
                rAdapter.setData(this.dataList);
                rAdapter.notifyDataSetChanged();
            }else{
                rAdapter.setData(this.dataList);
                rAdapter.notifyDataSetChanged();
            }
            if(hud!=null&&hud.isShowing()) {
                hud.dismiss();
            }
            // Ends the footer's loading state, so a further load-more can start.
            xRefreshView.stopLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*加载贡献明细*/
    private void initScoreData(final String stype) {
        try {
            // Builds a body such as {"type":"score","limit":20,"offset":40}.
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("type").value(stype);
            mJson.key("limit").value(limit);
            mJson.key("offset").value(offset);
            mJson.endObject();
            Log.i("mJson2.toString()", "" + mJson.toString());
            final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
            ClientPostV2(mJson.toString(), "user/getdonglist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap jm, Exception error) {
                    // Runs for every response, including failed ones; the error argument is never
                    // checked.
                    if(hud!=null&&hud.isShowing()) {
                        hud.dismiss();
                    }
                    // The offset the request was sent with decides whether it replaces the list or
                    // is appended, not the one at arrival.
                    dataListTmp.clear();
                    dataListTmp = jsonToArrayList(jm.getList("list"));
                    // Reopens the gate that the handler closed after the previous flush.
                    boo = true;
                    if (sentOffset == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }});
        } catch (JSONException e) {
            // A JSON build failure prints its stack trace and no request is sent; any other
            // exception is dropped without output.
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    /**
     * Renders the rows in whichever list setData last gave it; it reports zero rows until setData
     * has been called.
     */
    public class DongListAdapter extends BaseAdapter {
        Context context;
        ArrayList<HashMap<String, Object>> list;
        private LayoutInflater mInflater;
        private String type;

        public DongListAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }
        public void setType(String type) {
            this.type = type;
        }
        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return this.list.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row map must hold non-null "status" and "num" entries, or this method throws.
            HashMap<String, Object> mData = this.list.get(position);

            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.act_my_shouru_item, null);
            }

            TextView t_name = (TextView) convertView.findViewById(R.id.name);
            TextView t_desc = (TextView) convertView.findViewById(R.id.desc);
            TextView t_money = (TextView) convertView.findViewById(R.id.money);

            // "status" must parse as an integer, or a NumberFormatException is thrown.
            int n_status = Integer.valueOf(mData.get("status").toString());

            // The "" + prefix shows a missing value as the text "null" instead of throwing.
            t_name.setText("" + mData.get("name"));
            t_desc.setText("" + mData.get("tdate"));
            // The "type" text comes directly before "num"; for example, type "+" with num 15 shows
            // "+15".
            t_money.setText(mData.get("type") + mData.get("num").toString());

            // The tag holds the row position.
            convertView.setTag(position);
            return convertView;
        }

        private class ViewHolder {
            ImageView imageBg;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Holds the activity only through a weak reference, so a message arriving after the activity
     * has been collected does nothing.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<DongList> mActivity;

        public mainHandler(DongList activity) {
            mActivity = new WeakReference<DongList>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DongList activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // Passes in the current gate value and then closes the gate, so a second
                    // message from the same response is ignored.
                    activity.flushDataList(msg, boo);
                    boo = false;
                } else if (msg.what == 2) {
                    activity.flushDataList(msg, boo);
                    boo = false;
                }

            }
        }
    }
}
