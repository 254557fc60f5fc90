/*
 * Shows a pull-to-refresh list of messages requested from "Game/messagelist" through one
 * ConnectionManager shared by all instances. initDatas posts limit, offset and cid; its callback
 * parses the "list" array into a fresh row list and hands it to mHandler as message 1 when offset
 * is 0 or message 2 otherwise. flushDataList then either replaces or extends dataList, which the
 * adapter displays, and ends the matching refresh or load-more state. Tapping a row opens its
 * "page" through UniOneFactory, and EventBus registration is paired across onAttach and onDetach.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class MessageFragment extends AbstractSimpleLazyLifeCycleFragment {

    private Context ctx;

    private XRefreshView xRefreshView;

    private KingListItemAdapter mAdapter;
    private MyListView mListView;

    /**
     * Static, so every instance of this fragment sends its requests through the same manager,
     * created once in the static block below.
     */
    private static ConnectionManager connectionManager;

    public UserBean userBean;

    /**
     * Paging state for the next request; initView and onRefresh reset it to offset 0 and limit 20
     * before the first request, so the initial 10 is never sent.
     */
    public int limit = 10;
    public int offset = 0;
    public String cid = "0";

    /**
     * Hold the "notify" and "notify2" maps of the most recent response that parsed.
     */
    private JsonMap notifyInfo = null;
    private JsonMap notifyInfo2 = null;

    static {
        connectionManager = new ConnectionManager();
    }

    private View mBaseView;

    protected ProgressHUD hud;
    protected ACache mcache;

    /**
     * The rows on screen; the adapter receives this same list object through setData, so changes
     * here show after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

    /**
     * Rows of the latest response; the handler overwrites this with the message's own list before
     * flushing.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();
    /**
     * Created with the fragment; request callbacks route their rows through it so that the list is
     * changed by handleMessage.
     */
    private final mainHandler mHandler = new mainHandler(this);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(context);
        // Registration is needed for onGetMessage to receive events and is undone in onDetach, so
        // each attach registers once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    public static MessageFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        MessageFragment selectedFragment = new MessageFragment();
        selectedFragment.setArguments(args);
        return selectedFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_message;
    }

    @Override
    protected void initView(View view) {
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        // Sizes the spacer view to the status bar height so the header sits below the bar.
        layoutParams.height = getStatusBarHeight();
        mBaseView = view;
        view.findViewById(R.id.include1).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.header_title)).setText("信息");
        view.findViewById(R.id.notify_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mListView = (MyListView) view.findViewById(R.id.listview);
        // The adapter starts without data; getCount reports 0 until flushDataList calls setData.
        mAdapter = new KingListItemAdapter(ctx);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        xRefreshView = (XRefreshView) view.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down restarts from the first page; with offset 0 the response is posted
                // as message 1 and replaces the whole list.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Moves to the next page of 20: offset 0 becomes 20, then 40, while limit stays
                // 20, so pages line up without overlap.
                offset += 20;
                initDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dataList directly because the adapter shows that same list;
                // each row needs a "page" value for toString to succeed.
                HashMap<String, Object> item = dataList.get(position);
                goUni(item.get("page").toString());

            }
        });
        // First load when the view is built, using the same first-page settings as a refresh.
        offset = 0;
        limit = 20;
        initDatas();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent msg) {

    }

    /**
     * Sends the current paging state as a JSON body, for example
     * {"limit":20,"offset":0,"cid":"0"}, and routes the parsed rows back through mHandler.
     */
    private void initDatas() {
        try {
            JSONStringer js = new JSONStringer();
            js.object();
            js.key("limit").value(limit);
            js.key("offset").value(offset);
            js.key("cid").value(cid);
            js.endObject();
            Log.i("---", js.toString());

            connectionManager.ClientPostV2(js.toString(), "Game/messagelist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    // Only a response without error and with content is parsed; anything else goes
                    // to the else branch, which ends the refresh without touching the list.
                    if (error == null && !response.isEmpty()) {
                        try {
                            dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                            notifyInfo = response.getJsonMap("notify");
                            notifyInfo2 = response.getJsonMap("notify2");
                            // Converts the response's "list" array into row maps; a missing or
                            // malformed list throws and lands in the catch above.
                            dataListTmp = connectionManager.jsonToArrayList(response.getList("list"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            xRefreshView.stopRefresh(); // an answer that can't be read keeps the list
                            return;
                        }
                        // The offset at the time the response arrives picks the action: 0 replaces
                        // the list, while for example 20 appends.
                        if (offset == 0) {
                            mHandler.obtainMessage(1, dataListTmp).sendToTarget();
                        } else {
                            mHandler.obtainMessage(2, dataListTmp).sendToTarget();
                        }

                    } else { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                    }
                }
            });

        } catch (JSONException e) {
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");

        }
    }

    /**
     * Applies a batch from mHandler: what 1 replaces dataList and stops the pull-down refresh,
     * what 2 appends and stops load-more; nothing happens unless boo is true, which the handler
     * always passes.
     */
    public void flushDataList(Message msg, boolean boo) {
        if (msg.what == 1 && boo) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            // Clearing is done after the copy, so the rows already added to dataList stay on
            // screen.
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && boo) {
            // An empty page leaves dataList unchanged but still rebinds and notifies before
            // load-more is stopped.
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

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inner class so that getView can load images with the fragment's ctx.
     */
    public class KingListItemAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list;
        private Context context;

        public KingListItemAdapter(Context context) {
            this.context = context;
            this.list = list;
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // list stays null until setData, so the list view shows no rows before the first
            // response.
            if (list == null) {
                return 0;
            }
            return list.size();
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
            if (convertView == null) {
                // Inflates only when there is no recycled row to reuse.
                convertView = View.inflate(context, R.layout.act_frag_message_list_item, null);
            }
            HashMap<String, Object> data = list.get(position);
            // Looks up the row's four views again on every call instead of reading a cached holder
            // from the view's tag.
            ViewHolder holder = new ViewHolder(convertView);

            // Each row map must carry non-null "title", "num", "content" and "image" values,
            // because toString is called on each.
            holder.title.setText("" + data.get("title").toString());
            holder.now_num.setText("" + data.get("num").toString());
            holder.content.setText("" + data.get("content").toString());
            GlideApp.with(ctx).load(data.get("image")
                    .toString()).into(holder.image);

            return convertView;
        }

        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView now_num;
            private TextView content;
            private LinearLayout btn_go_love;
            private LinearLayout btn_go_comment;
            private LinearLayout image_list;

            public ViewHolder(View view) {
                this.image = view.findViewById(R.id.image);
                this.title = view.findViewById(R.id.title);
                this.now_num = view.findViewById(R.id.num);
                this.content = view.findViewById(R.id.content);
            }

            public ViewHolder getHolder(View view) {
                // Reuses the holder stored in the view's tag and creates and stores one only on
                // the first call for that view.
                ViewHolder cachedViewHolder = (ViewHolder) view.getTag();
                if (cachedViewHolder == null) {
                    cachedViewHolder = new ViewHolder(view);
                    view.setTag(cachedViewHolder);
                }
                return cachedViewHolder;
            }
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep the fragment
     * alive; if the fragment is gone, the message is dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MessageFragment> mActivity;

        public mainHandler(MessageFragment activity) {
            mActivity = new WeakReference<MessageFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageFragment activity = mActivity.get();
            if (activity != null) {
                // Each message carries the rows of its own response, so every one is applied.
                activity.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                activity.flushDataList(msg, true);
            }
        }
    }

    /**
     * Opens the given page in the app whose id is cached under "wgt_name".
     */
    private void goUni(String page) {
        String appid = mcache.getAsString("wgt_name");

        UniOneFactory.getInstance().showUni(ctx, appid, page);

    }
}
