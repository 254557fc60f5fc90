/*
 * Builds the user's profile screen as a lazily loaded fragment. It also checks for app and
 * web-package updates each time it becomes visible. Each visible turn, getinfo posts to
 * "User/getinfo" and stores the returned lists and profile map in fields, updates text views on
 * the UI thread, then sends a message to mainHandler. That handler's flushDataList hands the lists
 * to the grid and list adapters. Menu taps either open a native activity, whose class name is the
 * package name plus the item's path, or open a page in the embedded web package through goUni.
 * CheckUpdate posts device details to "Index/updateWgt" and may download a new APK and a new .wgt
 * package. After release, the .wgt's path, version and name are cached in ACache, and goUni reads
 * the name back.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.manager.DownloadManager;
import com.azhon.appupdate.utils.ApkUtil;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.home.ShareGo;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.RoundedImageView;
import com.ixvenor.wzb.util.DownloadUtil;
import com.ixvenor.wzb.widget.MyGridView;
import com.ixvenor.wzb.widget.MyListView;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyInfoFragment extends AbstractSimpleLazyLifeCycleFragment {



    private View mBaseView;
    private Context ctx;
    /**
     * A single static ConnectionManager is shared by every instance of this fragment and serves
     * both the profile and the update requests.
     */
    private static ConnectionManager connectionManager = new ConnectionManager(); //请求数据


    private RoundedImageView image1;

    /**
     * Holds the last non-empty response from "User/getinfo"; the UI-thread runnable reads
     * nickname, mobile, userid, my_level, num_reg_date and my_banner_1 from it.
     */
    public JsonMap my_info = new JsonMap();

    private ScrollView myinfo_detail ;



    private TextView item_username;
    private TextView item_mobile;
    private TextView item_userid;
    /**
     * Each list is replaced wholesale by getinfo, so adapters get a new reference through setData
     * rather than seeing the old list mutated.
     */
    public ArrayList<HashMap<String, Object>> num_list = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list01 = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list02 = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list03 = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list04 = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> data_list05 = new ArrayList<HashMap<String, Object>>();

    private MyGridView mGridView0 ;
    private TagGrideAdapterNum grideAdapter0;

    private MyGridView mGridView1 ;
    private TagGrideAdapterMenu grideAdapter1;
    private MyGridView mGridView2 ;
    private TagGrideAdapterMenu grideAdapter2;
    private MyGridView mGridView3 ;
    private TagGrideAdapterMenu grideAdapter3;

    private MyGridView mGridView4 ;
    private TagGrideAdapterMenu grideAdapter4;

    private MyListView mGridView5 ;
    private ListSettingAdapter grideAdapter5;
    /**
     * Static flag passed to flushDataList: getinfo sets it to true before each message, and
     * handleMessage clears it after the call.
     */
    private static boolean boo = true;
    /**
     * Set to 1 when getinfo starts. It goes back to 0 only after a non-empty, error-free response
     * or a thrown exception.
     */
    private int is_have_get_infoing = 0;
    /**
     * Created while the fragment is constructed, so the Handler binds to that thread's Looper, and
     * flushDataList runs on that thread.
     */
    private final mainHandler mHandlerList = new mainHandler(this);

    private static class mainHandler extends Handler{
        /**
         * A weak reference lets a queued message outlive the fragment without keeping it
         * reachable; handleMessage then finds null and does nothing.
         */
        private final WeakReference<MyInfoFragment> mActivity ;
        public mainHandler(MyInfoFragment activity){
            this.mActivity = new WeakReference<MyInfoFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyInfoFragment activity = mActivity.get();
            if(activity != null){
                activity.flushDataList(msg,boo);
                boo = false;
            }
        }
    }
    protected ProgressHUD hud ;
    protected ACache mcache;

    /**
     * Caches the context and ACache for later use. A UserBean is built only when the static
     * UserBean.myInfoBean is still null.
     */
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(context);
        // Because myInfoBean is a static field, expressions like userBean.myInfoBean elsewhere
        // read that shared value through the class, not through the instance.
        if (UserBean.myInfoBean == null){
            userBean = new UserBean();
            userBean.myInfoBean();
        }
    }

    public UserBean userBean ;

    /**
     * The index goes into the fragment arguments so it survives the fragment being re-created.
     */
    public static MyInfoFragment newInstance(int index) {

        Bundle args = new Bundle();

        args.putInt("index", index);
        MyInfoFragment fragment = new MyInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks up the platform dimension "status_bar_height" by name; if the resource id is 0 (not
     * found), the height stays 0.
     */
    @Override
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Sizes the status-bar spacer, then wires the VIP, share and avatar views and the five menu
     * adapters. It must run before onResume and flushDataList, which use image1, item_username and
     * the adapters.
     */
    @Override
    protected void initView(View view) {
        int statusBarHeight = getStatusBarHeight();
        View statusBarView = view.findViewById(R.id.statusBarView);
        ViewGroup.LayoutParams statusParams = statusBarView.getLayoutParams();
        // Changing the height on the existing LayoutParams object sizes the spacer view to the
        // status bar, so the content starts below it.
        statusParams.height = statusBarHeight;

        mBaseView = view;

        myinfo_detail = (ScrollView) mBaseView.findViewById(R.id.myinfo_detail);
        myinfo_detail.setVisibility(View.VISIBLE);

        mBaseView.findViewById(R.id.go_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUni("pages/MembersOpened/MembersOpened?skey="+userBean.myInfoBean.getSkey());
            }
        });
        mBaseView.findViewById(R.id.is_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goUni("pages/MembersOpened/MembersOpened?skey="+userBean.myInfoBean.getSkey());
            }
        });

        item_username = (TextView)mBaseView.findViewById(R.id.item_username);;
        item_mobile = (TextView)mBaseView.findViewById(R.id.item_mobile);;
        item_userid = (TextView)mBaseView.findViewById(R.id.item_userid);;

        // The mobile is masked only when longer than 10 characters, e.g. "12345678901" becomes
        // "123" + "*****" + "901" (substring from index 8).
        if (userBean.myInfoBean.getMobile() != null && userBean.myInfoBean.getMobile().length() >10  ) {
            item_mobile.setText(userBean.myInfoBean.getMobile().substring(0,3) + "*****" + userBean.myInfoBean.getMobile().substring(8));
        }
        ((TextView) mainView.findViewById(R.id.item_userid)).setText(""+ userBean.myInfoBean.getSso_id());

        image1 = (RoundedImageView)mBaseView.findViewById(R.id.avator);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mBaseView.findViewById(R.id.share_haoyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUni("pages/index/share_img?skey="+userBean.myInfoBean.getSkey());
            }
        });



        // Grid 0 shows counters from num_list; a tap opens the item's "path" through goUni, with
        // no skey appended.
        mGridView0 = (MyGridView)mBaseView.findViewById(R.id.list0);
        grideAdapter0 = new TagGrideAdapterNum(ctx);
        mGridView0.setAdapter(grideAdapter0);
        mGridView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> map ;
                map = num_list.get(i);
                goUni(map.get("path").toString());
            }
        });
        // Shared by grids 11, 12, 14 and 15. The view tag set on each grid picks which data list
        // the tapped position indexes.
        AdapterView.OnItemClickListener menu_click = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> map  = new HashMap<String, Object>();
                Log.e("====",adapterView.getTag().toString());
                // Tags are set with setTag(int), so toString then parseInt returns the same
                // number, e.g. 14 selects data_list04.
                int data_tag = Integer.parseInt(adapterView.getTag().toString());
                if (data_tag == 11) {
                    map = data_list01.get(i);
                }else if (data_tag == 12) {
                    map = data_list02.get(i);
                }else if (data_tag == 13) {
                    map = data_list03.get(i);
                }else if (data_tag == 14) {
                    map = data_list04.get(i);
                }else if (data_tag == 15) {
                    map = data_list05.get(i);
                }
                String path = map.get("path").toString();
                // The path is appended to the package name, so ".my.MyFabu" names
                // "<package>.my.MyFabu". The intent is only used if the next checks reach
                // resolveActivity.
                Intent activity = new Intent().setClassName(ctx, ctx.getPackageName() + path); // a path like ".my.MyFabu" names an activity
                // Order matters: "share" and the empty path are handled before resolveActivity is
                // asked. Any path with no matching activity falls through to the web package with
                // the skey appended.
                if (path.equals("share")){
                    Intent intent=new Intent(ctx,ShareGo.class);
                    startActivity(intent);
                }else if (path.equals("")){
                    com.ixvenor.wzb.util.T.showLong(ctx,"正在入驻中");
                }else if (ctx.getPackageManager().resolveActivity(activity, 0) != null){
                    // The whole item map is passed as the "info" extra, so the started activity
                    // sees every field the server sent for that item.
                    startActivity(activity.putExtra("info", map));
                }else{
                    goUni(path+"?skey="+userBean.myInfoBean.getSkey());
                }
            }
        };
        mGridView1 = (MyGridView)mBaseView.findViewById(R.id.list01);
        mGridView1.setTag(11);
        grideAdapter1 = new TagGrideAdapterMenu(ctx);
        mGridView1.setAdapter(grideAdapter1);
        mGridView1.setOnItemClickListener(menu_click);

        mGridView2 = (MyGridView)mBaseView.findViewById(R.id.list02);
        mGridView2.setTag(12);
        grideAdapter2 = new TagGrideAdapterMenu(ctx);
        mGridView2.setAdapter(grideAdapter2);
        mGridView2.setOnItemClickListener(menu_click);


        mGridView4 = (MyGridView)mBaseView.findViewById(R.id.list04);
        mGridView4.setTag(14);
        grideAdapter4 = new TagGrideAdapterMenu(ctx);
        mGridView4.setAdapter(grideAdapter4);
        mGridView4.setOnItemClickListener(menu_click);

        mGridView5 = (MyListView) mBaseView.findViewById(R.id.list05);
        mGridView5.setTag(15);
        grideAdapter5 = new ListSettingAdapter(ctx);
        mGridView5.setAdapter(grideAdapter5);
        mGridView5.setOnItemClickListener(menu_click);

    }

    /**
     * Opens a page in the embedded web package through UniOneFactory. The package name comes from
     * the "wgt_name" cache entry that downloadWgt writes after a successful release.
     */
    private void goUni(String pagePath){
        String wgt_name = mcache.getAsString("wgt_name");
        Log.e("----goUni:",pagePath+","+wgt_name);
        UniOneFactory.getInstance().showUni(ctx,wgt_name,pagePath);
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        getinfo();
        CheckUpdate();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Loads the avatar at 180x180, center-cropped, showing the launcher icon until it arrives;
        // the nickname is refreshed here from the shared user bean.
        GlideApp.with(this).load(userBean.myInfoBean.getAvator()).override(180,180).centerCrop().placeholder(R.mipmap.ic_launcher).into(image1);
        item_username.setText(" 昵称："+userBean.myInfoBean.getNickName());
    }


    /**
     * Sends {"chk":0} to "User/getinfo". An error or an empty map changes nothing on screen.
     */
    private void getinfo(){
        is_have_get_infoing = 1 ;
        try {
            JSONStringer mJvv = new JSONStringer();
            mJvv.object();
            mJvv.key("chk").value(0);
            mJvv.endObject();
            Log.e("----mJvv",mJvv.toString());
            connectionManager.ClientPostV2(mJvv.toString(), "User/getinfo", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    // All six lists and my_info are stored before the activity check, so the
                    // fields hold the new data even if the screen has gone.
                    if (error == null && !reout.isEmpty()) {
                        Log.e("----reout",reout.toString());
                        is_have_get_infoing = 0 ;
                        num_list = connectionManager.jsonToArrayList(reout.getList("list0"));
                        data_list01 = connectionManager.jsonToArrayList(reout.getList("list01"));
                        data_list02 = connectionManager.jsonToArrayList(reout.getList("list02"));
                        data_list03 = connectionManager.jsonToArrayList(reout.getList("list03"));
                        data_list04 = connectionManager.jsonToArrayList(reout.getList("list04"));
                        data_list05 = connectionManager.jsonToArrayList(reout.getList("list05"));
                        my_info = reout;
                        if (getActivity() == null) return; // left the screen before the answer
                        // The response may arrive off the main thread, so view changes go through
                        // runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                getResources();
                                ((TextView) mainView.findViewById(R.id.item_username)).setText(" 昵称："+my_info.get("nickname").toString());

                                if (my_info.get("mobile").toString().length() > 10) {
                                    item_mobile.setText(my_info.get("mobile").toString().substring(0,3)+"*****"+my_info.get("mobile").toString().substring(8));
                                }
                                ((TextView) mainView.findViewById(R.id.item_userid)).setText(""+ my_info.get("userid").toString());
                                // The level badge shows only for a positive level, e.g. my_level 3
                                // becomes "V3".
                                if (my_info.getInt("my_level") > 0){
                                    ((TextView) mainView.findViewById(R.id.my_level)).setText("V"+ my_info.get("my_level").toString());
                                    (mainView.findViewById(R.id.my_level)).setVisibility(View.VISIBLE);
                                }
                                if (my_info.getInt("num_reg_date") > 0){
                                    ((TextView) mainView.findViewById(R.id.num_reg_date)).setText(""+ my_info.getInt("num_reg_date"));
                                }
                                // The banner and the two need_chk views become visible only when
                                // my_banner_1 is present and equals "view"; nothing here hides
                                // them again.
                                if (my_info.containsKey("my_banner_1") && my_info.getString("my_banner_1").equals("view")) {

                                    (mainView.findViewById(R.id.my_banner_1)).setVisibility(View.VISIBLE);


                                    (mainView.findViewById(R.id.need_chk_2)).setVisibility(View.VISIBLE);
                                    (mainView.findViewById(R.id.need_chk_5)).setVisibility(View.VISIBLE);

                                }

                            }
                        });
                        Message msg = new Message();
                        // The adapter refresh is queued on mHandlerList instead of done inline, so
                        // flushDataList runs on the handler's thread.
                        boo = true;
                        mHandlerList.sendEmptyMessage(1);
                    }
                }
            });
        } catch (JSONException jsonException) {
            Log.e("----","rrr:77777");
            jsonException.printStackTrace();
            is_have_get_infoing = 0 ;
        } catch (Exception e) {
            Log.e("----","rrr:88888");
            is_have_get_infoing = 0 ;
        }
    }

    /**
     * Gives each adapter its current list reference and asks it to redraw; in_boo and msg do not
     * change what is done.
     */
    public void flushDataList(Message msg,boolean in_boo){

            grideAdapter0.setData(num_list);
            grideAdapter0.notifyDataSetChanged();

            grideAdapter1.setData(data_list01);
            grideAdapter1.notifyDataSetChanged();

            grideAdapter2.setData(data_list02);
            grideAdapter2.notifyDataSetChanged();



            grideAdapter4.setData(data_list04);
            grideAdapter4.notifyDataSetChanged();

            grideAdapter5.setData(data_list05);
            grideAdapter5.notifyDataSetChanged();

    }
    private DownloadManager manager;
    /**
     * Adapter for the icon menus: each item map needs "name" and "icon", and the icon string is
     * loaded with Glide.
     */
    public class TagGrideAdapterMenu extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public TagGrideAdapterMenu(Context context) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * Keeps the given reference without copying; a null list makes getCount report 0 items.
         */
        public void setData(ArrayList<HashMap<String, Object>> list){
            this.list = list ;
        }

        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public Object getItem(int position) {
            return 10;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> map = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(ctx,R.layout.act_my_menu_item,null);
            }
            final ViewHolder holder = new ViewHolder(convertView);
            holder.title.setText(""+map.get("name").toString());
            String aa = map.get("icon").toString();
            GlideApp.with(ctx).load(map.get("icon").toString()).into(holder.image);

            return convertView;
        }

        private class ViewHolder {
            private TextView title;
            private ImageView image;
            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.bgimg);
            }
            /**
             * Returns the holder stored in the view's tag, creating and storing one on first use
             * so later calls reuse it.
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
     * Adapter for the counter row: each item map needs "name" and "num", which are shown as text.
     */
    public class TagGrideAdapterNum extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

        public TagGrideAdapterNum(Context context) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void setData(ArrayList<HashMap<String, Object>> list){
            this.list = list ;
        }

        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> map = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(ctx,R.layout.act_my_num_item,null);
            }
            final ViewHolder holder = new ViewHolder(convertView);
            holder.name.setText(""+map.get("name").toString());
            holder.num.setText(""+map.get("num").toString());


            return convertView;
        }

        private class ViewHolder {
            private TextView name;
            private TextView num;
            public ViewHolder(View view) {
                name = (TextView) view.findViewById(R.id.name);
                num = (TextView) view.findViewById(R.id.num);
            }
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
     * Adapter for the settings list: each item map needs "name" and "icon", drawn into item_name
     * and item_icon.
     */
    public class ListSettingAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        public ListSettingAdapter(Context context) {
            this.mContext = context;
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public void setData(ArrayList<HashMap<String, Object>> list){
            this.list = list ;
        }

        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            HashMap<String, Object> map = list.get(position);
            if (convertView == null) {
                convertView = View.inflate(ctx,R.layout.act_my_list_item,null);
            }
            final ViewHolder holder = new ViewHolder(convertView);
            holder.item_name.setText(""+map.get("name").toString());

            GlideApp.with(ctx).load(map.get("icon").toString()).into(holder.item_icon);

            return convertView;
        }

        private class ViewHolder {
            private TextView address;
            private View image_list;
            private ImageView item_icon;
            private TextView item_name;
            private TextView nickname;
            private TextView up_time;
            private TextView tips;
            public ViewHolder(View view) {
                item_icon = (ImageView) view.findViewById(R.id.item_icon);
                item_name = (TextView) view.findViewById(R.id.item_name);
                tips = (TextView) view.findViewById(R.id.tips);
            }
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
    ParseResultBean resultBean ;
    private void init(){


    }
    /**
     * Set to 1 while an update check or .wgt download is in progress. It returns to 0 when the
     * server's answer needs no .wgt download, when the download fails or the file name is
     * rejected, when the release callback returns, or when the response handler throws.
     */
    private int is_do_update = 0;
    private IUniMP uniMP;

    /**
     * 升级
     */
    private void CheckUpdate(){
        // While a check is still in progress, further calls return at once, so resumes that
        // overlap start no second request.
        if (is_do_update == 1){
            return;
        }
        is_do_update = 1;
        String apkDir = ctx.getExternalCacheDir().getPath() + "/mlshop.apk";
        // Removes the APK that an earlier update left at the same path, before a new one can be
        // downloaded there.
        ApkUtil.deleteOldApk(ctx, apkDir);
        // Forced upgrade with notification shown; the same configuration object is later handed to
        // DownloadManager if the server offers a new APK.
        UpdateConfiguration configuration = new UpdateConfiguration().setEnableLog(true)
                .setJumpInstallPage(true).setDialogImage(R.drawable.ic_dialog).setDialogButtonColor(Color.parseColor("#E743DA")).setDialogProgressBarColor(Color.parseColor("#E743DA"))
                .setDialogButtonTextColor(Color.WHITE).setShowNotification(true)
                .setShowBgdToast(false).setForcedUpgrade(true);
        int version = 0;
        String is_adb = "no" ;
        String channel = "channel";
        try {
            ApplicationInfo appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from application metadata. If the package lookup fails, channel
            // keeps "channel" and version keeps 0.
            channel    = appInfo.metaData.getString("UMENG_CHANNEL");
            String appv    = appInfo.metaData.getString("APP_VERSION");
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // ADB_ENABLED is read with a default of 0, so a missing setting reports "no".
            int enabled = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
            if (enabled > 0){
                is_adb = "yes";
                Log.e("--------usb","-----------1111111:");
            }else{
                Log.e("--------usb","-----------000000:");
            }

            JSONStringer mJvv = new JSONStringer();
            mJvv.object();
            // The request carries the OS, source tags, channel, versionCode, device uuid and ADB
            // flag; wgt_version is the cached string, or 0 when no package has been released yet.
            mJvv.key("os").value("android").key("from_type").value("app").key("from_type2").value("xy").key("from_channel").value(channel).key("version_code").value(version).key("uuid").value(userBean.myInfoBean.getUuId()).key("is_adb").value(is_adb);
            String wgt_version = mcache.getAsString("wgt_version");
            if (wgt_version != null){
                mJvv.key("wgt_version").value(wgt_version);
            }else{
                mJvv.key("wgt_version").value(0);
            }

            mJvv.endObject();
            Log.e("----updateMy",mJvv.toString());
            connectionManager.ClientPostV2(mJvv.toString(), "Index/updateWgt", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    Log.e("----updateMy","reout:"+reout);
                    try {
                        // When status is "yes", DownloadManager fetches "link" as mlshop.apk,
                        // which is the same name deleted at the start of the check.
                        if (reout.getString("status").equals("yes")){
                            String link = reout.getString("link");
                            manager = DownloadManager.getInstance(ctx);
                            manager.setApkName("mlshop.apk").setApkUrl(link).setSmallIcon(
                                    R.mipmap.ic_launcher).setShowNewerToast(false)
                                    .setConfiguration(configuration)
                                    .setApkVersionCode(reout.getInt("version_code"))
                                    .setApkVersionName(reout.getString("version_name"))
                                    .setApkDescription(reout.getString("content")).download();
                        }

                        // The .wgt download is skipped only when a released package path is cached
                        // and need_download_wgt is not "yes", so a first run with no cached path
                        // downloads the package.
                        if (mcache.getAsString("wgt_file_path") != null  && !reout.getString("need_download_wgt").equals("yes")){
                            is_do_update = 0;
                        }else{
                            downloadWgt(reout);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        is_do_update = 0;
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads the .wgt named by wgtName from wgtUrl into the external cache directory, then
     * releases it into the SDK's run path.
     */
    private void downloadWgt(JsonMap reout){
        String url = reout.getString("wgtUrl");
        String wgtName = reout.getString("wgtName");

        // 保存路径
        final String apkDirs = ctx.getExternalCacheDir().getPath();
        // A name whose file would land outside the cache directory, e.g. "../x" resolving to the
        // parent, stops the download and clears the busy flag.
        if (!isInsideDir(new File(apkDirs), new File(apkDirs, wgtName + ".wgt"))) {
            Log.e("unimp","downFilePath  ===  onDownloadFailed");
            is_do_update = 0;
            return;
        }
        // The release call is posted through this Handler, which binds to the Looper of the thread
        // that calls downloadWgt.
        final Handler uiHandler = new Handler();

        // 下载操作
        DownloadUtil.get().download(ctx,
                url,
                apkDirs,
                wgtName+".wgt",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        Log.e("unimp", "onDownloadSuccess --- file" + " === " + file.getPath());
                        Log.e("unimp", "onDownloadSuccess --- file length" + " === " + file.length());

                        // The release configuration points the SDK at the file just downloaded.
                        UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
                        configuration.wgtPath = file.getPath();
                        configuration.password = "WGT_PASSWORD_PLACEHOLDER";

                        uiHandler.post(new Runnable() {
                            public void run() {
                                DCUniMPSDK.getInstance().releaseWgtToRunPath(wgtName, configuration, new IUniMPReleaseCallBack() {
                                    @Override
                                    public void onCallBack(int code, Object pArgs) {
                                        Log.e("unimp", "code ---  " + code + "  pArgs --" + pArgs);
                                        // Only result code 1 updates the cache, so a failed
                                        // release keeps the previous path, version and name that
                                        // goUni uses. The busy flag is cleared in every case.
                                        if (code == 1){
                                            mcache.put("wgt_file_path", file.getPath());
                                            mcache.put("wgt_version", reout.getString("wgt_version"));
                                            mcache.put("wgt_name", reout.getString("wgtName"));
                                        }
                                        is_do_update = 0;
                                    }
                                });
                            }
                        });


                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed() {
                        Log.e("unimp","downFilePath  ===  onDownloadFailed");
                        is_do_update = 0;
                    }
                });


    }

    /**
     * Compares canonical paths, so "." and ".." are resolved first. The file must begin with the
     * base path plus a separator: "/c/a.wgt" passes for base "/c", while "/c2/a.wgt" and "/c"
     * itself fail. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_frag_myinfo;
    }
}
