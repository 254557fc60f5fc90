/*
 * Shows a paged list of rows fetched from the Worker/getlist endpoint, with pull-to-refresh, two
 * tab buttons, and city and category pickers built from bundled JSON assets. initView builds the
 * views, makes the first request and starts asset parsing. initDatas posts limit and offset to the
 * server and passes each reply through mainHandler to flushDataList, which replaces or appends to
 * dataList, the list the TagGrideAdapter draws. In parallel, mHandlerJson starts one background
 * thread that fills the nested picker lists from cate.json and area.json, then sets isLoaded so
 * the picker buttons respond. Tapping a row opens a uni page through goUni, built from that row's
 * page and id.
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
import com.ixvenor.wzb.bean.JsonBean;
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

/**
 * Holds the paging state, the shared row list and the picker option lists; the handlers change the
 * rows and isLoaded on their own threads, while the parse thread fills the picker lists.
 */
public class WorkerListFragment extends AbstractSimpleLazyLifeCycleFragment {

    /**
     * Starts at 10, but initView and onRefresh both set it to 20 before any request is made, so
     * requests ask for 20 rows.
     */
    public int limit = 10;
    /**
     * The row index the requested page starts at; 0 marks a refresh, and the response callback
     * reads it again when the reply arrives.
     */
    public int offset = 0;
    public String cid = "1";
    private MyListView mListView;
    private View mBaseView;
    private Context ctx;
    private XRefreshView xRefreshView;
    /**
     * The list the adapter reads; setData hands the adapter this same reference, and it changes
     * only in flushDataList, followed by notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<>();
    /**
     * Holds the rows of the latest response until flushDataList copies them into dataList.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<>();
    private TagGrideAdapter mAdapter;
    protected ACache mcache;
    public UserBean userBean;
    /**
     * Static, so one ConnectionManager serves every instance of this fragment.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Replaced on each initDatas call; the response callback dismisses whichever HUD is current at
     * that moment.
     */
    protected ProgressHUD hud;
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<>();
    private final mainHandler mHandler = new mainHandler(WorkerListFragment.this);

    /**
     * These codes are read by both mHandlerJson and mHandler, where they mean different things:
     * asset parsing progress in the first, replace versus append in the second.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    /**
     * Gates both picker buttons, so taps made before the assets finish parsing do nothing.
     */
    private boolean isLoaded = false;

    /**
     * Checked and set only on the main looper, so at most one parse thread starts per fragment
     * instance.
     */
    private Thread thread;

    private  LoadingDialog loadingDialog;

    /**
     * Bound to the main looper, so thread and isLoaded are read and written on the main thread
     * while the parsing itself runs elsewhere.
     */
    private final Handler mHandlerJson = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作，解析省市区数据
                                initJsonData2();
                                // Order matters: initJsonData posts MSG_LOAD_SUCCESS at its end,
                                // so the category lists from initJsonData2 are already filled when
                                // isLoaded turns true.
                                initJsonData();
                            }
                        });
                        thread.start();
                    }

                    break;

                case MSG_LOAD_SUCCESS:
                    // Per instance: the pickers open once this instance has parsed the assets.
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    break;


            }
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Kept for later use by the adapter, the HUD, the pickers and goUni.
        this.ctx = context;
        mcache = ACache.get(context);

        // Pairs with the unregister in onDetach; onGetMessage is the subscriber method.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_work;
    }

    /**
     * Stores the index under the "index" key of the arguments bundle.
     */
    public static WorkerListFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        WorkerListFragment instance = new WorkerListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void initView(View view) {
        // Sizes the status bar spacer to the height getStatusBarHeight reports.
        view.findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();
        mBaseView = view;
        view.findViewById(R.id.include1).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.header_title)).setText("找活干");
        mListView = (MyListView) view.findViewById(R.id.listview);
        mAdapter = new TagGrideAdapter(ctx);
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
                // A refresh restarts at offset 0 with limit 20, so the callback treats its reply
                // as a replacement of the whole list.
                WorkerListFragment.this.offset = 0;
                WorkerListFragment.this.limit = 20;
                initDatas();

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Advances by one page of 20 rows, matching the limit a refresh sets: offsets go
                // 0, then 20, then 40.
                WorkerListFragment.this.offset += 20;
                initDatas();

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("====", "vvvvv123");
                // The position indexes dataList directly, the same list the adapter draws. Each
                // row map must hold "page" and "id"; for example page P and id 7 give
                // P?id=7&skey=K, where K is the user's skey.
                HashMap<String, Object> map = dataList.get(position);
                String go_path = map.get("page").toString();
                String go_id = map.get("id").toString();
                goUni(go_path + "?id=" + go_id + "&skey=" + userBean.myInfoBean.getSkey());
            }
        });
        // The first load uses the same offset and limit as a refresh, so its reply replaces the
        // list.
        offset = 0;
        limit = 20;
        initDatas();

        SetCateTAB();

        // Starts asset parsing; the picker buttons stay inert until it reports success.
        mHandlerJson.sendEmptyMessage(MSG_LOAD_DATA);

        mBaseView.findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoaded) {
                    showPickerView();
                }
            }
        });
        mBaseView.findViewById(R.id.select_cate).setVisibility(View.VISIBLE);
        mBaseView.findViewById(R.id.select_cate).setOnClickListener(v -> {
            if (isLoaded) {
                showPickerViewCate();
            }
        });
    }

    /**
     * 显示下拉列表
     */
    private void showPickerView() {// 弹出选择器
        // Turns the three selected positions into level1/level2/level3 text and shows it as a
        // toast. Each part falls back to an empty string when its level is empty; for example
        // positions 0, 1, 2 give the name at [0], the city at [0][1] and the area at [0][1][2].
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String city_text = (options1ItemsCity.size() > 0 ?
                        options1ItemsCity.get(options1).getPickerViewText() : "") + "/" +
                        (options2ItemsCity.size() > 0
                                && options2ItemsCity.get(options1).size() > 0 ?
                                options2ItemsCity.get(options1)
                                        .get(option2) : "") + "/" +
                        (options2ItemsCity.size() > 0
                                && options3ItemsCity.get(options1).size() > 0
                                && options3ItemsCity.get(options1).get(option2).size() > 0 ?

                                options3ItemsCity.get(options1).get(option2).get(options3) : "");

                Toast.makeText(ctx, city_text, Toast.LENGTH_SHORT).show();
            }
        })

                .setTitleText("选择城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(14)
                .build();

        // The three lists must line up: entry i of the second and third lists belongs to
        // first-level item i, which initJsonData keeps by appending one entry per province.
        pvOptions.setPicker(options1ItemsCity, options2ItemsCity, options3ItemsCity);//三级选择器
        pvOptions.show();
    }

    /**
     * 显示下拉列表
     */
    private void showPickerViewCate() {// 弹出选择器
        // Only the third-level name reaches the toast; the first- and second-level lookups are
        // evaluated and their results discarded.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置，只提示第三级
                if (options1ItemsCate.size() > 0) {
                    options1ItemsCate.get(options1).getPickerViewText();
                }
                if (options2ItemsCate.size() > 0
                        && options2ItemsCate.get(options1).size() > 0) {
                    options2ItemsCate.get(options1).get(option2);
                }
                String cate_text = options2ItemsCate.size() > 0
                        && options3ItemsCate.get(options1).size() > 0
                        && options3ItemsCate.get(options1).get(option2).size() > 0 ?

                        options3ItemsCate.get(options1).get(option2).get(options3) : "";

                Toast.makeText(ctx, cate_text, Toast.LENGTH_SHORT).show();
            }
        })

                .setTitleText("选择工种")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(14)
                .build();

        // Alignment holds because initJsonData2 appends one entry per top-level item and adds a ""
        // item where a second-level item has no children.
        pvOptions.setPicker(options1ItemsCate, options2ItemsCate, options3ItemsCate);//三级选择器
        pvOptions.show();
    }

    /**
     * Makes q_new and q_near act as a two-way tab: a click resets both to the plain border, then
     * marks the clicked one with the white border. The clicks only change backgrounds.
     */
    private void SetCateTAB() {
        mBaseView.findViewById(R.id.q_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCateBg();
                ((TextView) mBaseView.findViewById(R.id.q_new)).setBackgroundResource(R.drawable.a_border_tag_white);
            }
        });
        mBaseView.findViewById(R.id.q_near).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetCateBg();
                ((TextView) mBaseView.findViewById(R.id.q_near)).setBackgroundResource(R.drawable.a_border_tag_white);
            }
        });
    }

    /**
     * Puts both tabs back to the unselected background.
     */
    private void resetCateBg() {
        ((TextView) mBaseView.findViewById(R.id.q_new)).setBackgroundResource(R.drawable.a_border_tag);
        ((TextView) mBaseView.findViewById(R.id.q_near)).setBackgroundResource(R.drawable.a_border_tag);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();

    }

    /**
     * Shows a HUD, posts {"limit":L,"offset":O} to Worker/getlist and hands the parsed rows to
     * mHandler; a refresh, for example, sends {"limit":20,"offset":0}.
     */
    private void initDatas() {
        hud = ProgressHUD.show(ctx, "正在查询，请稍后……", true, true, null);
        try {
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object();
            mJson2.key("limit").value(this.limit);
            mJson2.key("offset").value(this.offset);
            mJson2.endObject();
            Log.i("mJson2.toString()", mJson2.toString());
            connectionManager.ClientPostV2(mJson2.toString(), "Worker/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    // The HUD is dismissed first, on both success and error.
                    if (hud != null && hud.isShowing())
                        hud.dismiss();

                    if (error != null) { // a failed request keeps the list and ends the pull
                        xRefreshView.stopRefresh();
                        return;
                    }
                    try {
                        // A new list is made before the reassignment, so a pending message keeps
                        // its own rows. If the response cannot be read, dataListTmp is left empty,
                        // and a refresh then shows the no_data view.
                        dataListTmp = new ArrayList<>();
                        dataListTmp = connectionManager.jsonToArrayList(response.getList("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // offset 0 means a refresh, which replaces the list; any other offset appends
                    // the new page. The message carries this response's rows.
                    if (offset == 0) {
                        // In mHandler, MSG_LOAD_DATA means replace and MSG_LOAD_SUCCESS means
                        // append; mHandlerJson reads the same codes in its own, separate way.
                        mHandler.obtainMessage(MSG_LOAD_DATA, dataListTmp).sendToTarget();
                    } else {
                        mHandler.obtainMessage(MSG_LOAD_SUCCESS, dataListTmp).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the request JSON is logged, and no request is sent.
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception raised while sending is logged without a stack trace.
            Log.e("----", "rrr:88888");
        }
    }

    private void click_game(int cate_id) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent messageEvent) {
    }

    /**
     * Holds the fragment through a WeakReference and drops the message once the fragment has been
     * collected.
     */
    private class mainHandler extends Handler {
        private final WeakReference<WorkerListFragment> mActivity;

        public mainHandler(WorkerListFragment mainActivity) {
            mActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message carries the rows of its own response, so every one is applied.
            // MSG_LOAD_FAILED is always ignored here.
            if (msg.what != MSG_LOAD_FAILED) {
                WorkerListFragment fragment = mActivity.get();
                if (fragment != null) {
                    // The message's list becomes dataListTmp just before flushDataList reads it.
                    fragment.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                    fragment.flushDataList(msg, true);
                }
            }
        }
    }

    /**
     * Applies dataListTmp, the rows the message carried, only while boo is true.
     */
    public void flushDataList(Message msg, boolean boo) {
        // Refresh path: replace every row, end the pull-down animation, and show the no_data view
        // when the page came back empty.
        if (msg.what == MSG_LOAD_DATA && boo) { //刷新

            dataList.clear();
            // addAll copies the references into dataList, so clearing dataListTmp below leaves
            // dataList intact.
            dataList.addAll(dataListTmp);

            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();

            dataListTmp.clear();

            xRefreshView.stopRefresh();

            // For example, zero rows make no_data visible, while one or more hide it.
            if (dataList.size() < 1) {
                mBaseView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }else{
                mBaseView.findViewById(R.id.no_data).setVisibility(View.GONE);
            }

        } else if (msg.what == MSG_LOAD_SUCCESS && boo) {
            // Append path: a non-empty page is added after the existing rows and an empty page
            // only re-notifies the adapter; either way the load-more footer stops.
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

    /**
     * Reads the cached "wgt_name" and asks UniOneFactory to open the given path in it.
     */
    private void goUni(String path) {
        String wgt_name = mcache.getAsString("wgt_name");
        Log.e("----goUni:", path +","+ wgt_name);
        UniOneFactory.getInstance().showUni(ctx, wgt_name, path);
    }

    /**
     * Casts itemView itself to ImageView, so the row view passed in must be an ImageView.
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
     * Draws the rows of whatever list setData last gave it; the list stays null until then.
     */
    public class TagGrideAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list;
        private Context context;

        public TagGrideAdapter(Context ctx) {
            this.context = ctx;
            // The right-hand list is the field itself, so the field stays null and getCount
            // returns 0 until setData is called.
            this.list = list;
        }

        public void setData(ArrayList<HashMap<String, Object>> data) {
            this.list = data;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int index) {
            return list.get(index);
        }

        @Override
        public long getItemId(int id) {
            // The item id is simply the position.
            return id;
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Reuses the recycled row view when the ListView passes one in.
                view = View.inflate(context, R.layout.act_frag_worker_list_item, null);
            }

            final HashMap<String, Object> map = list.get(index);

            // A new holder looks up the four TextViews on every call.
            ViewHolder holder = new ViewHolder(view);

            // Each row map must hold non-null content, update_time, province, city and district,
            // since toString is called on each value.
            holder.content.setText(""+map.get("content").toString());
            holder.up_time.setText(""+map.get("update_time").toString());
            // The three parts join with no separator; for example A, B and C show as ABC.
            holder.address.setText(""+ map.get("province").toString() + map.get("city").toString() + map.get("district").toString());
            holder.is_top.setVisibility(View.GONE);

            return view;//返回的view就是ListView中的每一项数据
        }

        private class ViewHolder {
            private TextView content;
            private TextView is_top;
            private TextView up_time;
            private TextView address;

            public ViewHolder(View view) {
                content = (TextView) view.findViewById(R.id.content);
                is_top = (TextView) view.findViewById(R.id.is_top);
                up_time = (TextView) view.findViewById(R.id.up_time);
                address = (TextView) view.findViewById(R.id.address);
            }

            /**
             * Caches the holder in the view's tag, building it on the first call for that view.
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


    //全部工种的分级选择器
    private List<AreaBean> options1ItemsCate = new ArrayList<>();
    /**
     * Category picker data: options2ItemsCate.get(i) lists the second-level names under top item
     * i, and options3ItemsCate.get(i).get(c) lists the third-level names under second-level item
     * c.
     */
    private ArrayList<ArrayList<String>> options2ItemsCate = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3ItemsCate = new ArrayList<>();


    //全国地址的分级选择器
    private List<AreaBean> options1ItemsCity = new ArrayList<>();
    /**
     * Same nesting for the address picker: province, then city, then district.
     */
    private ArrayList<ArrayList<String>> options2ItemsCity = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3ItemsCity = new ArrayList<>();

    /**
     * Runs on the parse thread; reads cate.json from assets, parses it with parseData2 and fills
     * the category lists level by level.
     */
    private void initJsonData2() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(ctx, "cate.json");//获取assets目录下的json文件数据

        ArrayList<AreaBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        /**
         * 添加工种
         * */

        options1ItemsCate = jsonBean;
        // Each top-level item appends one entry to both options2ItemsCate and options3ItemsCate,
        // keeping their indexes aligned with options1ItemsCate.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历一级工种
            ArrayList<String> CateList = new ArrayList<>();//该工种的二级列表
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该工种的所有三级列表

            for (int c = 0; c < jsonBean.get(i).getChildrenList().size(); c++) {//遍历该工种的所有二级工种
                String CityName = jsonBean.get(i).getChildrenList().get(c).getName();
                CateList.add(CityName);//添加二级工种

                ArrayList<String> City_AreaList = new ArrayList<>();//该二级工种的所有三级列表
                //如果无下级数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃

                if (jsonBean.get(i).getChildrenList().get(c).getChildrenList() == null ||
                        jsonBean.get(i).getChildrenList().get(c).getChildrenList().size() == 0) {
                    // For example, a second-level item without children yields [""], so picking it
                    // shows an empty toast.
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getChildrenList().get(c).getChildrenList().size(); d++) {//该二级工种对应的所有三级数据
                        String AreaName = jsonBean.get(i).getChildrenList().get(c).getChildrenList().get(d).getName();

                        City_AreaList.add(AreaName);//添加三级数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该工种所有三级数据
            }

            /**
             * 添加二级数据
             */
            options2ItemsCate.add(CateList);

            /**
             * 添加三级数据
             */
            options3ItemsCate.add(Province_AreaList);
        }
    }

    /**
     * Parses a JSON array string into JsonBean entries one element at a time; any exception,
     * invalid JSON included, ends parsing and returns the entries read so far, possibly none.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    /**
     * Works like parseData but yields AreaBean entries, whose names, children and picker text feed
     * the pickers.
     */
    public ArrayList<AreaBean> parseData2(String result) {//Gson 解析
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

    /**
     * Parses area.json in the same way as initJsonData2, then posts MSG_LOAD_SUCCESS to
     * mHandlerJson, which is the only place isLoaded turns true.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(ctx, "area.json");//获取assets目录下的json文件数据

        ArrayList<AreaBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1ItemsCity = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）

            for (int c = 0; c < jsonBean.get(i).getChildrenList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildrenList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                // Unlike the category parse, no "" placeholder is added, so a city whose district
                // list is empty keeps an empty third level, and the toast shows an empty district.
                for (int d = 0; d < jsonBean.get(i).getChildrenList().get(c).getChildrenList().size(); d++) {//该城市对应地区所有数据
                    String AreaName = jsonBean.get(i).getChildrenList().get(c).getChildrenList().get(d).getName();

                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }


                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2ItemsCity.add(CityList);

            /**
             * 添加地区数据
             */
            options3ItemsCity.add(Province_AreaList);
        }
        Log.e("====", "00004");
        // Posting through the main-looper handler moves the isLoaded update onto the main thread.
        mHandlerJson.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }
}
