/*
 * Shows a paged list of orders filtered by one of five status tabs, and opens an order's detail
 * page through UniOneFactory when a row is tapped. Each tab click, pull-down refresh or load-more
 * sets cid and offset, then calls initDatas, which posts limit, offset and status to the
 * order-list endpoint. The response rows travel through mainHandler as message 1 (replace, for
 * offset 0) or message 2 (append), and flushDataList copies them into dataList, which the adapter
 * shares by reference. A response that returns after the user has switched tabs is dropped by
 * comparing the request's status with the current cid.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Relies on ctx and mcache being set in onAttach; the paging fields below are shared by every
 * request this fragment makes.
 */
public class MarketRecordFragment extends AbstractSimpleLazyLifeCycleFragment {
    /**
     * Static, so one ConnectionManager serves every instance of this fragment.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Built at construction, so the Handler binds to the looper of the thread that constructs the
     * fragment; the response callback posts rows to it.
     */
    private final mainHandler mHandler = new mainHandler(this);
    public UserBean userBean;
    /**
     * Page size sent as limit; load-more advances offset by this amount.
     */
    public int limit = 20;
    /**
     * Row index the next request starts at; 0 means its response replaces the list instead of
     * appending.
     */
    public int offset = 0;
    /**
     * Status filter sent with each request; menu1 to menu5 set it to 1, 2, 3, 9 and 4 in that
     * order.
     */
    public int cid = 1;
    /**
     * Rows shown by the adapter, which holds this same list after setData; item clicks index into
     * it by position.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Rows of the latest response, handed to the handler inside the message and emptied once
     * copied into dataList.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();

    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();
    private Context ctx;
    private MyListView mListView;
    private KingListItemAdapter mAdapter;
    private LoadingDialog loadingDialog;
    private XRefreshView xRefreshView;
    private View mBaseView;
    protected ProgressHUD hud;
    protected ACache mcache;

    /**
     * Stores position under "index" in the arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static MarketRecordFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        MarketRecordFragment fragment = new MarketRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(final View view) {
        // Sizes the status bar spacer to the height getStatusBarHeight returns.
        int statusBarH = getStatusBarHeight();
        view.findViewById(R.id.statusBarView).getLayoutParams().height = statusBarH;
        mBaseView = view;
        view.findViewById(R.id.include1).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.header_title)).setText("我的订单");
        view.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Resets all five tabs first, so only the clicked one ends up bold, black and
                // underlined.
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu1)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mBaseView.findViewById(R.id.menu1)).setTextColor(Color.parseColor("#000000"));
                mBaseView.findViewById(R.id.line_1).setBackgroundResource(R.drawable.a_line_sel);
                // Switching tab restarts at the first page, so the response replaces the list.
                cid = 1;
                offset = 0;
                initDatas();
            }
        });
        view.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu2)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mBaseView.findViewById(R.id.menu2)).setTextColor(Color.parseColor("#000000"));
                mBaseView.findViewById(R.id.line_2).setBackgroundResource(R.drawable.a_line_sel);
                cid = 2;
                offset = 0;
                initDatas();
            }
        });
        view.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu3)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mBaseView.findViewById(R.id.menu3)).setTextColor(Color.parseColor("#000000"));

                mBaseView.findViewById(R.id.line_3).setBackgroundResource(R.drawable.a_line_sel);
                cid = 3;
                offset = 0;
                initDatas();
            }
        });
        view.findViewById(R.id.menu4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu4)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mBaseView.findViewById(R.id.menu4)).setTextColor(Color.parseColor("#000000"));

                mBaseView.findViewById(R.id.line_4).setBackgroundResource(R.drawable.a_line_sel);
                // This tab sends status 9, while menu5 sends 4.
                cid = 9;
                offset = 0;
                initDatas();
            }
        });
        view.findViewById(R.id.menu5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                initMenuTxt();
                ((TextView) view.findViewById(R.id.menu5)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) mBaseView.findViewById(R.id.menu5)).setTextColor(Color.parseColor("#000000"));
                mBaseView.findViewById(R.id.line_5).setBackgroundResource(R.drawable.a_line_sel);
                cid = 4;
                offset = 0;
                initDatas();
            }
        });

        mListView = view.findViewById(R.id.listview);
        // Uses ctx from onAttach; the adapter shows no rows until the first message 1 calls
        // setData.
        mAdapter = new KingListItemAdapter(ctx);
        mListView.setAdapter(mAdapter);

        xRefreshView = view.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(false);//true开启加载更多
        xRefreshView.setPinnedTime(500);//刷新时间
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        // Both callbacks reuse initDatas; offset alone decides whether the response replaces or
        // appends.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                offset = 0;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances by one page: with limit 20, offsets go 0, 20, 40, and any non-zero
                // offset makes the response append.
                offset = offset + limit;
                initDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each row must carry an "id", or toString throws; the skey comes from the static
                // user info.
                HashMap<String, Object> hashMap = dataList.get(position);
                goUni("pages/Jk/order_detail?id=" + hashMap.get("id").toString() + "&skey=" + UserBean.myInfoBean.getSkey());
            }
        });

        // The first load uses whatever cid holds, 1 on a new fragment, and starts from the first
        // page.
        offset = 0;
        limit = 20;
        initDatas();

        // Created after the first request is sent; message 3 in mainHandler closes it.
        loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setTextSize(22);
    }

    /**
     * Puts all five tabs in the unselected look: grey text, normal typeface and the plain
     * underline drawable.
     */
    private void initMenuTxt() {
        ((TextView) mBaseView.findViewById(R.id.menu1)).setTextColor(Color.parseColor("#333333"));
        ((TextView) mBaseView.findViewById(R.id.menu2)).setTextColor(Color.parseColor("#333333"));
        ((TextView) mBaseView.findViewById(R.id.menu3)).setTextColor(Color.parseColor("#333333"));
        ((TextView) mBaseView.findViewById(R.id.menu4)).setTextColor(Color.parseColor("#333333"));
        ((TextView) mBaseView.findViewById(R.id.menu5)).setTextColor(Color.parseColor("#333333"));

        ((TextView) mBaseView.findViewById(R.id.menu1)).setTypeface(Typeface.DEFAULT);
        ((TextView) mBaseView.findViewById(R.id.menu2)).setTypeface(Typeface.DEFAULT);
        ((TextView) mBaseView.findViewById(R.id.menu3)).setTypeface(Typeface.DEFAULT);
        ((TextView) mBaseView.findViewById(R.id.menu4)).setTypeface(Typeface.DEFAULT);
        ((TextView) mBaseView.findViewById(R.id.menu5)).setTypeface(Typeface.DEFAULT);

        mBaseView.findViewById(R.id.line_1).setBackgroundResource(R.drawable.a_line);
        mBaseView.findViewById(R.id.line_2).setBackgroundResource(R.drawable.a_line);
        mBaseView.findViewById(R.id.line_3).setBackgroundResource(R.drawable.a_line);
        mBaseView.findViewById(R.id.line_4).setBackgroundResource(R.drawable.a_line);
        mBaseView.findViewById(R.id.line_5).setBackgroundResource(R.drawable.a_line);
    }

    @Override
    protected int getLayoutRes() {
        // The layout must contain every id initView looks up (header, five menu and line pairs,
        // listview, custom_view), or the calls on them throw.
        return R.layout.act_frag_market_record;
    }

    @Override
    protected void onFragmentResume() {
        // Adds nothing to the base behaviour; loading starts only from initView and the tab and
        // refresh callbacks.
        super.onFragmentResume();
    }

    /**
     * Applies response rows on its looper thread, and holds the fragment weakly so a pending
     * message does not keep it alive.
     */
    private class mainHandler extends Handler {
        private final WeakReference<MarketRecordFragment> mActivity;

        public mainHandler(MarketRecordFragment activity) {
            mActivity = new WeakReference<MarketRecordFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 3 carries a row index as its obj; every other what value carries a row list.
            if (msg.what == 3) {
                loadingDialog.close();
                // Throws NumberFormatException if obj's text is not an integer.
                int i = Integer.parseInt(msg.obj.toString());
                click_game(i);

            } else {
                MarketRecordFragment activity = mActivity.get();
                if (activity != null) {
                    // Each message carries the rows of its own response, so every one is applied.
                    activity.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                    // Passes true so flushDataList applies the message; msg.what then picks
                    // replace or append.
                    activity.flushDataList(msg, true);
                }
            }
        }
    }

    /**
     * Reads the row's "game" map; wgtName forms the cache key "version_" + wgtName, and both
     * wgt_version and any cached value must parse as integers or NumberFormatException is thrown.
     */
    private void click_game(int i) {
        HashMap<String, Object> hashMap = dataList.get(i);
        Log.e("----click_game:", hashMap.toString());

        HashMap<String, Object> gameMap = (HashMap<String, Object>) hashMap.get("game");
        String wgt_name = gameMap.get("wgtName").toString();
        Integer.parseInt(gameMap.get("wgt_version").toString());

        String old_version_str = mcache.getAsString("version_" + wgt_name);
        if (old_version_str != null) {
            Integer.parseInt(old_version_str);
        }
    }

    private void initDatas() {
        // Shown for every request and dismissed at the top of the response callback, before any
        // other check.
        hud = ProgressHUD.show(ctx, "正在查询，请稍后……", true, true, null);
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);
            // Example: on menu4's first page the body is {"limit":20,"offset":0,"status":9}.
            mJson2.key("status").value(cid);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            // Captured when the request is sent, because cid and offset can change before the
            // response returns.
            final int requestStatus = cid, requestOffset = offset;
            connectionManager.ClientPostV2(mJson2.toString(), "Jk/orderlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (hud != null && hud.isShowing())
                        hud.dismiss();
                    if (error != null) { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                        return;
                    }
                    if (requestStatus != cid) { // a tab left since: its rows are not this tab's
                        return;
                    }
                    try {
                        // If reading "list" fails, dataListTmp stays empty, so a first page shows
                        // as empty and an appended page adds nothing.
                        dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                        dataListTmp = connectionManager.jsonToArrayList(response.getList("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request's own offset decides: 0 replaces the list, any other appends.
                    if (requestOffset == 0) {
                        // Message 1 makes flushDataList replace dataList and stop the pull-down
                        // animation.
                        mHandler.obtainMessage(1, dataListTmp).sendToTarget();
                    } else {
                        // Message 2 makes flushDataList append and stop the load-more footer.
                        mHandler.obtainMessage(2, dataListTmp).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            // Reached if building the body fails, in which case ClientPostV2 is never called.
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }
    }

    /**
     * The item view must itself be an ImageView, or the cast in the constructor throws
     * ClassCastException.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selLine;

        public ImageHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView;
        }
    }

    /**
     * Message 1 replaces the whole list and message 2 appends to it, with the rows the message
     * carried (dataListTmp); either one is applied only while the flag is true.
     */
    public void flushDataList(Message msg, boolean refreshFlag) {
        // The copy into dataList comes before dataListTmp is cleared, since that list is the one
        // the message carried.
        if (msg.what == 1 && refreshFlag) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (msg.what == 2 && refreshFlag) {
            // An empty page still rebinds and ends the load-more, so the footer does not stay
            // open.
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

    /**
     * Binds dataList rows; list is null until setData, which getCount reports as zero rows.
     */
    public class KingListItemAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list;
        private Context context;

        public KingListItemAdapter(Context context) {
            this.context = context;
            this.list = list;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.list = data;
        }

        @Override
        public int getCount() {
            if (list == null)
                return 0;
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
                // Inflates only when no recycled view is given; otherwise the recycled row is
                // reused and its title overwritten.
                convertView = View.inflate(context, R.layout.act_frag_market_record_item, null);
            }
            HashMap<String, Object> hashMap = list.get(position);
            // Looks up the row's views on every call rather than caching them through getHolder.
            ViewHolder holder = new ViewHolder(convertView);

            // Only the title is filled, from the row's "teacher" value; a missing key shows as
            // "null" through string concatenation.
            holder.title.setText("服务技师：" + hashMap.get("teacher"));

            return convertView;
        }

        private class ViewHolder {
            private TextView title, price, num, dtime, tag1;

            public ViewHolder(View convertView) {
                this.title = (TextView) convertView.findViewById(R.id.title);
                this.price = (TextView) convertView.findViewById(R.id.price);
                this.num = (TextView) convertView.findViewById(R.id.num);
                this.dtime = (TextView) convertView.findViewById(R.id.dtime);
                this.tag1 = (TextView) convertView.findViewById(R.id.tag1);
            }

            /**
             * Caches the holder in the view's tag, so later calls for the same view skip the
             * findViewById lookups.
             */
            public ViewHolder getHolder(View convertView) {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }
                return holder;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initView, initDatas, goUni and click_game all use ctx and mcache, so they must be set
        // before those run.
        this.ctx = context;
        mcache = ACache.get(context);
        // Registered here and unregistered in onDetach; EventBus needs the @Subscribe method at
        // the end of the class.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void goUni(String pagePath) {
        // The cached "wgt_name" picks what showUni opens, with pagePath as the page inside it;
        // null is passed on if nothing is cached.
        String wgt_name = mcache.getAsString("wgt_name");
        Log.e("----goUni:", pagePath + "," + wgt_name);
        UniOneFactory.getInstance().showUni(ctx, wgt_name, pagePath);
    }

    /**
     * Handles no events, but gives EventBus the subscriber method that register requires, since
     * register throws for a class that has none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent msg) {
    }


}
