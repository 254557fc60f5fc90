/*
 * Shows the user's money records as a paged list with pull-to-refresh and load-more. initView
 * wires the list, its adapter and the refresh view, then asks for the first page. initDatas posts
 * limit and offset to user/getmoneylist and parses the reply into dataListTmp. The result goes to
 * the main thread through mainHandler, as message 1 for the first page or 2 for a later one, and
 * flushDataList then replaces or extends dataList, which the adapter displays. The static boo flag
 * is set by each parsed reply and cleared after each handled message, and flushDataList acts only
 * while it is set.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XScrollView;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.Utils;
import com.ixvenor.wzb.widget.MyListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class MyMoneyActivity extends ConnectionManager {
    public UserBean userBean;
    protected ACache mcache;
    private Context ctx;
    private MyListView mListView;
    private MoneyListItemAdapter mAdapter;
    /**
     * Starts at 10, but initView and onRefresh set it to 20 before any request, and load-more
     * steps offset by 20, so pages are 20 rows at offsets 0, 20, 40 and so on.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * The adapter is given this list by reference, so clearing and refilling it changes what shows
     * at the next notifyDataSetChanged; dataListTmp holds only the last parsed page until
     * flushDataList moves it over.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

    private XRefreshView xRefreshView;
    private XScrollView xscrollview;
    /**
     * Static, so it is shared across instances; initDatas sets it after a page parses and
     * mainHandler clears it after passing it to flushDataList.
     */
    private static boolean boo = true;
    private final mainHandler mHandler = new mainHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_money_list);
        ctx = this;
        initView();
    }

    private void initView() {
        Utils.getToday();

        TextView header_title = findViewById(R.id.header_title);
        header_title.setText("我的钱包");
        Button header_left_btn = findViewById(R.id.header_left_btn);
        header_left_btn.setVisibility(View.VISIBLE);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView = findViewById(R.id.listview);
        mAdapter = new MoneyListItemAdapter(ctx);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a finger drag closes whichever row SwipeLayoutManagerSecond reports as
                // open, so a swiped-open row does not stay open while the list scrolls.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Log.i("----", "----click1");
                    SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        xRefreshView = (XRefreshView) findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down restarts from the first page; the request then carries offset 0, so
                // its reply replaces the rows rather than appending.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Example: after a refresh and two load-mores offset is 40, so this request asks
                // for rows 40 to 59.
                offset = offset + 20;
                initDatas();
            }
        });
        xRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("----", "----click222");
                SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
            }
        });
        offset = 0;
        limit = 20;
        initDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("----", "----planlistfragment==");
    }

    private void initDatas() {
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("limit").value(limit);
            jsonStringer.key("offset").value(offset);
            jsonStringer.endObject();
            Log.i("mJson2.toString()", jsonStringer.toString());
            final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
            ClientPost(jsonStringer.toString(), "user/getmoneylist", new StringCallback() {
                @Override
                public void onResponse(String response) {
                    // hud comes from ConnectionManager and is dismissed only if it is showing.
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    Log.i("response", response);
                    try {
                        // The previous page is dropped first; jsonToArray from ConnectionManager
                        // turns the JSON array into the row maps.
                        dataListTmp.clear();
                        JSONArray array = new JSONArray(response);
                        dataListTmp = MyMoneyActivity.this.jsonToArray(array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Not a list of records: the rows stay, the pull ends and a load-more
                        // steps back so that page is asked for again.
                        if (sentOffset != 0 && offset == sentOffset) {
                            // Example: sentOffset 40 with offset still 40 gives 20, so the next
                            // load-more asks for 40 again; if a refresh reset offset to 0 in the
                            // meantime, it stays 0.
                            offset = sentOffset - 20;
                        }
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    // Set before the message is sent, so flushDataList acts on this page when
                    // mainHandler delivers it.
                    boo = true;
                    // The offset this request was sent with, not the current one, picks the
                    // message: 1 replaces the rows and 2 appends them.
                    if (sentOffset == 0) {
                        mHandler.sendEmptyMessage(1);
                    } else {
                        mHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread from mainHandler and does nothing unless the passed flag is true; a
     * later page that came back empty leaves the rows as they were but still ends the load-more.
     */
    public void flushDataList(Message msg, boolean boo) {
        if (msg.what == 1 && boo) {
            dataList.clear();
            // Copying into dataList rather than assigning keeps it the same object the adapter
            // holds, and lets dataListTmp be cleared right after.
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && boo) {
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
            xRefreshView.stopLoadMore();
        }
        Log.i("----", "----dataList333==" + dataList.toString());
    }

    /**
     * Draws nothing until setData supplies a list, because getCount reports 0 while list is null.
     */
    public class MoneyListItemAdapter extends BaseAdapter {
        private Context context;
        ArrayList<HashMap<String, Object>> list;

        public MoneyListItemAdapter(Context c) {
            this.context = c;
            this.list = list;
        }

        /**
         * Keeps the reference, not a copy, so later changes to the passed list show after
         * notifyDataSetChanged.
         */
        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int idx) {
            return list.get(idx);
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        @Override
        public View getView(final int idx, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered; a recycled view is refilled
            // below.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.act_my_money_list_item, null);
            }
            HashMap<String, Object> item = list.get(idx);
            final TextView name1 = convertView.findViewById(R.id.name1);
            final TextView name2 = convertView.findViewById(R.id.name2);
            final TextView name3 = convertView.findViewById(R.id.name3);

            // Concatenating with "" turns a missing key into the text "null" instead of throwing.
            name1.setText("" + item.get("name1"));
            name2.setText("" + item.get("name2"));
            name3.setText("" + item.get("name3"));


            convertView.setTag(idx);
            return convertView;
        }
    }

    /**
     * Static, with a weak reference, so a queued message does not keep a finished activity
     * reachable; if the activity is gone the message is ignored and boo is left as it was.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MyMoneyActivity> mActivity;

        public mainHandler(MyMoneyActivity activity) {
            mActivity = new WeakReference<MyMoneyActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyMoneyActivity activity = mActivity.get();
            if (activity != null) {
                // Passes the flag and then clears it, so a second message handled before another
                // reply sets boo again reaches flushDataList with false and changes nothing.
                activity.flushDataList(msg, boo);
                boo = false;
            }
        }
    }
}
