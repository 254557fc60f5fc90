/*
 * Home-tab fragment that shows a server-driven menu grid and a paged list of work entries, and
 * opens mini-program pages or activities when they are tapped. It also checks for app and
 * mini-program package updates, reports the device location, and offers a province/city/district
 * picker. On each fragment resume it requests the first list page, runs the update check and
 * starts network location updates; list responses pass through mainHandler to flushDataList, which
 * replaces or appends the shown rows on the handler's thread. The menu is drawn first from the
 * ACache entry "index_cache_info" and then refreshed from the server, which rewrites that cache.
 * The update response either starts an APK download or downloads and releases a wgt package whose
 * name is cached as "wgt_name" for goUni to open, while the picker only opens once a background
 * parse of area.json has set isLoaded.
 */
package com.ixvenor.wzb.home;

import ando.widget.pickerview.builder.OptionsPickerBuilder;
import ando.widget.pickerview.listener.OnOptionsSelectListener;
import ando.widget.pickerview.view.OptionsPickerView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.ApkUtil;
import com.google.gson.Gson;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.RewardVideoAd;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.Webapp;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.AreaBean;
import com.ixvenor.wzb.bean.BannerBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.GetJsonDataUtil;
import com.ixvenor.wzb.util.FileDownloadUtils;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyGridView;
import com.ixvenor.wzb.widget.MyListView;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class TodayFragment extends AbstractSimpleLazyLifeCycleFragment {
    private MyListView mListView;
    private MyGridView mGridView1;
    private View mBaseView;
    private TagGrideAdapter mAdapter;
    /**
     * Static, so every instance of this fragment sends its requests through the same
     * ConnectionManager.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    private DownloadManager manager;
    protected ProgressHUD hud;
    private TagGrideAdapterMenu grideAdapter1;
    private Context ctx;
    protected ACache mcache;
    /**
     * Static flag shared by all instances: initDatas sets it to true before posting a list
     * message, and mainHandler clears it after each message it handles, so one server response is
     * applied to the list at most once.
     */
    private static boolean boo = true;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    public UserBean userBean;
    /**
     * Paging window sent to "WorkInfo/getlist"; onFragmentResume resets it to offset 0 and limit
     * 20 before each first-page request.
     */
    public int limit = 20;
    public int offset = 0;
    /**
     * Rows the list adapter shows; the adapter holds this same object, so changes to it appear
     * after notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows from the latest list response, waiting for flushDataList to move them into dataList.
     */
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> banner_list = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> menu_list = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> mod_list = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> yuyue_info = new HashMap<String, Object>();
    private String yuyue_page = "";
    private ArrayList<BannerItem> banner_item = new ArrayList<BannerItem>();
    private String mtype = "normal";
    public String stype = "ya";
    public String is_city = "no";
    private int cid = 0;
    /**
     * When this equals "hide" the update response's pop-up image is not shown.
     */
    private String pop_view = "yes";
    /**
     * Last index response, from the cache or from the server.
     */
    private JsonMap reout_index = null;
    private IUniMP uniMP;
    private ImageView pop_image;
    private LocationListener locationListener;
    /**
     * City label text; updateLocation replaces it with the server's city, and flushDataList writes
     * it to the label whenever a first page is shown.
     */
    private String my_city = "城市";
    private final mainHandler mHandler = new mainHandler(this);
    /**
     * Set to 1 while a wgt download is running; CheckUpdate returns early while it is above 0, and
     * both download outcomes reset it to 0.
     */
    private int is_download = 0;
    private Banner banner;
    private BannerImageAdapter bannerAdapter;
    private SimpleImageBanner sib;

    /**
     * Holds the fragment through a WeakReference, so queued messages do not keep a destroyed
     * fragment reachable; once it has been collected, messages are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<TodayFragment> mActivity;

        public mainHandler(TodayFragment Ac) {
            mActivity = new WeakReference<TodayFragment>(Ac);
        }

        @Override
        public void handleMessage(Message msg) {
            TodayFragment Ac = mActivity.get();
            if (Ac != null) {
                // Passes the shared flag, then clears it, so a second message that arrives without
                // a new response changes nothing.
                Ac.flushDataList(msg, boo);
                boo = false;
            }
        }
    }

    /**
     * Stores the tab index in the arguments bundle under "index".
     */
    public static TodayFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        TodayFragment fragment = new TodayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(context);
        // Builds a UserBean and loads its info only when myInfoBean is null; the rest of the
        // fragment reads skey and uuid from UserBean.myInfoBean.
        if (userBean.myInfoBean == null) {
            userBean = new UserBean();
            userBean.myInfoBean();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_today;
    }

    @Override
    public void initView(final View mBaseView) {
        // Requires UserBean.myInfoBean to be loaded already, as onAttach arranges before the view
        // is built.
        RewardVideoAd.getInstance().uuid = UserBean.myInfoBean.getUuId();

        this.mBaseView = mBaseView;
        pop_image = mBaseView.findViewById(R.id.pop_up);

        // Sizes the placeholder view to the status-bar height, so content laid out below it starts
        // beneath the status bar once fullScreen is applied.
        View statusBar = mBaseView.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        Log.e("----", "height:" + layoutParams.height);


        fullScreen(getActivity());

        // The VIP button opens the members page in the mini-program.
        mBaseView.findViewById(R.id.index_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUni("pages/MembersOpened/MembersOpened");
            }
        });

        // The search button opens the publish page, with the user's skey added as a query
        // parameter.
        mBaseView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUni("pages/Work/fabu?skey=" + userBean.myInfoBean.getSkey());
            }
        });
        mGridView1 = (MyGridView) this.mBaseView.findViewById(R.id.list1);
        grideAdapter1 = new TagGrideAdapterMenu(ctx);
        mGridView1.setAdapter(grideAdapter1);
        // Routes a menu tap by checking, in order, page, tab, cid and href, and takes the first
        // rule that applies. Both "tab" and "cid" are parsed as integers before any rule is
        // checked, so every menu entry must carry numeric values for them.
        mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> info = menu_list.get(i);
                Log.e("info.toString()", info.toString());
                int tab = Integer.parseInt(info.get("tab").toString());
                int cid = Integer.parseInt(info.get("cid").toString());
                // A page longer than 4 characters wins. The skey is joined with "&" if the page
                // already has a query and with "?" otherwise, e.g. "pages/a?x=1" becomes
                // "pages/a?x=1&skey=K" and "pages/a" becomes "pages/a?skey=K".
                if (info.get("page").toString().length() > 4) {
                    if (info.get("page").toString().contains("?")) {
                        goUni(info.get("page").toString() + "&skey=" + userBean.myInfoBean.getSkey());
                    } else {
                        goUni(info.get("page").toString() + "?skey=" + userBean.myInfoBean.getSkey());
                    }

                } else if (tab > 0) {
                    // A positive tab switches the main tab through an EventBus "tab" event, which
                    // is handled elsewhere.
                    EventBus.getDefault().post(MessageEvent.getInstance("tab", tab));
                } else if (cid > 0) {
                    // A positive cid opens InfoList with a serializable map holding only the cid
                    // and the menu title as "name".
                    HashMap<String, Object> info2 = new HashMap<String, Object>();
                    info2.put("cid", info.get("cid").toString());
                    info2.put("name", info.get("title").toString());
                    Intent intent = new Intent(ctx, InfoList.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", info2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (info.get("href").toString().length() > 2) {
                    if(info.get("href").toString().equals("share")){
                        Intent intent = new Intent(ctx, ShareGo.class);
                        startActivity(intent);
                    }else {
                        // For any href except "share", the URL gets the skey and a random integer
                        // appended, so each opening gets a different URL; "&" is used here even
                        // when the href has no "?".
                        Random r = new Random();
                        Intent intent = new Intent(ctx, Webapp.class);
                        intent.putExtra("url", info.get("href").toString() + "&skey=" + userBean.myInfoBean.getSkey() + "&randNext=" + r.nextInt());
                        startActivity(intent);
                    }
                } else {
                    // Entries with no page, tab, cid or usable href only show a toast.
                    T.showLong(ctx, "正在入驻中");
                }
            }
        });

        mListView = (MyListView) mBaseView.findViewById(R.id.listview);

        mAdapter = new TagGrideAdapter(ctx);
        mListView.setAdapter(mAdapter);
        // A list tap opens the row's page in the mini-program with its id and the skey as query
        // parameters.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> mobj = dataList.get(i);
                goUni(mobj.get("page").toString() + "?id=" + mobj.get("id").toString() + "&skey=" + userBean.myInfoBean.getSkey());
            }
        });

        // Fills the menu from the last cached index response first, so the grid is not empty while
        // getHomeIndex is waiting for the server.
        JsonMap reout = (JsonMap) mcache.getAsObject("index_cache_info");
        reout_index = reout;
        if (reout != null) {
            initInfoAll(reout);
        }

        // UniOneFactory receives the user's uuid and skey before any goUni call can happen.
        UniOneFactory.getInstance().setUuid(UserBean.myInfoBean.getUuId());
        UniOneFactory.getInstance().setSkey(UserBean.myInfoBean.getSkey());
        // Fetches a fresh menu and then arms the city picker; the picker data is parsed off the
        // main thread.
        getHomeIndex();
        setCateMenuWorder();

        new Handler();
    }

    /**
     * 判断某个应用程序是否安装
     */
    public boolean checkApplication(String packageName) {
        // Returns true when the package manager knows the package name and false when lookup
        // throws NameNotFoundException.
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 卸载应用程序
     */
    public void uninstall(final String packageName) {
        // Asks for confirmation first; only the positive button starts the system uninstall screen
        // for the given package, and the negative button just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle("发现旧版示例应用");
        dialog.setMessage("请确定授权删除旧版示例应用");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                startActivity(uninstallIntent);
            }

        });
        dialog.setNegativeButton("取消", null);

        dialog.create().show();
    }


    /**
     * Sets up the two category tabs, starts the one-time parse of area.json, and makes the city
     * button open the picker, but only after parsing has finished.
     */
    private void setCateMenuWorder() {
        SetCateTAB();


        // Goes to mHandlerJson, not mHandler; there MSG_LOAD_DATA means "start parsing area data".
        mHandlerJson.sendEmptyMessage(MSG_LOAD_DATA);
        mBaseView.findViewById(R.id.select_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the parse has finished are ignored.
                if (isLoaded) {
                    showPickerView();
                }
            }
        });
    }

    private void showPickerView() {// 弹出选择器

        // Builds "province/city/area" from the three selected indexes, leaving a part empty when
        // its list is empty, e.g. a city with no areas gives "P/C/". The result is only shown as a
        // toast.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ctx, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = (options1Items_city.size() > 0 ? options1Items_city.get(options1).getPickerViewText() : "") +
                        "/" + (options2Items_city.size() > 0
                        && options2Items_city.get(options1).size() > 0 ?
                        options2Items_city.get(options1).get(options2) : "") +
                        "/" + (options2Items_city.size() > 0
                        && options3Items_city.get(options1).size() > 0
                        && options3Items_city.get(options1).get(options2).size() > 0 ?
                        options3Items_city.get(options1).get(options2).get(options3) : "");
                Toast.makeText(ctx, tx, Toast.LENGTH_SHORT).show();

            }
        }).setTitleText("选择城市")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(14)
                .build();
        // The three lists must share the shape that initJsonData builds: options2[i] lists the
        // cities of province i and options3[i][c] lists the areas of city c.
        pvOptions.setPicker(options1Items_city, options2Items_city, options3Items_city);
        pvOptions.show();
    }

    /**
     * Each tab click resets both tabs to the plain border and then marks the clicked one white, so
     * at most one tab looks selected; no data is reloaded here.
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

    /**
     * Linear search of mod_list for the first entry whose "id" text equals item; returns null when
     * nothing matches or the list is empty.
     */
    private HashMap<String, Object> getInfo(String item) {
        for (int i = 0; i < mod_list.size(); i++) {
            HashMap<String, Object> tag = mod_list.get(i);
            if (tag.get("id").toString().equals(item)) {
                return tag;
            }
        }
        return null;
    }


    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        // Every resume starts paging again from the first 20 rows, so initDatas sends offset 0 and
        // the response replaces the list instead of appending to it.
        offset = 0;
        limit = 20;
        initDatas();
        Log.e("--------usb", "-----------onFragmentResume:");
        CheckUpdate();
        getLocationInfo();
    }


    /**
     * Network callbacks may not run on the main thread, so the menu adapter is updated through
     * runOnUiThread; when the fragment is no longer attached to an activity the update is skipped.
     */
    private void initInfoAll(final JsonMap reout) {
        Activity activity = this.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A response without "list" leaves the current menu as it is.
                    if (reout.containsKey("list")) {
                        menu_list = connectionManager.jsonToArrayList(reout.getList("list"));
                        grideAdapter1.setData(menu_list);
                        grideAdapter1.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Stops the location listener registered in getLocationInfo, so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationListener != null) {
            ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }

    }

    /**
     * Sends {"ismy":1} to "Index/getIndexInfo"; the response is stored in the cache that initView
     * reads on the next start, and is then drawn into the menu.
     */
    private void getHomeIndex() {
        try {
            JSONStringer mJvv = new JSONStringer()
                    .object()
                    .key("ismy").value(1)
                    .endObject();
            Log.e("----mJvv", mJvv.toString());
            connectionManager.ClientPostV2(mJvv.toString(), "Index/getIndexInfo", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    Log.e("----reout2:", reout.toString());
                    reout_index = reout;
                    mcache.put("index_cache_info", reout);
                    initInfoAll(reout);
                }
            });
        } catch (JSONException e) {
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception ex) {
            Log.e("----", "rrr:88888");
        }
    }

    //刷新时读取的数据
    private void initDatas() {
        try {

            // Builds {"limit":20,"offset":0} after a resume; an offset above 0 would make the
            // response be appended instead.
            JSONStringer mJson2 = new JSONStringer()
                    .object()
                    .key("limit").value(limit)
                    .key("offset").value(offset)
                    .endObject();
            Log.i("----mJson2.toString()", mJson2.toString());
            connectionManager.ClientPostV2(mJson2.toString(), "WorkInfo/getlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    // If the response has no usable "list", the exception is caught, dataListTmp
                    // stays empty, and the message that follows still runs.
                    try {
                        dataListTmp.clear();
                        dataListTmp = connectionManager.jsonToArrayList(reout.getList("list"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Arms mainHandler for exactly one message. Offset 0 sends MSG_LOAD_DATA,
                    // which replaces the rows, and any other offset sends MSG_LOAD_SUCCESS, which
                    // appends them.
                    boo = true;
                    if (offset == 0) {
                        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {

        }


    }


    /**
     * Applies a list message only when the flag is true; messages with any other code, such as the
     * MSG_LOAD_FAILED sent after a wgt release, match neither branch and change nothing.
     */
    public void flushDataList(Message msg, boolean boo) {
        // First page: dataList is replaced by the pending rows, e.g. 20 fetched rows become the 20
        // shown, and the city label is refreshed from my_city.
        if ((msg.what == MSG_LOAD_DATA) && boo) {
            dataList.clear();
            dataList.addAll(dataListTmp);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            ((TextView) mBaseView.findViewById(R.id.my_city)).setText(my_city);
            dataListTmp.clear();
        } else if ((msg.what == MSG_LOAD_SUCCESS) && boo) {
            // Later pages are appended; an empty response only re-binds the rows already shown.
            if (dataListTmp.size() != 0) {
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.setData(dataList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Menu grid adapter; each entry needs "title" and "image" values, and getCount treats a null
     * list as empty.
     */
    public class TagGrideAdapterMenu extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        private LayoutInflater mInflater;
        private Context mContext;

        public TagGrideAdapterMenu(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Keeps the caller's list object rather than a copy, so later changes to it show after a
         * notify.
         */
        public void setData(ArrayList<HashMap<String, Object>> user_list) {
            list = user_list;
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return 10;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HashMap<String, Object> tag = list.get(i);
            if (view == null) {
                view = View.inflate(ctx, R.layout.act_index_menu_item, null);
            }

            // A fresh holder looks up the child views on every bind, including for recycled views.
            ViewHolder holder = new ViewHolder(view);
            holder.title.setText("" + tag.get("title").toString());

            // Loads the entry's image URL through Glide into the menu icon.
            GlideApp.with(ctx).load(tag.get("image").toString()).into(holder.image);

            return view;
        }

        private class ViewHolder {
            private TextView title;
            private ImageView image;

            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.bgimg);
            }

            public ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (null == holder) {
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                    return holder;
                }
                return holder;
            }
        }
    }

    /**
     * The item view itself is cast to ImageView, so the adapter must create a bare ImageView as
     * its item view, as BannerImageAdapter does.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;
        }
    }

    /**
     * Banner adapter that shows one full-size, center-cropped image per BannerBean.
     */
    public class BannerImageAdapter extends BannerAdapter<BannerBean, ImageHolder> {
        public BannerImageAdapter(List<BannerBean> datas) {
            super(datas);
        }

        //更新数据
        public void updateData(List<BannerBean> data) {
            // Replaces all banner items with the given list and redraws; the caller's list is
            // copied into the adapter's own.
            mDatas.clear();
            mDatas.addAll(data);
            notifyDataSetChanged();
        }

        //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
        @Override
        public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
            // The item view is a bare ImageView that fills the parent, which ImageHolder needs for
            // its cast.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }

        /**
         * Loads the bean's imageUrl into the slide.
         */
        @Override
        public void onBindView(ImageHolder holder, BannerBean data, int position, int size) {
            GlideApp.with(ctx)
                    .load(data.imageUrl)
                    .into(holder.imageView);
        }
    }


    /**
     * Work-list adapter; each row needs "realname", "cate", "content", "update_time", "province",
     * "city", "district", "is_top" and "image", or getView throws.
     */
    public class TagGrideAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        private LayoutInflater mInflater;
        private Context mContext;

        public TagGrideAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<HashMap<String, Object>> user_list) {
            list = user_list;
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HashMap<String, Object> tag = list.get(i);
            if (view == null) {
                view = View.inflate(ctx, R.layout.act_frag_worker_list_item, null);
            }

            ViewHolder holder = new ViewHolder(view);
            holder.nickname.setText("" + tag.get("realname").toString());
            holder.cate.setText("" + tag.get("cate").toString());
            holder.content.setText("" + tag.get("content").toString());
            holder.up_time.setText("" + tag.get("update_time").toString());
            // The address is the three region names joined with no separator, e.g. province "A",
            // city "B" and district "C" give "ABC".
            holder.address.setText("" + tag.get("province").toString() + tag.get("city").toString() + tag.get("district").toString());
            // "is_top" must be numeric; any value above 0 shows the top badge, and 0 or below
            // hides it.
            if (Integer.parseInt(tag.get("is_top").toString()) > 0) {
                holder.is_top.setVisibility(View.VISIBLE);
            } else {
                holder.is_top.setVisibility(View.GONE);
            }
            // The image is resized to 200x160 and center-cropped, with the launcher icon shown
            // while it loads.
            GlideApp.with(ctx).load("" + tag.get("image").toString()).override(200, 160).centerCrop().placeholder(R.mipmap.ic_launcher).into(holder.image);

            return view;
        }

        private class ViewHolder {
            private TextView cate, nickname, content, is_top, up_time, address;
            private ImageView image;

            public ViewHolder(View view) {
                cate = (TextView) view.findViewById(R.id.cate);
                image = (ImageView) view.findViewById(R.id.image);
                nickname = (TextView) view.findViewById(R.id.nickname);
                content = (TextView) view.findViewById(R.id.content);
                is_top = (TextView) view.findViewById(R.id.is_top);
                up_time = (TextView) view.findViewById(R.id.up_time);
                address = (TextView) view.findViewById(R.id.address);
            }

            public ViewHolder getHolder(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                if (null == holder) {
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                    return holder;
                }
                return holder;
            }
        }
    }

    /**
     * Opens a page inside the mini-program whose name the last successful wgt release cached as
     * "wgt_name".
     */
    private void goUni(String page) {
        final String wgt_name = mcache.getAsString("wgt_name");
        UniOneFactory.getInstance().showUni(ctx, wgt_name, page);
    }


    private void CheckUpdate() {
        // Skips the whole check while a wgt download is in progress, so resuming does not start a
        // second one.
        if (is_download > 0) {
            return;
        }
        // Removes any APK file left by an earlier download at the same cache path that the
        // download below uses.
        ApkUtil.deleteOldApk(ctx, ctx.getExternalCacheDir().getPath() + "/zhshop.apk");
        // Forced-upgrade settings for the APK download dialog, used only when the server reports
        // status "yes".
        UpdateConfiguration configuration = new UpdateConfiguration()
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setDialogImage(R.drawable.ic_dialog)
                .setDialogButtonColor(Color.parseColor("#E743DA"))
                .setDialogProgressBarColor(Color.parseColor("#E743DA"))
                .setDialogButtonTextColor(Color.WHITE)
                .setShowNotification(true)
                .setShowBgdToast(false)
                .setForcedUpgrade(true);

        // Defaults to "channel" and version code 0 when the package info lookup fails.
        String UMENG_CHANNEL = "channel";
        int versionCode = 0;
        try {
            ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
            appInfo.metaData.getString("APP_VERSION");
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // Reports is_adb "yes" when the ADB setting is above 0 and "no" otherwise.
            int value = android.provider.Settings.Secure.getInt(ctx.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0);
            boolean isAdbEnable = value > 0;
            String is_adb = "no";
            if (isAdbEnable) {
                is_adb = "yes";
                Log.e("--------usb", "-----------1111111:");
            } else {
                Log.e("--------usb", "-----------000000:");
            }
            // The request carries the channel, version code, uuid and ADB flag, plus the cached
            // wgt_version or 0 when none has been stored yet.
            JSONStringer mJson3 = new JSONStringer()
                    .object()
                    .key("os").value("android")
                    .key("from_type").value("app")
                    .key("from_type2").value("xy")
                    .key("from_channel").value(UMENG_CHANNEL)
                    .key("version_code").value(versionCode)
                    .key("uuid").value(UserBean.myInfoBean.getUuId())
                    .key("is_adb").value(is_adb);
            String wgt_version = mcache.getAsString("wgt_version");
            if (wgt_version != null) {
                mJson3.key("wgt_version").value(wgt_version);
            } else {
                mJson3.key("wgt_version").value(0);
            }

            mJson3.endObject();

            Log.e("----update", mJson3.toString());
            connectionManager.ClientPostV2(mJson3.toString(), "Index/update", new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    Log.e("----update", "reout:" + reout);
                    try {
                        // Status "yes" downloads a new APK named "zhshop.apk" with the link and
                        // version details from the response; any other status may update the wgt
                        // package instead.
                        if (reout.getString("status").equals("yes")) {
                            String link = reout.getString("link");
                            manager = DownloadManager.getInstance(ctx);
                            manager.setApkName("zhshop.apk")
                                    .setApkUrl(link)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setShowNewerToast(false)
                                    .setConfiguration(configuration)
                                    .setApkVersionCode(reout.getInt("version_code"))
                                    .setApkVersionName(reout.getString("version_name"))
                                    .setApkDescription(reout.getString("content")).download();
                        } else {
                            // The wgt is downloaded when none has been stored yet or when the
                            // server asks for it; the HUD and is_download stay set until
                            // downloadWgt's release or error callback clears them.
                            if (mcache.getAsString("wgt_file_path") == null || reout.getString("need_download_wgt").equals("yes")) {
                                hud = ProgressHUD.show(ctx, "正在更新，请稍后", true, true, null);
                                is_download = 1;
                                downloadWgt(reout);
                            }
                        }

                        // A pop-up image URL longer than 10 characters is shown unless pop_view is
                        // "hide"; any exception in this callback, such as a missing key, is only
                        // printed.
                        if (reout.getString("pop_img").length() > 10 && !pop_view.equals("hide")) {
                            mBaseView.findViewById(R.id.pop_up).setVisibility(View.VISIBLE);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GlideApp.with(ctx)
                                            .load(reout.getString("pop_img"))
                                            .into(pop_image);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the wgt to the cache directory and, once it completes, releases it into the
     * mini-program run path; the cache keys are written only after a successful release.
     */
    private void downloadWgt(final JsonMap reout) {
        getPermission();
        final String wgtUrl = reout.getString("wgtUrl");
        final String wgtName = reout.getString("wgtName");

        // Creates the "wgt" folder under the app cache directory if it is missing, and deletes any
        // older "h5.wgt" there, so the download writes a fresh file.
        final String appBasePath = ctx.getCacheDir().toString() + File.separator + "wgt";
        File baseDir = new File(appBasePath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        final String wgtPath = appBasePath + File.separator + "h5.wgt";
        File wgtFile = new File(wgtPath);
        if (wgtFile.exists()) {
            wgtFile.delete();
        }

        // Created on the thread that calls downloadWgt; the release step is posted to it from the
        // download completion callback.
        final Handler uiHandler = new Handler();
        FileDownloadUtils.getInstance().startDownLoadFileSingle(wgtUrl, wgtPath,
                new FileDownloadUtils.FileDownLoaderCallBack() {
                    @Override
                    public void downLoadCompleted(BaseDownloadTask task) {
                        Log.e("----", "downLoadCompleted");
                        try {
                            // Release settings: the downloaded file's path and the package
                            // password.
                            final UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
                            uniMPReleaseConfiguration.wgtPath = wgtPath;
                            uniMPReleaseConfiguration.password = "WGT_PASSWORD_PLACEHOLDER";

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DCUniMPSDK.getInstance().releaseWgtToRunPath(wgtName, uniMPReleaseConfiguration, new IUniMPReleaseCallBack() {
                                        @Override
                                        public void onCallBack(int code, Object pArgs) {
                                            // Code 1 counts as success: the path, version and name
                                            // are cached, so the next CheckUpdate sends this
                                            // wgt_version and goUni opens this package.
                                            if (code == 1) {
                                                mcache.put("wgt_file_path", wgtPath);
                                                mcache.put("wgt_version", reout.getString("wgt_version"));
                                                mcache.put("wgt_name", reout.getString("wgtName"));
                                                mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                                            }
                                            // Cleared for every release result, so a failed
                                            // release still lets the next resume check again.
                                            is_download = 0;
                                            if (hud != null && hud.isShowing()) {
                                                hud.dismiss();
                                            }

                                        }
                                    });
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void downLoadProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    // A failed download clears the busy flag and the HUD, and caches nothing.
                    @Override
                    public void downLoadError(BaseDownloadTask task, Throwable e) {
                        Log.e("====", "downLoadError");
                        Log.e("====", "downLoadError:" + e.getMessage());
                        is_download = 0;
                        if (hud != null && hud.isShowing()) {
                            hud.dismiss();
                        }
                    }
                });
    }


    /**
     * 获取权限
     */

    private void getPermission() {
        // Asks for phone state, storage and install-package permissions with request code 100; the
        // result is handled outside this method.
        PermissionGen.needPermission(this, 100,
                new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES
                }
        );
    }

    /**
     * Listens for network location while a location permission is held and a location provider is
     * on, and sends each fix to updateLocation.
     */
    public void getLocationInfo() {
        final LocationManager mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);//获取系统服务
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return; // without the location permission the location manager throws
        }

        mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Either GPS or network being on passes this check, although updates are only requested
        // from the network provider.
        boolean locationPermission = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!locationPermission) {//如果没有打开任何定位服务
            Toast.makeText(ctx, "请跳转到系统设置中打开定位服务", Toast.LENGTH_SHORT).show();
            return;
        }

        if (locationListener != null) {
            mLocationManager.removeUpdates(locationListener); // each resume asks again: one listener at a time
        }
        // Updates arrive at most every 5000 ms and after at least 100 m of movement; the listener
        // is kept in locationListener so onDestroy and the next call can remove it.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 100, locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location locationNet) {
                updateLocation(locationNet);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // When a provider is turned back on, its last known location is sent at once; a
                // null result is ignored by updateLocation.
                updateLocation(mLocationManager.getLastKnownLocation(provider));
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });
    }

    /**
     * Sends the longitude and latitude as strings to "Index/updatePos"; a null location sends
     * nothing.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            StringBuffer sb = new StringBuffer();
            sb.append("经度:" + location.getLongitude());
            sb.append("纬度:" + location.getLatitude());

            try {
                Double lng = location.getLongitude();
                Double lat = location.getLatitude();
                Log.e("----lng", String.valueOf(lng));
                JSONStringer mJson3 = new JSONStringer()
                        .object()
                        .key("lng").value(String.valueOf(lng))
                        .key("lat").value(String.valueOf(lat));
                mJson3.endObject();


                Log.e("----updatelos", mJson3.toString());
                connectionManager.ClientPostV2(mJson3.toString(), "Index/updatePos", new JsonResponseListener() {
                    @Override
                    public void onResponse(final JsonMap reout, Exception error) {
                        Log.e("----updatelos:", reout.toString());
                        try {
                            // Only a city name longer than one character is used; it is stored in
                            // my_city so later first-page loads keep showing it, and the label is
                            // updated on the UI thread.
                            if (reout.getString("city").length() > 1) {
                                my_city = reout.getString("city");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((TextView) mBaseView.findViewById(R.id.my_city)).setText(
                                                reout.getString("city"));
                                    }
                                });

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Picker data filled by initJsonData: provinces, then city names per province, then area names
     * per city of each province.
     */
    private List<AreaBean> options1Items_city = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items_city = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items_city = new ArrayList<>();


    /**
     * Parses a JSON array and converts each element to an AreaBean with Gson; on a parse error it
     * returns the entries converted so far, which can be an empty list.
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
     * Background thread that parses the area data; it is created at most once for each fragment
     * instance.
     */
    private Thread thread;
    /**
     * Static, so it stays true for later instances of this fragment once any instance has finished
     * parsing.
     */
    private static boolean isLoaded = false;
    /**
     * Runs on the main looper; here MSG_LOAD_DATA starts the parse thread and MSG_LOAD_SUCCESS
     * marks the picker data as ready.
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
                                // 子线程中解析省市区数据
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                // Sent by initJsonData after all three picker lists are filled, which lets the
                // city button open the picker.
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
            }
        }
    };


    /**
     * Runs on the background thread and builds the three index-aligned picker lists from
     * area.json.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(ctx, "area.json");//获取assets目录下的json文件数据

        ArrayList<AreaBean> jsonBean = parseData2(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         */
        options1Items_city = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            // For each city, its name goes into the province's city list and its area names into a
            // parallel list, e.g. cities C1 (areas A, B) and C2 (no areas) give [C1, C2] and [[A,
            // B], []].
            for (int c = 0; c < jsonBean.get(i).getChildrenList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getChildrenList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int k = 0; k < jsonBean.get(i).getChildrenList().get(c).getChildrenList().size(); k++) {//该城市对应地区所有数据
                    City_AreaList.add(jsonBean.get(i).getChildrenList().get(c).getChildrenList().get(k).getName());
                }
                // The area lists are added in the same order as the city names, so options3[i][c]
                // belongs to options2[i][c].
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items_city.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items_city.add(Province_AreaList);
        }

        Log.e("====", "00004");

        // Sent only after every province has been added, so the picker never opens on lists that
        // are still being filled.
        mHandlerJson.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

}
