/*
 * Shows a team's members in two tabs, "sso1" and "sso2", fetched from "User/getTuanList", with
 * pull-to-refresh, load-more and swipeable rows. initDatas posts stype, limit and offset as JSON.
 * The response fills the num_tuan and num_active counters and dataListTmp, then sends mainHandler
 * message 1 for offset 0 or message 2 otherwise. On the main thread, flushDataList then replaces
 * or extends dataList. Switching tabs empties the adapter, resets paging and fetches the new tab's
 * first page. The static boo flag is set by each response and cleared after one flush.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.RoundedImageView;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MemListActivity extends ConnectionManager {

    protected ACache mcache;
    public UserBean userBean;

    /**
     * Paging starts with 10 rows from offset 0; a refresh or a tab switch changes the page size to
     * 20.
     */
    public int limit = 10;
    public int offset = 0;

    /**
     * dataList holds the rows the adapter shows, and dataListTmp holds the latest response page
     * until it is flushed.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

    /**
     * Read from the "info" intent extra; it stays an empty map when that extra is absent.
     */
    private HashMap<String, Object> info = new HashMap<String, Object>();

    private Context ctx;

    private XScrollView xscrollview;
    private MyListView mListView;
    private MemItemAdapter mAdapter;
    private XRefreshView xRefreshView;
    private TextView menu1,menu2;

    private final mainHandler mHandler = new mainHandler(MemListActivity.this);
    /**
     * Static, so it is shared by every instance of this class; it gates one flush per response.
     */
    private static boolean boo = true;

    /**
     * The key of the current tab, sent as "stype" and changed by the two tab buttons.
     */
    private String stype = "sso1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.parseColor("#004010"), MemListActivity.this);
        setContentView(R.layout.act_my_mem_list);
        this.ctx = MemListActivity.this;

        //接收参数
        Intent intent = getIntent();
        if (!intent.equals(null)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The map is replaced only when the extras carry an "info" key.
                if(extras.containsKey("info")){
                    info= (HashMap<String, Object>)extras.getSerializable("info");
                }
            }
        }
        initView();
    }

    private void initView() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        // UserBean.myInfoBean is static and must be set before this screen opens, or this line
        // throws.
        headerTitle.setText("我的团队:"+UserBean.myInfoBean.getSso_id());

        Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MemListActivity.this.finish();
            }
        });

        mListView = (MyListView) findViewById(R.id.listview);
        mAdapter = new MemItemAdapter(ctx);

        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the user starts a touch scroll, any swipe row left open is closed through
                // the shared SwipeLayoutManagerSecond instance.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Log.i("----", "----click1");
                    SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        xRefreshView = findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);

        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh asks again from offset 0 with page size 20, so the response replaces
                // the list.
                offset = 0; limit=20;
                initDatas(stype);
            }

            @Override
            public void onLoadMore(boolean isSilent) {
                // Each load-more moves the offset forward by the page size: 10 after the first
                // load, 20 after a refresh or a tab switch.
                offset += limit;
                initDatas(stype);
            }
        });

        xRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("----", "----click222");
                // A tap on the refresh container also closes an open swipe row.
                SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
            }
        });

        // The first load sends limit 10 and offset 0.
        this.initDatas(stype);

        menu1 = (TextView) findViewById(R.id.menu1);
        menu2 = (TextView) findViewById(R.id.menu2);

        menu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null to setData makes getCount return 0, and attaching the adapter again
                // rebuilds the list from the now empty adapter, so the old tab's rows disappear
                // before the new tab's page arrives.
                stype = "sso1";
                menu1.setTextColor(Color.parseColor("#0d8028"));
                menu2.setTextColor(Color.parseColor("#999999"));
                mAdapter.setData(null);
                mListView.setAdapter(mAdapter);
                offset = 0; limit=20;
                initDatas(stype);
            }
        });
        menu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the first tab's handler, with the highlight colors swapped.
                stype = "sso2";
                menu1.setTextColor(Color.parseColor("#999999"));
                menu2.setTextColor(Color.parseColor("#0d8028"));
                mAdapter.setData(null);
                mListView.setAdapter(mAdapter);
                offset = 0; limit=20;
                initDatas(stype);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("----", "----planlistfragment==");
    }

    private void initDatas(final String stype) {
        try {
            // Builds a body such as {"stype":"sso2","limit":20,"offset":20}.
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("stype").value(stype);
            mJson.key("limit").value(limit);
            mJson.key("offset").value(offset);
            mJson.endObject();
            Log.i("mJson2.toString()", "" + mJson.toString());
            final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
            ClientPostV2(mJson.toString(), "User/getTuanList", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap jm, Exception error) {
                    // Runs for every response, including failed ones; the error argument is never
                    // checked.
                    if(hud!=null&&hud.isShowing()) {
                        hud.dismiss();
                    }
                    // If any read throws, the stack trace is printed and dataListTmp stays the
                    // empty cleared list, yet the message is still sent. A first-page response
                    // then empties the shown list, and a later page adds nothing.
                    try {
                        dataListTmp.clear();
                        final String num_tuan = jm.getString("num_tuan");
                        final String num_active = jm.getString("num_active");
                        dataListTmp = jsonToArrayList(jm.getList("list"));
                        // runOnUiThread posts the counter update to the main thread, or runs it at
                        // once if the callback is already on the main thread.
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView) findViewById(R.id.num_tuan)).setText(""+num_tuan);
                                ((TextView) findViewById(R.id.num_active)).setText(""+num_active);
                            }});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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

    /*刷新列表数据*/
    public void flushDataList(android.os.Message msg, boolean boo) {
        // Message 1 replaces the rows, and is dropped when boo is false because that response has
        // already been flushed. Unlike the other list screen, the progress dialog is not dismissed
        // here; only onResponse dismisses it.
        if (msg.what == 1 && boo) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && boo) {
            // An empty page leaves dataList unchanged but still refreshes the adapter and ends the
            // load-more state.
            if(this.dataListTmp.size()!=0) {
                this.dataList.addAll(this.dataListTmp);
                this.dataListTmp.clear();
                mAdapter.setData(this.dataList);
                mAdapter.notifyDataSetChanged();
            }else{
                mAdapter.setData(this.dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }
        // Runs for every message, including ones that were dropped or had another "what" value.
        Log.i("----", "----dataList333==" + dataList.toString());
    }

    /**
     * Renders the members in the list given by setData; null is accepted and shows no rows.
     */
    public class MemItemAdapter extends BaseAdapter {
        private Context context;
        ArrayList<HashMap<String, Object>> list;

        public MemItemAdapter(Context context) {
            this.context = context;
            this.list = list;
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            if (null == this.list) {
                return 0;
            }
            return this.list.size();
        }

        @Override
        public Object getItem(int i) {
            return this.list.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row still shows the previous member, so every field below must be set
            // again for each row.
            if (convertView == null) {
                convertView = View.inflate(this.context, R.layout.act_my_mem_list_item, null);
            }

            // Each member map must hold non-null "avator", "nickname", "reg_time" and "status"
            // entries, or getView throws.
            final HashMap<String, Object> cUser = this.list.get(i);


            ViewHolder holder = new ViewHolder();

            TextView t_realname = (TextView) convertView.findViewById(R.id.realname);
            TextView t_reg_time = (TextView) convertView.findViewById(R.id.reg_time);
            TextView t_status_name = (TextView) convertView.findViewById(R.id.status_name);
            RoundedImageView t_avator = (RoundedImageView) convertView.findViewById(R.id.avator);

            // The avatar loads only when its string is longer than 8 characters. Otherwise the row
            // shows the placeholder, not the avatar of the member it showed before.
            if (!cUser.get("avator").toString().equals("") && cUser.get("avator").toString().length() > 8) {
                // Glide shows the launcher icon while the image loads; mContext is inherited.
                GlideApp.with(MemListActivity.this.mContext).load(cUser.get("avator").toString())
                        .placeholder(R.mipmap.ic_launcher)
                        .into(t_avator);
            } else {
                // Clearing also cancels any load still pending on a recycled row, so a late image
                // from an earlier member cannot arrive here.
                GlideApp.with(MemListActivity.this.mContext).clear(t_avator);
                t_avator.setImageResource(R.mipmap.ic_launcher);
            }

            t_realname.setText("" + cUser.get("nickname").toString());
            t_reg_time.setText("" + cUser.get("reg_time").toString());
            t_status_name.setText("" + cUser.get("status").toString());


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView imageBg;
        }
    }


    /**
     * Holds the activity weakly, so a message arriving after the activity has been collected does
     * nothing.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<MemListActivity> mActivity;

        public mainHandler(MemListActivity activity) {
            mActivity = new WeakReference<MemListActivity>(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            MemListActivity activity = mActivity.get();
            if (activity != null) {
                // Forwards every message whatever its "what" value; flushDataList acts only on 1
                // and 2, after which the gate is closed.
                activity.flushDataList(msg, boo);
                boo = false;
            }
        }
    }
}
