/*
 * Shows a grid of shop goods loaded page by page from the "Psell/getlist" endpoint, with
 * pull-to-refresh and pull-up loading. initDatas posts limit and offset. Its callback turns the
 * response's "list" into rows and posts them to mainHandler as message 1 (replace) or 2 (append),
 * and flushDataList copies them into dataList, which the grid adapter reads by reference. Tapping
 * a cell builds a page URL from the row's "page" and "id" plus the user's skey and opens it
 * through UniOneFactory. The fragment is registered with EventBus from onAttach to onDetach.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.ixvenor.wzb.tools.GlideCornerTransform;
import com.ixvenor.wzb.widget.MyGridView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class GoodsListFragment extends AbstractSimpleLazyLifeCycleFragment {

    private View mBaseView;
    private Context ctx;
    protected ProgressHUD hud;
    protected ACache mcache;
    public UserBean userBean;
    private LoadingDialog loadingDialog;  //显示游戏加载加载框

    /**
     * Static, so every instance of this fragment sends its requests through the same
     * ConnectionManager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();

    private MyGridView mListView;
    private TagGrideAdapter mAdapter;
    private XRefreshView xRefreshView;
    /**
     * limit starts at 10, but initView and onRefresh set it to 20 before they request. Load-more
     * keeps 20 and steps offset by 20, so pages cover rows 0–19, 20–39 and so on.
     */
    public int limit = 10;
    public int offset = 0;
    public String cid = "1";
    /**
     * dataList holds every row on screen and is the very list the adapter reads. dataListTmp holds
     * the newest response's rows until flushDataList merges them.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();
    private final mainHandler mHandler = new mainHandler(this);


    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_goods;
    }

    @Override
    protected void initView(View inflate) {

        // Sets the placeholder's height from the inherited getStatusBarHeight.
        inflate.findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();

        mBaseView = inflate;

        mBaseView.findViewById(R.id.include1).setVisibility(View.VISIBLE);
        ((TextView) mBaseView.findViewById(R.id.header_title)).setText("精选商城");

        mListView = mBaseView.findViewById(R.id.listview);
        // Uses ctx stored in onAttach, so this must run after onAttach or the adapter gets a null
        // context.
        mAdapter = new TagGrideAdapter(ctx);
        mListView.setAdapter(mAdapter);

        xRefreshView = mBaseView.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        // Both callbacks go through initDatas, and the offset sent decides whether the response
        // replaces or extends the grid.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // limit stays 20 here, so a second load-more asks for rows from offset 40.
                offset += 20;
                initDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList, which matches the grid because the adapter holds the
                // same list. Each row needs "page" and "id", or toString on null throws; page
                // "detail" with id 7 opens "detail?id=7&skey=…".
                HashMap<String, Object> info2 = dataList.get(position);
                String page = info2.get("page").toString();
                String link = info2.get("id").toString();

                Log.e("====gds", page + "?id=" + link);
                goUni(page + "?id=" + link + "&skey=" + userBean.myInfoBean.getSkey());
            }
        });

        offset = 0;
        limit = 20;
        initDatas();
        // Built after the first request is sent; the only close call is in mainHandler's message 3
        // branch.
        loadingDialog = new LoadingDialog(ctx);//显示游戏加载加载框
        loadingDialog.setTextSize(22f);

    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(ctx);
        // Pairs with unregister in onDetach, so MessageEvent posts reach this fragment only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent request) {
    }

    /**
     * Reads the tapped row's nested "game" map and its "wgtName" and "wgt_version". The version
     * must be a decimal integer or parseInt throws NumberFormatException, and the cached
     * "version_" plus wgtName value is parsed only when present.
     */
    private void click_game(int position) {
        HashMap<String, Object> info2 = dataList.get(position);
        Log.e("----click_game:", info2.toString());
        HashMap<String, String> game = (HashMap) info2.get("game");
        String id = game.get("wgtName").toString();
        String version = game.get("wgt_version").toString();
        final int new_version = Integer.parseInt(version);
        String last_version = mcache.getAsString("version_" + id);
        //从缓存中取出已经热重启的安装包版本
        if (last_version != null) {
            int last = Integer.parseInt(last_version);

        }

    }


    /**
     * Puts index in the argument Bundle under "index", which the system keeps when it recreates
     * the fragment.
     */
    public static GoodsListFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);

        GoodsListFragment fragment = new GoodsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that built the
     * fragment. Message 1 replaces the grid, 2 appends, and 3 opens a game at the position carried
     * in obj.
     */
    private class mainHandler extends Handler {

        private final WeakReference<GoodsListFragment> mActivity;

        public mainHandler(GoodsListFragment activity) {
            mActivity = new WeakReference<GoodsListFragment>(activity);
        }

        @Override
        public void handleMessage(Message stateMessage) {
            if (stateMessage.what == 3) { //打开小游戏
                loadingDialog.close();  //关闭加载层
                // obj is read through toString, so it may hold the position as an Integer or as a
                // String.
                int position = Integer.parseInt(stateMessage.obj.toString());
                click_game(position);
            } else {
                GoodsListFragment mainActivity = mActivity.get();
                if (mainActivity != null) {
                    // Each message carries the rows of its own response, so every one is applied.
                    mainActivity.dataListTmp = (ArrayList<HashMap<String, Object>>) stateMessage.obj;
                    mainActivity.flushDataList(stateMessage, true);
                }
            }
        }
    }


    //dataList赋值，通知UI刷新
    public void flushDataList(Message stateMessage, boolean change) {
        // Code 1 replaces the list and code 2 appends to it, with the rows the message carried
        // (dataListTmp). When change is false nothing happens and no indicator is stopped.
        if (stateMessage.what == 1 && change) { //下拉刷新
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            // Clears the message's own list once its rows are copied; dataList keeps the copies.
            dataListTmp.clear();
            xRefreshView.stopRefresh();  //结束下拉刷新
        } else if (stateMessage.what == 2 && change) { //上拉加载更多
            // An empty page still rebinds the adapter, and stopLoadMore still ends the indicator.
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

    private void initDatas() {
        // A new HUD is shown for each request, and the response callback dismisses it on both
        // success and error.
        hud = ProgressHUD.show(ctx, "正在查询，请稍后……", true, true, null);
        try {
            // For the first page the body is {"limit":20,"offset":0}.
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            // Captured now so the response is applied by the offset it asked for, even if a later
            // pull changes the field before it returns.
            final int requestOffset = offset;

            connectionManager.ClientPostV2(mJson2.toString(), "Psell/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    if (error != null) { // a failed request keeps the grid and ends the pull
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    try {
                        dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                        // If the response has no "list", the exception is caught and dataListTmp
                        // stays empty. A refresh then empties the grid and a load-more adds nothing.
                        dataListTmp = connectionManager.jsonToArrayList(response.getList("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request's offset 0 means replace, and any other offset means append.
                    if (requestOffset == 0) {
                        // The rows travel in obj, so the handler applies exactly this response's
                        // list.
                        mHandler.obtainMessage(1, dataListTmp).sendToTarget();
                    } else {
                        mHandler.obtainMessage(2, dataListTmp).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            // On a JSON build failure no request is sent, and nothing here dismisses the HUD shown
            // above.
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");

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

    //（模块适配器）
    public class TagGrideAdapter extends BaseAdapter {
        // 填充数据的list
        ArrayList<HashMap<String, Object>> list;

        private Context context;

        public TagGrideAdapter(Context ctx) {
            this.context = ctx;
        }

        /**
         * Stores the caller's list reference. flushDataList passes dataList, so the adapter and
         * the fragment read the same rows.
         */
        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Gives 0 until setData runs, since list starts null.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = convertView;
            // A recycled row is reused as it is, and its child views are looked up again below.
            if (convertView == null) {
                view = View.inflate(context, R.layout.act_index_recommend_item, null);
            }


            HashMap<String, Object> info = list.get(position);

            // A fresh holder is built on each call, so findViewById runs for every bound row.
            ViewHolder holder = new ViewHolder(view);
            // title goes through string concatenation, so a missing title shows "null", while
            // price_market and image go through toString and must be present. For price_market 99
            // the price reads "￥99元".
            holder.title.setText(info.get("title") + "");
            holder.tag_name.setText("立即抢购");
            holder.price.setText("￥" + info.get("price_market").toString() + "元");
            GlideApp.with(ctx).load(info.get("image").toString()).transform(new GlideCornerTransform(ctx, 30f)).into(holder.image);

            return view;

        }

        private class ViewHolder {
            private TextView title, price, tag_name, num_liangzi;
            private ImageView image;


            public ViewHolder(View view) {
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.bgimg);
                price = view.findViewById(R.id.price);
                num_liangzi = view.findViewById(R.id.num_liangzi);
                tag_name = view.findViewById(R.id.tag_name);
            }

            /**
             * Gives the holder cached in the view's tag, creating and caching one on first use.
             */
            public ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (holder == null) {
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }
                return holder;
            }

        }
    }

    /**
     * Reads the name cached under "wgt_name" and passes it with url to UniOneFactory's showUni. A
     * url "detail?id=7&skey=abc" is logged as "detail?id=7&skey=*".
     */
    private void goUni(String url) {
        String wgt_name = mcache.getAsString("wgt_name");
        // 日志中隐藏skey
        Log.e("----goUni:", url.replaceAll("skey=[^&]*", "skey=*") + "," + wgt_name);
        UniOneFactory.getInstance().showUni(ctx, wgt_name, url);
    }

    /**
     * Treats the whole item view as the image, so the view passed in must be an ImageView or the
     * cast throws ClassCastException.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selLine;
        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView;
        }
    }
}
