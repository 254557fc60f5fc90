/*
 * Shows a paged list of shops filtered by a category chosen from a horizontal strip, and opens a
 * shop's detail page through UniOneFactory when a row is tapped. A category tap, a pull-down
 * refresh and a load-more each reset or advance offset and limit, then call initDatas, which posts
 * a JSON body to Shop/getlist. The response callback parses the shop rows and the category list
 * and passes them to mHandler as message 1, which replaces the rows, or message 2, which appends
 * them. The handler stores the rows in dataListTmp, and flushDataList copies them into dataList,
 * which both the shop adapter and the row click read. cid is read by the request, by the response
 * check and by the category adapter's underline.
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
import com.ixvenor.wzb.widget.HorizontalListView;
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

public class ShopListFragment extends AbstractSimpleLazyLifeCycleFragment {
    private Context ctx;
    /**
     * Static, so every instance of this fragment sends its requests through the same
     * ConnectionManager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * This class never assigns it, yet the shop row click reads its skey, so it must be set before
     * a shop is tapped.
     */
    public UserBean userBean ;
    private LoadingDialog loadingDialog;
    private View mBaseView;
    private MyListView mListView;
    private HorizontalListView cListView;
    private XRefreshView xRefreshView;
    private TagListAdapter mAdapter;
    private CateListAdapter cAdapter;

    /**
     * Paging window sent with each request; initView sets limit to 20 before the first request, so
     * every request asks for 20 rows.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * Currently selected category id, kept as text; it must parse as an int, because both
     * initDatas and CateListAdapter call Integer.parseInt on it.
     */
    public String cid = "1";
    /**
     * Rows shown by TagListAdapter, which holds this same list object; it is filled in place and
     * never reassigned.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Rows of the latest response, passed through the handler message and copied into dataList by
     * flushDataList.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    /**
     * Categories for the strip; each response replaces it with a new list, so flushDataList has to
     * hand the new list to cAdapter again.
     */
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();

    /**
     * Holds the fragment through a weak reference, so queued messages do not keep it alive for the
     * handler's sake.
     */
    private final mainHandler mHandler = new mainHandler(this);

    protected ProgressHUD hud ;
    protected ACache mcache ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(this.ctx);
        // The register call depends on onGetMessage below, since EventBus rejects a subscriber
        // class with no @Subscribe methods.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_shop;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
    }

    /**
     * The index argument is stored in the bundle, but nothing in this class reads it.
     */
    public static ShopListFragment newInstance(int FragmentID) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", FragmentID);
        ShopListFragment fragment = new ShopListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        View sBar = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams params = sBar.getLayoutParams();
        // Sizes the spacer view to the status bar height by changing its existing layout params
        // object in place.
        params.height = getStatusBarHeight();

        mBaseView=view;
        cListView = (HorizontalListView) view.findViewById(R.id.mod_list);
        cAdapter = new CateListAdapter(ctx);
        // Hands over the current mod_list object; this stays valid only until a response replaces
        // mod_list.
        cAdapter.setData(mod_list);
        cListView.setAdapter(cAdapter);
        cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mod_list, the same list the strip displays after each flush.
                HashMap<String, Object> item = mod_list.get(position);
                cid = item.get("id").toString();
                // Redraws the strip so the underline follows the new cid before any data arrives.
                cAdapter.notifyDataSetChanged();

                // A new category always starts again from its first page of 20.
                offset = 0;
                limit = 20;

                initDatas();
            }
        });

        mListView = view.findViewById(R.id.listview);
        mAdapter = new TagListAdapter(ctx);
        mListView.setAdapter(mAdapter);

        xRefreshView = view.findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);

        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A refresh reloads the first page, and offset 0 makes the response replace the
                // rows instead of appending them.
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances one page and leaves limit as set; for example, offset 0 becomes 20,
                // which requests rows 20 to 39.
                offset = offset + 20;

                initDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = dataList.get(position);
                // Builds the detail path from the row id and the user's skey; for example, id 7
                // gives pages/shop/detail?id=7&skey= followed by the skey.
                goUni("pages/shop/detail?id="+item.get("id").toString()+"&skey="+userBean.myInfoBean.getSkey());
            }
        });

        // Loads the first page of the default category as soon as the views exist.
        offset = 0;
        limit = 20;
        initDatas();

        // Created after the first request has been sent; handler message 3 closes it.
        loadingDialog = new LoadingDialog(ctx);
        loadingDialog.setTextSize(22);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

    }

    /**
     * Reached only through handler message 3, with the row position as its argument.
     */
    private void click_game(int position){
        HashMap<String, Object> item = dataList.get(position);
        Log.e("----click_game:",item.toString());
        HashMap<String, Object> game = (HashMap<String, Object>) item.get("game");
        String wgtName = game.get("wgtName").toString();
        // Both the row's wgt_version and the cached version_ value must be integer text, or
        // parseInt throws.
        int wgt_version = Integer.parseInt(game.get("wgt_version").toString());
        String ver_tmp = mcache.getAsString("version_"+wgtName);
        if (ver_tmp!=null){
            int version_tmp = Integer.parseInt(ver_tmp);
        }
    }

    /**
     * 加载数据
     */
    private void initDatas() {
        // The progress HUD is shown before the request, and the response callback dismisses it on
        // both success and error.
        hud = ProgressHUD.show(ctx, "正在查询，请稍后……", true, true, null);

        try {
            // Builds a body such as {"limit":20,"offset":0,"cid":1}; if cid is not numeric,
            // parseInt throws, the generic catch handles it, and no request is sent.
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);

            mJson2.key("cid").value(Integer.parseInt(cid));

            mJson2.endObject();

            Log.i("mJson2.toString()", mJson2.toString());
            // Captures the category at send time, so the callback can tell whether the user has
            // moved to another one since.
            final String requestCid = cid;
            connectionManager.ClientPostV2(mJson2.toString(), "Shop/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response,Exception error) {
                    if (hud != null) {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                    }
                    if (error != null) { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                        return;
                    }
                    if (!requestCid.equals(cid)) { // a category left since: its shops are not this one's
                        return;
                    }
                    try {
                        dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                        // If parsing throws, dataListTmp remains the empty list created above; on
                        // the first page, that empty list then replaces the shown rows.
                        dataListTmp = connectionManager.jsonToArrayList(response.getList("list"));
                        mod_list = connectionManager.jsonToArrayList(response.getList("cate_list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // offset is read when the response arrives; 0 selects message 1 (replace), and
                    // any other value selects message 2 (append).
                    if (offset == 0) {
                        mHandler.obtainMessage(1, dataListTmp).sendToTarget();
                    } else {
                        mHandler.obtainMessage(2, dataListTmp).sendToTarget();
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
     * The handler always passes true for boo; msg.what picks replace (1) or append (2), and
     * dataListTmp must already hold the message's rows.
     */
    public void flushDataList(Message msg, boolean boo) {
        if (msg.what == 1) {
            if (boo) {
                // The strip is rebound on a first-page load because each response replaces
                // mod_list with a new list object.
                cAdapter.setData(mod_list);
                cAdapter.notifyDataSetChanged();

                // dataList is cleared and refilled in place, so the adapter and the row click keep
                // reading the same list object.
                dataList.clear();
                dataList.addAll(dataListTmp);
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
                // Clearing is safe because addAll has already copied the row references into
                // dataList.
                dataListTmp.clear();
                xRefreshView.stopRefresh();
            }
        } else if (msg.what == 2) {
            // 刷新结束
            if (boo) {
                // An empty page still rebinds and still ends the load-more footer, so the footer
                // does not stay spinning.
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
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void goUni(String param) {
        // The app name passed to showUni comes from the cache key wgt_name.
        String wgtName = mcache.getAsString("wgt_name");
        Log.e("----goUni:",param+","+wgtName);
        UniOneFactory.getInstance().showUni(ctx,wgtName,param);
    }

    /**
     * Binds shop rows to list items; list is the same object as dataList, and getCount returns 0
     * until setData is called.
     */
    public class TagListAdapter extends BaseAdapter {
        private Context context;
        ArrayList<HashMap<String, Object>> list;

        public TagListAdapter(Context ctx) {
            context = ctx;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            list = data;
        }
        @Override
        public int getCount() {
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
            // A recycled view is reused, but its child views are looked up again on every bind.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.act_frag_shop_item, null);
            }
            HashMap<String, Object> item = list.get(position);

            ViewHolder vh = new ViewHolder(convertView);

            // The "" + prefix turns a missing title into the text "null" instead of throwing.
            vh.title.setText("" + item.get("title"));

            // Every row needs an image value, because toString on a missing key throws; the image
            // is drawn with rounded corners of radius 30.
            GlideApp.with(ctx).load(item.get("image").toString())
                    .transform(new GlideCornerTransform(ctx,30.f))
                    .into(vh.image);
            return convertView;
        }
        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView now_num;
            private TextView price;
            private TextView price_market;

            private LinearLayout image_list;
            private LinearLayout btn_go_love;
            private LinearLayout btn_go_comment;

            public ViewHolder(View v) {
                image = (ImageView) v.findViewById(R.id.image);
                title = (TextView) v.findViewById(R.id.title);
                now_num = (TextView) v.findViewById(R.id.now_num);
                price = (TextView) v.findViewById(R.id.price);
                price_market = (TextView) v.findViewById(R.id.price_market);
            }
            /**
             * Caches the holder in the view's tag, creating and storing one on first use.
             */
            public ViewHolder getHolder(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    holder = new ViewHolder(v);
                    v.setTag(holder);
                }
                return holder;
            }
        }
    }

    /**
     * Draws the category strip; initView calls setData before setAdapter, so list is already set
     * when getCount runs.
     */
    public class CateListAdapter extends BaseAdapter
    {
        ArrayList<HashMap<String, Object>> list;

        Context context;
        private int select_i = 0;
        private int mainWidth = 0;
        private int position_sel = -1;

        public CateListAdapter(Context context)
        {
            this.context = context;
        }

        public void setSelect(int position)
        {
            select_i = position;
        }

        public void setPosition_sel(int position)
        {
            position_sel = position;
        }

        public void setData(ArrayList<HashMap<String, Object>> data)
        {
            list = data;
        }

        public void setWidth(int width)
        {
            mainWidth = width;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View v, ViewGroup parant) {
            HashMap<String, Object> map = list.get(position);
            com.ixvenor.wzb.util.ViewHolder vh = null;
            vh = com.ixvenor.wzb.util.ViewHolder.getVH(v, context, R.layout.act_cate_goods_item);

            TextView name = vh.getView(R.id.name, TextView.class);
            View selLine = vh.getView(R.id.selLine, View.class);

            Log.i("info:", "----" + map.toString());

            // Both ids are compared as ints, so a row id of "01" matches a cid of "1"; only the
            // matching row shows its underline.
            int cid = Integer.parseInt(map.get("id").toString());
            int cidSel = Integer.parseInt(ShopListFragment.this.cid);

            Log.i("cidiSel:", "----" + cid+","+cidSel);

            if (cidSel == cid) {
                selLine.setVisibility(View.VISIBLE);
            } else {
                selLine.setVisibility(View.INVISIBLE);
            }

            name.setText("" + map.get("name").toString());

            // The row view's tag is set to its position.
            vh.convertView.setTag(position);
            return vh.convertView;
        }
    }

    private class mainHandler extends Handler {
        private final WeakReference<ShopListFragment> mActivity;

        public mainHandler(ShopListFragment activity) {
            mActivity = new WeakReference<ShopListFragment>(activity);
        }

        /**
         * Message 3 closes the loading dialog and treats obj as a row position in text; every
         * other message carries a response's row list.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                ShopListFragment.this.loadingDialog.close();
                int position = Integer.parseInt(msg.obj.toString());
                click_game(position);
            } else {
                ShopListFragment fragment = mActivity.get();
                if (fragment != null) {
                    // Each message carries the rows of its own response, so every one is applied.
                    fragment.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                    fragment.flushDataList(msg, true);
                }
            }
        }
    }

    /**
     * Casts the whole item view to ImageView, so the item layout's root must be an ImageView.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {

        public View selLine;
        public ImageView img;

        public ImageHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView;
        }
    }
}
