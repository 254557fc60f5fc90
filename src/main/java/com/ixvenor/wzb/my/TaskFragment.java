/*
 * Runs a task-center screen. It fetches tasks and task settings from the server, lists them, and
 * runs a reward-video flow when a task marked "go" is tapped. initShopData posts the request and
 * stores the reply in dataListDay, can_task, use_ad and use_cp, then messages mainHandler, which
 * passes the rows to flushDataList and the adapter. A tap records the click, shows a progress HUD
 * and asks RewardVideoAd to load, with listenAd as the listener. A reward or a closed landing page
 * starts a countdown popup whose tick at 2 calls getNum, which refreshes the counters and reloads
 * the list.
 */
package com.ixvenor.wzb.my;

import android.Manifest;
import android.content.Context;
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.RewardVideoAd;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.listener.IRewardVideoAdListener;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.DownloadUtil;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyListView;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class TaskFragment extends AbstractSimpleLazyLifeCycleFragment {
    private static final long MAX_TIME = 9000;

    protected ProgressHUD hud;
    private Context ctx;
    private View mView;

    protected ACache mcache;
    /**
     * Static, so one connection manager is shared by every instance of this fragment; all three
     * server calls go through its ClientPostV2.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Page size and start row sent to Task/getinfo. onAttach resets them to 20 and 0, and offset 0
     * makes the reply replace the list rather than append to it.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * dataList is the list the adapter is bound to; dataListTmp holds rows appended to it on a
     * message 2 flush and is cleared after each flush.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

    public HashMap<String, Object> data_time = new HashMap<String, Object>();
    public HashMap<String, Object> hour_list = new HashMap<String, Object>();

    /**
     * Static gate read by mainHandler. initShopData sets it true before posting, and the handler
     * clears it after handing it to flushDataList, so only a message sent after a fresh reply
     * changes the list.
     */
    private static boolean boo = true;
    private TimerTask mTimerTask;
    private Timer mTimer;
    public ArrayList<HashMap<String, Object>> dataListDay = new ArrayList<HashMap<String, Object>>();
    /**
     * dataListDay holds the rows of the latest Task/getinfo reply, and taps look up the clicked
     * row here.
     */
    public ArrayList<HashMap<String, Object>> dataListTask = new ArrayList<HashMap<String, Object>>();

    /**
     * Copied from the Task/getinfo reply; use_cp is handed to RewardVideoAd before each load.
     */
    private String use_ad = "csj";
    private String use_cp = "no";

    /**
     * can_task is "no" when the server blocks tasks, and then a tap only passes can_task_msg to
     * T.show. is_ad_start is "yes" from a tap until the next getNum reply and is sent to
     * Task/gethb.
     */
    private String can_task = "yes";
    private String can_task_msg = "";
    private String is_ad_start = "no";

    public boolean now_is_ready = false;
    public boolean now_is_success = false;
    public UserBean userBean;

    public TaskFragment() {
    }

    public static TaskFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        TaskFragment fragment = new TaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TaskListAdapter mAdapter;
    private MyListView mListView;

    @Override
    public void onAttach(Context context) {
        // Keeps the context for the adapter, T.show and the mini-program SDK, and restarts paging
        // at offset 0 with 20 rows on each attach, overriding the field default of 10.
        super.onAttach(context);
        ctx = context;
        mcache = ACache.get(context);

        offset = 0;
        limit = 20;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.act_my_task;
    }


    @Override
    protected void onFragmentResume() {
        // Refreshes the counters on each resume unless an ad flow is in progress; the getNum reply
        // then also reloads the task list.
        super.onFragmentResume();
        log(tabIndex + " fragment onFragmentResume");

        if(is_ad_start.equals("no")){
            getNum("no");
        }
    }


    @Override
    public void initView(View view) {
        mView = view;
        // Gives the ad helper the current user's id before any ad is loaded.
        RewardVideoAd.getInstance().uuid = UserBean.myInfoBean.getUuId();


        // load the reward video after a short delay
        Handler mHandler = new Handler();
        // The Handler is bound to the looper of the thread running initView, so loadAd runs there
        // about one second later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        }, 1000);

        // Sets the header text and hides the left header button and the include1 view.
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText("\u4efb\u52a1\u4e2d\u5fc3");
        Button closeBtn =  view.findViewById(R.id.header_left_btn);
        closeBtn.setVisibility(View.GONE);
        view.findViewById(R.id.include1).setVisibility(View.GONE);


        // Both listeners are empty, so these two views consume taps without doing anything.
        view.findViewById(R.id.duihuanMoney).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        view.findViewById(R.id.go_qianbao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        // asks for storage permission, then downloads and opens the mini program package
        view.findViewById(R.id.go_shiwan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permission is requested with request code 1002, and the download starts in the
                // same tap as soon as the request call returns.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
                updateWgt();
            }
        });


        view.findViewById(R.id.close_hb_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the reward popup that showPopSec opens; the countdown keeps running.
                mView.findViewById(R.id.pop_hb).setVisibility(View.GONE);
            }
        });

        mListView = view.findViewById(R.id.listview);

        mAdapter = new TaskListAdapter(ctx);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Blocks every task while the last reply had can_task set to "no".
                if(can_task.equals("no")){
                    T.show(ctx, can_task_msg, 2);
                    return;
                }

                // Reads the row by the tapped position from dataListDay, the latest server list.
                // Status is compared as text, and only "go" starts a task.
                HashMap<String, Object> temp = dataListDay.get(position);
                String status = "" + temp.get("status").toString();
                is_bighb = "no";
                if (status.equals("go")) {
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime is static, so the 3-second debounce spans fragment instances.
                    // For example, a tap at 10000 ms after one at 8000 ms is ignored because 2000
                    // is not above 3000.
                    if (currentTime - lastClickTime > 3000) {
                        clickTask(temp);
                        lastClickTime = currentTime;
                        hud = ProgressHUD.show(ctx, "", true, true, null);
                        // Marks the ad flow as started, so onFragmentResume skips its refresh
                        // until getNum's reply sets the flag back to "no".
                        is_ad_start = "yes";
                        RewardVideoAd.getInstance().use_cp = use_cp;
                        // The listener is set before loadAd so the callbacks of this load reach
                        // listenAd.
                        RewardVideoAd.getInstance().listener = listenAd;
                        RewardVideoAd.getInstance().loadAd(getActivity());
                    }
                }
            }
        });
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {

        super.onResume();
        initShopData();
    }

    /**
     * Rebinds the adapter from the stored lists and does nothing unless isFlushAll is true.
     * Message 1 replaces dataList's rows with those of dataListDay and drops pending rows in
     * dataListTmp. Message 2 appends any pending dataListTmp rows to dataList. The adapter holds
     * dataList itself, so notifyDataSetChanged sees these edits.
     */
    public void flushDataList(Message msg, boolean isFlushAll) {

        if (msg.what == 1 && isFlushAll) {
            dataList.clear();
            dataList.addAll(dataListDay);
            mAdapter.setData(dataList);
            mAdapter.notifyDataSetChanged();
            Log.i("----dataList:", dataList.toString());
            dataListTmp.clear();
        } else if (msg.what == 2 && isFlushAll) {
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


    private static long lastClickTime;


    /**
     * Reports a tapped task to Task/setTaskClick as {"tid": id, "rule": rule}, and the reply is
     * only logged. A row missing id or rule throws at toString and lands in the generic catch, so
     * no request is sent.
     */
    private void clickTask(HashMap<String, Object> temp) {
        try {
            JSONStringer job = new JSONStringer();
            job.object();
            job.key("tid").value("" + temp.get("id").toString());
            job.key("rule").value("" + temp.get("rule").toString());
            job.endObject();
            connectionManager.ClientPostV2(job.toString(), "Task/setTaskClick", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap doc, Exception e) {

                    Log.e("----", "...clickTask..." + doc.toString());
                }
            });
        } catch (JSONException e) {
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }
    }

    private String apkName = "";
    private String task_id = "20";
    private String is_bighb = "no";
    /**
     * Posts is_ad_start to Task/gethb and writes the num_video, num_jifen, num_diamond and
     * num_task_box values into the header views. adtype "ad", passed by the countdown, also fills
     * the reward popup's title and amount. After queuing the UI work it calls initShopData, so
     * each counter refresh also reloads the task list.
     */
    private void getNum(String adtype) {
        try {
            JSONStringer job = new JSONStringer();
            job.object();
            job.key("is_ad_start").value(is_ad_start);
            job.endObject();
            Log.e("----getNum()vvvvvvvvv", job.toString());

            connectionManager.ClientPostV2(job.toString(), "Task/gethb", new JsonResponseListener() {
                    @Override
                    public void onResponse(JsonMap reout, Exception e) {
                        Log.e("----", "...getNum..." + reout.toString());
                        if (getActivity() == null) return; // left the screen before the answer
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reset here, on the UI thread, so the next onFragmentResume may
                                // refresh again.
                                is_ad_start = "no";

                                ((TextView) mView.findViewById(R.id.item_video_num)).setText("" + reout.get("num_video").toString());
                                ((TextView) mView.findViewById(R.id.item_jifen_num)).setText("" + reout.get("num_jifen").toString());
                                ((TextView) mView.findViewById(R.id.item_diamond_num)).setText("" + reout.get("num_diamond").toString());
                                ((TextView) mView.findViewById(R.id.item_box)).setText("" + reout.get("num_task_box").toString());

                                if (adtype.equals("ad")) {
                                    ((TextView) mView.findViewById(R.id.hb_title)).setText("\u606d\u559c\u60a8");

                                    // A positive hb_money is shown with a prefix and suffix
                                    // string; otherwise the jifen value is shown with a different
                                    // suffix. For example, hb_money 0.5 shows the money text,
                                    // while 0 falls back to jifen.
                                    if(reout.getFloat("hb_money")>0){
                                        ((TextView) mView.findViewById(R.id.hb_money)).setText("\uffe5"+reout.getFloat("hb_money")+"\u5143");
                                    }else{
                                        ((TextView) mView.findViewById(R.id.hb_money)).setText(reout.getFloat("jifen")+"\u8363\u8000\u503c");
                                    }
                                }
                            }
                        });
                        // Runs in the network callback, outside runOnUiThread; the list update
                        // reaches the UI through mainHandler.
                        initShopData();
                    }
                }

            );

        } catch (JSONException e) {
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }

    }

    /**
     * Loads the task list and task settings from the server.
     */
    private void initShopData() {
        try {
            JSONStringer job = new JSONStringer();
            job.object();
            // Sends the paging window plus the fixed values stype "all" and version "new2".
            job.key("limit").value(limit);
            job.key("offset").value(offset);
            job.key("stype").value("all");
            job.key("version").value("new2");
            job.endObject();
            Log.e("----mJson2.toString()", job.toString());

            connectionManager.ClientPostV2(job.toString(), "Task/getinfo", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap doc, Exception e) {
                    try {
                        // The fields are read in order inside one try, so if one is missing, those
                        // before it are updated and the rest keep their old values. For example, a
                        // reply without use_cp still replaces the list and can_task.
                        dataListDay = connectionManager.jsonToArrayList(doc.getList("list"));
                        can_task = doc.getString("can_task");
                        can_task_msg = doc.getString("can_task_msg");

                        use_ad = doc.getString("use_ad");
                        use_cp = doc.getString("use_cp");
                    } catch (Exception e1) {
                        Log.e("getAll", e1.toString());
                    }

                    Message msg = new Message();
                    msg.obj = null;
                    // Re-arms the flush gate before messaging. Offset 0 sends message 1 (replace),
                    // and any other offset sends message 2 (append).
                    boo = true;
                    if (offset == 0) {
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
     * Binds task rows, held as string-keyed maps, to the list item layout. setData stores the
     * given list by reference, so callers change rows in that list and then call
     * notifyDataSetChanged.
     */
    public class TaskListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list;
        Context context;
        private LayoutInflater mInflater;
        private String type;

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        public void setType(String type) {
            this.type = type;
        }

        public TaskListAdapter(Context context) {
            this.context = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = "recommend";
        }

        @Override
        public int getCount() {
            // A null list, before the first setData, reports zero rows.
            if (list != null) {
                return list.size();
            }
            return 0;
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
        public View getView(final int position, View convertView, ViewGroup parent) {


            HashMap<String, Object> temp = list.get(position);

            class ViewHolder {
                ImageView imageBg;

            }

            ViewHolder holder = new ViewHolder();

            // Reuses a recycled row view when one is passed; only a null convertView is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.act_my_task_list_item, null);
            }


            ImageView unit = (ImageView) convertView.findViewById(R.id.unit);

            TextView name = (TextView) convertView.findViewById(R.id.name);

            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            Button btn_status = (Button) convertView.findViewById(R.id.btn_status);

            // Values are joined with "" so a missing key becomes the text "null" rather than
            // throwing.
            String unitstr = "" + temp.get("unit");
            String status = "" + temp.get("status");
            String rule = "" + temp.get("rule");
            if (rule.equals("task")) {
                unit.setImageResource(R.drawable.redbag);
            }

            // Only "go" gets the active button background. "finish", "no" and any other status get
            // the disabled background, each with its own label.
            if (status.equals("finish")) {
                btn_status.setText("\u5df2\u5b8c\u6210");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);

            }else if (status.equals("go")) {
                btn_status.setText("\u53bb\u770b\u770b");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_go);

            }else if (status.equals("no")) {
                btn_status.setText("\u672a\u5b8c\u6210");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);

            }else {
                btn_status.setText("\u660e\u65e5\u518d\u6765");
                btn_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            }

            name.setText("" + temp.get("name"));
            // The default line shows prize with a prefix and suffix. Rules "shifang" and "task"
            // replace it with des, which throws at toString if des is missing.
            desc.setText("+" + temp.get("prize") + "\u2197"+"\u8363\u8000\u503c");


            if (rule.equals("shifang")) {
                desc.setText("" + temp.get("des").toString());
            }else if(rule.equals("task")){
                desc.setText("" + temp.get("des").toString());
            }



            // Tags the view with its position; getItemId also returns the position.
            convertView.setTag(position);
            return convertView;
        }
    }

    /**
     * Guards against overlapping loads: it returns at once while is_load_now is 1. listenAd's
     * success, failure, show-failure and landing-page-open callbacks set it back to 0.
     */
    public void loadAd() {
        if (is_load_now != 0) {
            return;
        }


        is_load_now = 1;
        Log.e("----", "loadAd");
    }

    private int is_load_now = 0;
    /**
     * Receives RewardVideoAd callbacks for the load started by a tap. A reward and a landing-page
     * close both dismiss the HUD and open the countdown popup. Download callbacks record apkName
     * and a down_status code.
     */
    IRewardVideoAdListener listenAd = new IRewardVideoAdListener() {
        @Override
        public void onAdSuccess(){
            is_load_now = 0;
            Log.e("----", "loadAd-onAdSuccess:");
        }
        @Override
        public void onAdFailed(String s){
            is_load_now = 0;
            Log.e("----", "\u89c6\u9891onAdFailed:" + s);
        }
        @Override
        public void onAdShowFailed(){
            is_load_now = 0;
        }
        @Override
        public void onAdClick(long t){
            // down_status codes set by this listener: 2 on ad click, 3 when a download starts, 4
            // when it fails and 5 when it finishes.
            down_status = 2;
            Log.e("----", "\u89c6\u9891onAdClick.");
        }
        @Override
        public void onVideoPlayStart(){
            Log.e("----", "\u89c6\u9891onVideoPlayStart.");
        }
        @Override
        public void onVideoPlayComplete(){
            Log.e("----", "\u89c6\u9891onVideoPlayComplete.");
        }
        @Override
        public void onVideoPlayError(String str){
            Log.e("----", "\u89c6\u9891onVideoPlayError.");
        }
        @Override
        public void onVideoPlayClose(long t){
            Log.e("----", "\u89c6\u9891onVideoPlayClose.");
        }
        @Override
        public void onAdPreSuccess(){
            Log.e("----", "\u89c6\u9891onAdPreSuccess.");
        }
        @Override
        public void onLandingPageOpen(){
            is_load_now = 0;
            if (hud != null && hud.isShowing()) hud.dismiss();
            Log.e("----", "\u89c6\u9891onLandingPageOpen.");
        }
        @Override
        public void onLandingPageClose(){
            if (hud != null && hud.isShowing()) hud.dismiss();
            // Closing the landing page starts the popup without the 10-second check that onReward
            // applies.
            showPopSec();
            Log.e("----", "\u89c6\u9891onLandingPageClose.");
        }

        @Override
        public void onReward(HashMap reward) {
            Log.e("----", "onReward.");

            if (hud != null && hud.isShowing()) hud.dismiss();
            // lastFinishTime starts at 0, so the first reward always passes. For example, rewards
            // at 100000 and 105000 ms differ by 5000, so the second is dropped.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastFinishTime <= 10000L){// ignore rewards within 10s of the previous one
                return;
            }
            Log.e("----", "onReward2.");
            lastFinishTime = currentTime;
            showPopSec();
        }
        @Override
        public void DownloadStart(String str){
            Log.e("----", "----DownloadStart:"+str);
            apkName = str;
            down_status = 3;
        }
        @Override
        public void DownloadFinished(String str){
            Log.e("----", "----DownloadFinished:"+str);
            apkName = str;
            down_status = 5;
        }
        @Override
        public void DownloadFaild(String str){
            Log.e("----", "----DownloadFaild:"+str);
            down_status = 4;
            // Failure is passed to T.show only when is_bighb is "yes"; a tap sets it to "no".
            if(is_bighb.equals("yes")){
                T.show(ctx, "\u4e0b\u8f7d\u5931\u8d25\uff01\u8bf7\u91cd\u65b0\u518d\u8bd5\u3002", 2);
            }
        }
    };


    private int down_status = 0;

    private long lastFinishTime;



    /**
     * Countdown value shared by the Timer thread, which decrements it, and the UI handler, which
     * reads the copy posted in each message.
     */
    int sec_dongli = 10;
    /**
     * Uses the looper of the thread that constructs the fragment, so handleMessage runs there and
     * updates views.
     */
    Handler mHandlerT = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Trace from showPopSec: sec_dongli starts at 5, so the ticks post 4, 3, 2, 1 and 0.
            // At 2, getNum("ad") fills the popup's amount. At 0, the timer popup is hidden and the
            // timer cancelled.
            if (msg.what == WHAT) {
                int sec = (Integer) msg.obj;
                ((TextView) mView.findViewById(R.id.timer_sec)).setText(sec + "");
                if (sec <= 0) {
                    mView.findViewById(R.id.pop_time_sec).setVisibility(View.GONE);
                    mTimer.cancel();
                    sec_dongli = 0;
                }

                if(sec == 2){
                    getNum("ad");
                }
            }
        }
    };


    private static final int WHAT = 101;

    /**
     * Puts the reward popup in its waiting state, then restarts the countdown. destroyTimer must
     * run before initTimer because a cancelled Timer or a used TimerTask cannot be scheduled
     * again, so each popup needs a fresh pair.
     */
    private void showPopSec() {
        ((TextView) mView.findViewById(R.id.hb_title)).setText("\u6b63\u5728\u83b7\u53d6");
        ((TextView) mView.findViewById(R.id.hb_money)).setText("-");

        mView.findViewById(R.id.pop_hb).setVisibility(View.VISIBLE);

        destroyTimer();
        initTimer();
        sec_dongli = 5;
        // Zero delay and a 1000 ms period: the first tick runs at once and posts 4.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Builds a new task and Timer but does not schedule them; showPopSec does that.
     */
    public void initTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // count down once per second and post the value to the UI handler
                sec_dongli--;
                Message message = new Message();
                message.what = WHAT;
                message.obj = sec_dongli;
                mHandlerT.sendMessage(message);
            }
        };
        mTimer = new Timer();
    }

    /**
     * Cancels and clears both objects. Either may already be null, as before the first popup.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Static handler that reaches the fragment through a WeakReference, so queued messages hold no
     * strong reference to it. Messages that arrive after the fragment is collected are dropped.
     */
    private static class mainHandler extends Handler {

        private final WeakReference<TaskFragment> mActivity;

        public mainHandler(TaskFragment activity) {
            mActivity = new WeakReference<TaskFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            TaskFragment activity = mActivity.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // Passes the static boo gate, then clears it, so a second message with no new
                    // reply leaves the list unchanged.
                    activity.flushDataList(msg, boo);
                    boo = false;
                }
                if (msg.what == 2) {
                    activity.flushDataList(msg, boo);
                    boo = false;
                }
            }
        }
    }

    private final mainHandler mHandler = new mainHandler(this);
    /**
     * Downloads a package into the app cache directory from the wzb.wgtUrl system property, or a
     * default URL, then releases it into the mini-program run path and opens it at
     * pages/ucenter/ucenter. The release is posted through uiHandler, created on the tapping
     * thread, so the SDK calls run there rather than on the thread that delivers the download
     * callback.
     */
    private void updateWgt() {
        String downFilePath = getActivity().getCacheDir().getPath() ;
        Handler uiHandler = new Handler();
        DownloadUtil.get().download(ctx, System.getProperty("wzb.wgtUrl", "https://cdn.taskapp.example/apk/__UNI__APPID.wgt"), downFilePath, "__UNI__APPID.wgt", new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.e("unimp", "onDownloadSuccess --- file === " + file.getPath());
                Log.e("unimp", "onDownloadSuccess --- file length === " + file.length());
                UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
                configuration.wgtPath = file.getPath();
                configuration.password = "YOUR_WGT_PASSWORD";
                // release the package on the UI thread
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DCUniMPSDK.getInstance().releaseWgtToRunPath("__UNI__APPID", configuration, new IUniMPReleaseCallBack() {
                            @Override
                            public void onCallBack(int code, Object pArgs) {
                                Log.e("unimp", "code ---  " + code + "  pArgs --" + pArgs);
                                // Only code 1 opens the mini program; any other code is only
                                // logged.
                                if (code == 1) {
                                    try {
                                        UniMPOpenConfiguration options = new UniMPOpenConfiguration();
                                        options.redirectPath = "pages/ucenter/ucenter";
                                        IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(ctx, "__UNI__APPID", options);
                                        // Keeps the opened instance under its appid in
                                        // mUniMPCaches; opening the same id again replaces the
                                        // entry.
                                        mUniMPCaches.put(uniMP.getAppid(), uniMP);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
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
                // A failed download is only logged, and no message is shown.
                Log.e("unimp", "downFilePath  ===  onDownloadFailed");
            }
        });
    }

    HashMap<String, IUniMP> mUniMPCaches = new HashMap<>();

}
