/*
 * Shows a pull-to-refresh list of work items fetched from "Work/getlist", and a three-level area
 * picker filled from a bundled area.json. initView wires up the list, the refresh listener and the
 * two tabs, and requests the first page of 20 rows. It also starts, through mHandlerJson, one
 * background thread that parses the area file. Each network response reaches the list through a
 * mainHandler message that carries its own rows: MSG_LOAD_DATA replaces the list and
 * MSG_LOAD_SUCCESS appends to it. The same codes mean something else on mHandlerJson, where they
 * start the parse and mark the picker ready.
 */
package com.ixvenor.wzb.home;

import ando.widget.pickerview.builder.OptionsPickerBuilder;
import ando.widget.pickerview.listener.OnOptionsSelectListener;
import ando.widget.pickerview.view.OptionsPickerView;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.AreaBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.GetJsonDataUtil;
import com.ixvenor.wzb.widget.MyListView;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class WorkListFragment extends AbstractSimpleLazyLifeCycleFragment {
    /**
     * Static, so every instance of this fragment shares one ConnectionManager, both for its
     * requests and for turning the JSON list into rows.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    protected ACache mcache;
    private Context ctx = null;
    private View mBaseView;
    public UserBean userBean;
    /**
     * Page size and start row sent to Work/getlist. initView sets limit to 20 and offset to 0
     * before the first request, so the initial 10 is never sent.
     */
    public int limit = 10;
    public int offset = 0;
    public String cid = "1";
    /**
     * dataList is the list the adapter shows and the one item clicks index into. dataListTmp holds
     * the rows of the latest response until flushDataList merges them.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList();
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList();
    private XRefreshView xRefreshView;
    private LoadingDialog loadingDialog;
    private TagGrideAdapter mAdapter;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it, so list
     * updates run on that thread.
     */
    private final mainHandler mHandler = new mainHandler(this);
    /**
     * Message codes shared by both handlers, with a different meaning on each; see mainHandler and
     * mHandlerJson.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Area-parsing thread. Once set it stays non-null, so a second MSG_LOAD_DATA on mHandlerJson
     * starts no second parse.
     */
    private Thread thread;
    /**
     * Runs on the main looper. MSG_LOAD_DATA starts the area parse off the main thread, and the
     * parse posts MSG_LOAD_SUCCESS back here once the option lists are complete.
     */
    private final Handler mHandlerJson = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    // Per instance: the picker opens once this instance has parsed the areas.
                    isLoaded = true;
                    break;
            }
        }
    };
    /**
     * Parallel picker data built by initJsonData. Level one holds the areas, options2ItemsCity[i]
     * holds the names of area i's children, and options3ItemsCity[i][j] holds the names of child
     * j's children. These lists are written on the parse thread and read on the main thread only
     * after isLoaded is set.
     */
    private List<AreaBean> options1ItemsCity = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2ItemsCity = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3ItemsCity = new ArrayList<>();
    private boolean isLoaded = false;
    protected ProgressHUD hud;

    private MyListView mListView;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        // Cache that goUni reads the stored wgt_name from.
        mcache = ACache.get(ctx);
        // Registration needs at least one @Subscribe method in this class, which onGetMessage
        // supplies.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    /**
     * Stores index in the arguments bundle under the key "index".
     */
    public static WorkListFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        WorkListFragment fragment = new WorkListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_work;
    }

    @Override
    protected void initView(View view) {
        // Sizes the placeholder view to the status bar height so the header sits below it.
        view.findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();// 沉浸
        this.mBaseView = view;
        view.findViewById(R.id.include1).setVisibility(View.VISIBLE);//展示标题
        ((TextView) view.findViewById(R.id.header_title)).setText("找项目");
        this.mListView = (MyListView) this.mBaseView.findViewById(R.id.listview);
        mAdapter = new TagGrideAdapter(ctx);
        this.mListView.setAdapter(mAdapter);

        this.xRefreshView = (XRefreshView) mBaseView.findViewById(R.id.custom_view);
        // Pull-up loading and auto load-more are switched off here; pull-down refresh stays
        // available.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(
                new XRefreshView.SimpleXRefreshListener() {
                    // 刷新加载。offset0：刷新 offset20：下一页
                    @Override
                    public void onRefresh(boolean isPullDown) {
                        // A refresh asks again for the first 20 rows, and its response, with
                        // offset 0, replaces the whole list.
                        offset = 0;
                        limit = 20;
                        initDatas();
                    }

                    @Override
                    public void onLoadMore(boolean isSilence) {
                        // Moves forward one page of 20 while limit keeps its value. After a
                        // refresh the next calls send offsets 20, then 40, and their responses are
                        // appended.
                        offset = offset + 20;
                        initDatas();
                    }
                });
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, which is the same list the adapter shows
                // after flushDataList. Example: page "p" and id 5 give the path "p?id=5&skey="
                // followed by the user's skey.
                HashMap<String, Object> tags = dataList.get(position);
                goUni(tags.get("page").toString() + "?id=" + tags.get("id").toString() + "&skey=" + UserBean.myInfoBean.getSkey());
            }
        });
        // The first page is requested as soon as the view is built.
        offset = 0;
        limit = 20;
        initDatas();

        SetCateTAB();
        // Starts the one-time area parse. The city button does nothing until that parse reports
        // back.
        mHandlerJson.sendEmptyMessage(MSG_LOAD_DATA);
        mBaseView.findViewById(R.id.select_city).setOnClickListener(view1 -> {
                    if (isLoaded) {
                        showPickerView();
                    }
                }
        );
    }

    /**
     * 弹出三级联动
     **/
    private void showPickerView() {// 弹出选择器
        // The selection is only shown as a toast of the form area/child/grandchild. An empty level
        // gives an empty segment, so an area with no children shows its picker text followed by
        // two slashes.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = (options1ItemsCity.size() > 0 ?
                        options1ItemsCity.get(options1).getPickerViewText() : "")
                        + "/" +
                        (options2ItemsCity.size() > 0 &&
                                options2ItemsCity.get(options1).size() > 0 ?
                                options2ItemsCity.get(options1).get(option2) : "")
                        + "/" +
                        (options2ItemsCity.size() > 0 && options3ItemsCity.get(options1).size() > 0
                                && options3ItemsCity.get(options1).get(option2).size() > 0 ?
                                options3ItemsCity.get(options1).get(option2).get(options3) : "");
                Toast.makeText(ctx, tx, Toast.LENGTH_SHORT).show();
            }
        })
                .setTitleText("选择城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(14)
                .build();

        // The three lists must stay index-aligned: the picker looks up level two by the level-one
        // position, and level three by both positions.
        pvOptions.setPicker(options1ItemsCity, options2ItemsCity, options3ItemsCity);//三级选择器
        pvOptions.show();
    }

    /**
     * Two exclusive tabs. A tap resets both to the plain tag background, then marks the tapped one
     * white; no data is reloaded here.
     */
    private void SetCateTAB() {
        mBaseView.findViewById(R.id.q_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCateBg();
                ((TextView) mBaseView.findViewById(R.id.q_new)).setBackgroundResource(R.drawable.a_border_tag_white);
            }
        });
        mBaseView.findViewById(R.id.q_near).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetCateBg();
                ((TextView) mBaseView.findViewById(R.id.q_near)).setBackgroundResource(R.drawable.a_border_tag_white);
            }
        });
    }

    private void resetCateBg() {
        ((TextView) mBaseView.findViewById(R.id.q_new)).setBackgroundResource(R.drawable.a_border_tag);
        ((TextView) mBaseView.findViewById(R.id.q_near)).setBackgroundResource(R.drawable.a_border_tag);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
    }

    private void initDatas() {
        String action = "Work/getlist";
        // A new progress HUD is shown for each request and dismissed when the response arrives,
        // whether it failed or not.
        hud = ProgressHUD.show(ctx, "正在查询，请稍后……", true, true, null);

        try {
            // Request body, for example {"limit":20,"offset":40} for the third page.
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(limit);
            mJson2.key("offset").value(offset);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            // Rows reach the list only through an mHandler message, which applies them on that
            // handler's looper.
            connectionManager.ClientPostV2(mJson2.toString(), action, new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap result, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }

                    if (error != null) { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                        return;
                    }
                    try {
                        // If the result has no usable "list", the exception is caught and
                        // dataListTmp stays empty. A refresh then shows no_data, and a next page
                        // appends nothing.
                        dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                        dataListTmp =
                                connectionManager.jsonToArrayList(result.getList("list"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Offset 0 means replace the whole list. Any other offset means append the new
                    // page. The message carries this response's rows.
                    if (offset == 0) {
                        // offset is read when the response arrives, not when the request was sent,
                        // so the branch follows the field's current value.
                        mHandler.obtainMessage(MSG_LOAD_DATA, dataListTmp).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_LOAD_SUCCESS, dataListTmp).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            // Building the body failed, so nothing is sent and no response comes back to dismiss
            // the HUD or stop the refresh.
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }
    }

    /**
     * Applies dataListTmp (the rows the message carried) to the adapter only while boo is true.
     * MSG_LOAD_DATA replaces the contents, and MSG_LOAD_SUCCESS appends them.
     */
    public void flushDataList(Message msg, boolean boo) {
        // Replace case: the rows are copied into dataList before dataListTmp is cleared, so
        // clearing the message's list leaves the shown rows intact.
        if (msg.what == MSG_LOAD_DATA && boo) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            this.xRefreshView.stopRefresh();
            // An empty first page shows the no_data view; any rows hide it again.
            if (dataList.size() < 1) {
                mBaseView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            } else {
                mBaseView.findViewById(R.id.no_data).setVisibility(View.GONE);
            }
        } else if (msg.what == MSG_LOAD_SUCCESS && boo) {
            // Append case: even an empty page refreshes the adapter and ends the load-more state.
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
            this.xRefreshView.stopLoadMore();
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
     * ListView adapter over the rows in dataList. It keeps a reference to the list passed to
     * setData rather than a copy, so later changes to dataList show after notifyDataSetChanged.
     */
    public class TagGrideAdapter extends BaseAdapter {
        private Context context;
        ArrayList<HashMap<String, Object>> list;

        public TagGrideAdapter(Context context) {
            this.context = context;
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Before the first setData the list is null, and the adapter reports no rows.
            return list == null ? 0 : list.size();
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
            // Reuses the recycled row view when the ListView offers one. The view lookups still
            // repeat on every bind, because a new ViewHolder is built each time.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.act_frag_worker_list_item, null);
            }
            HashMap<String, Object> item = list.get(position);
            ViewHolder holder = new ViewHolder(convertView);
            // Each row must hold content, update_time, province, city, district and realname, or
            // toString throws on the missing key. The address joins the three area names with no
            // separator, and realname fills the nickname view.
            holder.content.setText("" + item.get("content").toString());
            holder.up_time.setText("" + item.get("update_time").toString());
            holder.address.setText(item.get("province").toString() + item.get("city").toString() + item.get(
                    "district").toString());
            holder.nickname.setText("" + item.get("realname").toString());
            return convertView;
        }

        private class ViewHolder {
            private TextView content;//项目描述
            private ImageView image;//封面图
            private TextView address;//位置描述
            private TextView nickname;//昵称
            private TextView realname;//真实姓名:不显示，但请例用
            private TextView up_time;//活跃时间
            private TextView info_tag;//状态

            public ViewHolder(View view) {
                this.content = (TextView) view.findViewById(R.id.content);
                this.image = (ImageView) view.findViewById(R.id.bgimg);
                this.up_time = (TextView) view.findViewById(R.id.up_time);
                this.address = (TextView) view.findViewById(R.id.address);
                this.nickname = (TextView) view.findViewById(R.id.nickname);
                this.realname = (TextView) view.findViewById(R.id.realname);
                this.info_tag = (TextView) view.findViewById(R.id.info_tag);
            }

            /**
             * Returns the holder stored in the view's tag, creating and storing one on first use.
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

    /**
     * RecyclerView holder whose item view must itself be an ImageView, since the constructor casts
     * it.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View selLine;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }

    private class mainHandler extends Handler {
        /**
         * Weak reference to the fragment; a message that arrives after the fragment is collected
         * is dropped.
         */
        private final WeakReference<WorkListFragment> mActivity;

        public mainHandler(WorkListFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // MSG_LOAD_FAILED is ignored. Every other message carries the rows of its own response
            // and is applied.
            if (msg.what != MSG_LOAD_FAILED) {
                WorkListFragment activity = mActivity.get();
                if (activity != null) {
                    // Installs the message's own rows as dataListTmp, so flushDataList applies
                    // exactly this response's page.
                    activity.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                    activity.flushDataList(msg, true);
                }
            }
        }
    }

    private void click_game(int tab) {
    }

    private void goUni(String path) {
        // The name stored under wgt_name in the cache is passed, with the path, to
        // UniOneFactory.showUni.
        String wgt_name = this.mcache.getAsString("wgt_name");
        Log.e("----goUni:", path + "," + wgt_name);
        UniOneFactory.getInstance().showUni(ctx, wgt_name, path);
    }

    /*三级联动函数*/
    public ArrayList<AreaBean> parseData2(String result) {//Gson 解析
        // Parses a JSON array into AreaBean objects one element at a time with Gson. On any
        // failure, such as an element that is not an object, it stops and returns the entries read
        // so far, possibly none.
        ArrayList<AreaBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                AreaBean entity = gson.fromJson(data.optJSONObject(i).toString(), AreaBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private void initJsonData() {//解析数据
        // Runs on the background thread started by mHandlerJson and reads the bundled area.json
        // through GetJsonDataUtil.
        String JsonData = new GetJsonDataUtil().getJson(ctx, "area.json");//获取json文件数据
        ArrayList<AreaBean> jsonBean = parseData2(JsonData);//用Gson 转成实体
        //这部分是将解析的数据，整理成选择器中的三级联动对象container
        options1ItemsCity = jsonBean;//一级选择器数据源
        // Example: one area with two children, the first holding three children and the second
        // none, adds a two-name list to level two and [[three names], []] to level three, keeping
        // both aligned with level one.
        for (int i = 0; i < jsonBean.size(); i++) {//第一级循环
            ArrayList<String> optNames = new ArrayList<>();//第二遍遍历时的名字集合
            ArrayList<ArrayList<String>> optLists = new ArrayList<>();//第二遍遍历时的所有三级数据
            for (int j = 0; j < jsonBean.get(i).getChildrenList().size(); j++) {//二级循环
                optNames.add(jsonBean.get(i).getChildrenList().get(j).getName());//添加二级选择器集合的元素
                ArrayList<String> th = new ArrayList<>();
                for (int k = 0; k < jsonBean.get(i).getChildrenList().get(j).getChildrenList().size(); k++) {//三级循环
                    th.add(jsonBean.get(i).getChildrenList().get(j).getChildrenList().get(k).getName());//添加组集合
                }
                optLists.add(th);//添加每组数据数组
            }
            options2ItemsCity.add(optNames);//整理出第二级别的数据，这遍历一次添加一遍
            options3ItemsCity.add(optLists); //整理出第三级别的数据
        }
        Log.e("====", "00004");
        // Posting to mHandlerJson sets the ready flag on the main thread, only after all three
        // lists are filled.
        mHandlerJson.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {

    }

}
