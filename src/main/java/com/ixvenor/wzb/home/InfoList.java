/*
 * Lists work-info entries for one category, loaded page by page from "WorkInfo/getlist" with
 * pull-to-refresh and load-more. The category comes from the "info" map in the starting Intent:
 * its "name" titles the page and its "cid" goes into every request. initDatas posts limit, offset
 * and cid. The response callback fills dataListTmp and sends an empty message 1 or 2, and
 * mainHandler passes the static flag boo to flushDataList, which copies the rows into dataList.
 * ClientPostV2, jsonToArrayList and the status bar and full-screen helpers are inherited.
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.widget.SwipeLayoutManagerSecond;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class InfoList extends ConnectionManager {

    private Context ctx;
    protected ACache mcache;
    public UserBean userBean;

    private MyListView mListView;
    private TagGrideAdapter mAdapter;
    private XRefreshView xRefreshView;
    /**
     * Static, so all instances share it. The response callback sets it true and mainHandler sets
     * it false after handling a message, so a message is applied only if a response has set it
     * since the last handled one.
     */
    private static boolean boo = true;
    public int limit = 10;
    public int offset = 0;
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    /**
     * Replaced by the Intent's "info" extra, which must hold "name" and "cid". Without "name",
     * initView throws; without a numeric "cid", initDatas sends nothing.
     */
    private HashMap<String, Object> info = new HashMap<>();
    private String my_city="城市";

    private final mainHandler mHandler = new mainHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        setContentView(R.layout.act_info_list);

        mcache = ACache.get(ctx);

        Intent intent = getIntent();
        if (!intent.equals(null)) {
            // With no "info" extra, info stays the empty map, and initView's
            // get("name").toString() throws NullPointerException.
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("info")) {
                info = (HashMap<String, Object>) bundle.getSerializable("info");
            }
        }


        initView();


    }

    private void initView() {

        findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();

        // The placeholder takes the height from the inherited getStatusBarHeight, after the
        // inherited fullScreen call.
        fullScreen(this);
        ((TextView) findViewById(R.id.header_title)).setText("" + info.get("name").toString());

        Button header_left_btn = findViewById(R.id.header_left_btn);
        header_left_btn.setVisibility(View.VISIBLE);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //退出页面
                finish();
            }
        });

        xRefreshView = findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        // Refresh restarts at offset 0 with 20 rows; load-more advances offset by 20 and leaves
        // limit unchanged.
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                offset = 0;
                limit = 20;
                initDatas();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                offset += 20;
                initDatas();
            }
        });

        // A tap on the refresh container asks the SwipeLayoutManagerSecond singleton to close its
        // current layout.
        xRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("----", "----click222");
                SwipeLayoutManagerSecond.getInstance().closeCurrentLayout();
            }
        });
        // Empties the list before the adapter is attached, so the first load starts from no rows.
        dataList.clear();
        mListView = findViewById(R.id.listview);
        mAdapter = new TagGrideAdapter(ctx);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes dataList. Once flushDataList has run the adapter shows that same list,
                // so positions match.
                HashMap<String, Object> info2 = dataList.get(i);
                String page = info2.get("page").toString();
                String id = info2.get("id").toString();

                goUni(page + "?id=" + id + "&skey=" + userBean.myInfoBean.getSkey());
            }
        });
        offset = 0;
        limit = 20;
        initDatas();
    }

    /**
     * Static and holding only a WeakReference, so a pending message does not keep this screen
     * alive. A message that arrives after the screen is collected is dropped.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<InfoList> mActivity;

        public mainHandler(InfoList activity) {
            mActivity = new WeakReference<InfoList>(activity);
        }

        @Override
        public void handleMessage(Message stateMessage) {

            InfoList mainActivity = mActivity.get();
            if (mainActivity != null) {
                // Example: one response sets boo true and sends message 1. This call applies it
                // and sets boo false, so a second message with no new response in between is
                // passed false and changes nothing.
                mainActivity.flushDataList(stateMessage, boo);
                boo = false;
            }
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

    //dataList赋值，通知UI刷新
    public void flushDataList(Message stateMessage, boolean change) {
        // Here the rows come from the shared dataListTmp field, not from the message. It is
        // cleared after copying so the next response starts empty.
        if (stateMessage.what == 1 && change) { //下拉刷新
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            xRefreshView.stopRefresh();
        } else if (stateMessage.what == 2 && change) { //上拉加载更多
            // An empty page still rebinds the adapter, and stopLoadMore still runs.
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
        try {

            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            // cid must parse as an int. Otherwise the NumberFormatException falls into the last
            // catch and no request is sent.
            int cid = Integer.parseInt(info.get("cid").toString());
            // For cid 3 on the first page the body is {"limit":20,"offset":0,"cid":3}, in the
            // order the keys are written.
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);
            mJson2.key("cid").value(cid);
            mJson2.endObject();
            Log.i("----mJson2.toString()", mJson2.toString());

            ClientPostV2(mJson2.toString(), "WorkInfo/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (error != null) { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    try {
                        dataListTmp.clear();
                        // On a response with no list, dataListTmp stays empty, so a refresh
                        // clears the list.
                        dataListTmp = jsonToArrayList(response.getList("list"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marks that fresh rows are ready, so the next handled message passes true to
                    // flushDataList.
                    boo = true;
                    // offset is read when the response arrives, not when the request went out, and
                    // its value then picks replace (1) or append (2).
                    if (offset == 0) {
                        // An empty message: the rows reach flushDataList through the dataListTmp
                        // field, not through obj.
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
     * Uses the same cached "wgt_name" key as the goods grid. The regex masks everything after
     * "skey=" up to the next "&" or the end.
     */
    private void goUni(String url) {
        String wgt_name = mcache.getAsString("wgt_name");
        // 日志中隐藏skey
        Log.e("----goUni:", url.replaceAll("skey=[^&]*", "skey=*") + "," + wgt_name);
        UniOneFactory.getInstance().showUni(ctx, wgt_name, url);
    }


    public class TagGrideAdapter extends BaseAdapter {
        /**
         * Starts as an empty list, so getCount is 0 before setData. setData then stores the
         * caller's list, which here is dataList itself.
         */
        private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        private LayoutInflater mInflater;
        private Context mContext;


        public TagGrideAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position, not the row; the item click reads rows from dataList instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = convertView;

            HashMap<String, Object> info = list.get(position);

            if (convertView == null) {
                // Inflates with ctx, the outer object, which initView also passed as mContext.
                view = View.inflate(ctx, R.layout.act_frag_work_info_item, null);
            }


            ViewHolder holder = new ViewHolder(view);
            // The image row fills the row inside its padding; before its first layout its own width is 0.
            int imagesWidth = arg2.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            // title, content, update_time, realname, city and district must all be present, since
            // each goes through toString. realname "R", city "C" and district "D" give the
            // nickname "RCD".
            holder.title.setText("" + info.get("title").toString());
            holder.content.setText("" + info.get("content").toString());
            holder.up_time.setText("" + info.get("update_time").toString());
            holder.nickname.setText(info.get("realname").toString()+info.get("city").toString()+info.get("district").toString());

            // All three images are hidden first because a recycled row may still show a previous
            // row's pictures.
            holder.image1.setVisibility(View.GONE);
            holder.image2.setVisibility(View.GONE);
            holder.image3.setVisibility(View.GONE);
            // A value with "|" is split into URLs and at most three are shown. "a|b" fills image1
            // and image2, while "a|" gives one URL because split drops trailing empty strings.
            if (info.get("image_list").toString().contains("|")) {
                holder.image_list.setVisibility(View.VISIBLE);
                String[] images = info.get("image_list").toString().split("\\|");
                for (int k = 0; k < images.length; k++) {
                    Log.e("====5", images[k]);
                    ImageView ig = holder.image1;
                    if (k == 1) {
                        ig = holder.image2;
                    } else if (k == 2) {
                        ig = holder.image3;
                    } else if (k >= 3) {
                        break;
                    }
                    ig.setVisibility(View.VISIBLE);
                    GlideApp.with(ctx).load(images[k]).override(300, 300).into(ig);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); //创建一个LinearLayout.LayoutParams
                    // Each image is a square a third of the width left after subtracting 14. A
                    // parent 1080 wide with 30 padding on each side gives (1020 - 14) / 3 = 335.
                    linearParams.width = (imagesWidth - 14) / 3;
                    linearParams.height = (imagesWidth - 14) / 3;
                    ig.setLayoutParams(linearParams);
                }

            } else {
                // A single URL without "|" shows only image1; an empty string hides the whole
                // image row.
                if (!info.get("image_list").toString().equals("")) {
                    holder.image_list.setVisibility(View.VISIBLE);
                    holder.image1.setVisibility(View.VISIBLE);
                    GlideApp.with(ctx).load(info.get("image_list").toString()).override(300, 300).into(holder.image1);
                    holder.image1.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); //创建一个LinearLayout.LayoutParams
                    linearParams.width = (imagesWidth - 14) / 3;
                    linearParams.height = (imagesWidth - 14) / 3;
                    holder.image1.setLayoutParams(linearParams);
                } else {
                    holder.image_list.setVisibility(View.GONE);
                }
            }

            return view;

        }

        private class ViewHolder {
            private TextView title;
            private TextView content;
            private ImageView image1;
            private ImageView image2;
            private ImageView image3;
            private TextView up_time;
            private TextView nickname;
            private View image_list;

            public ViewHolder(View view) {
                title = view.findViewById(R.id.title);
                content = view.findViewById(R.id.content);
                image1 = view.findViewById(R.id.image1);
                image2 = view.findViewById(R.id.image2);
                image3 = view.findViewById(R.id.image3);
                up_time = view.findViewById(R.id.up_time);
                nickname = view.findViewById(R.id.nickname);
                image_list = view.findViewById(R.id.image_list);
            }

            /**
             * Gives the holder cached in the view's tag, creating and caching one on first use;
             * getView builds a new holder on each call instead.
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
}
