/*
 * An Android activity shows a task list fetched from the server and plays a reward video ad when a
 * task whose status is "go" is tapped. onCreate builds the views and calls getNum, which posts to
 * Task/getnum, fills four counter TextViews on the UI thread and then chains to initShopData.
 * initShopData posts to Task/getinfo, stores the list and the can_task flags, and signals
 * mainHandler with what 1 (offset 0) or 2 (later page), which lets flushDataList refresh
 * TaskListAdapter. Ad callbacks in listenAd dismiss the progress dialog and start a countdown
 * driven by a Timer and mHandlerT, which reloads the counts and the list when the count reaches 3.
 */
package com.ixvenor.wzb.my;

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
import android.widget.TextView;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.RewardVideoAd;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.listener.IRewardVideoAdListener;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class TaskCenter extends ConnectionManager {
    /**
     * One instance is shared by every TaskCenter; it is created in the static block and used both
     * for server posts and for jsonToArrayList conversion.
     */
    private static ConnectionManager connectionManager;
    /**
     * limit and offset are sent with Task/getinfo, and offset also chooses between handler message
     * 1 and 2; onCreate raises limit to 20.
     */
    public int limit = 10;
    public int offset = 0;
    /**
     * The list the adapter displays; it is handed to the adapter by reference, so flushDataList
     * edits it in place before each notify.
     */
    public ArrayList<HashMap<String, Object>> dataList = new ArrayList();
    public ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList();
    public HashMap<String, Object> data_time = new HashMap();
    public HashMap<String, Object> hour_list = new HashMap();
    /**
     * Replaced by each Task/getinfo response; item clicks index into it by position, so it has to
     * match the rows shown.
     */
    public ArrayList<HashMap<String, Object>> dataListDay = new ArrayList();
    private Context ctx;
    private String use_ad;
    /**
     * When can_task is "no", item clicks only show can_task_msg as a toast; the constructor
     * defaults it to "yes".
     */
    private String can_task;
    private String can_task_msg;
    public boolean now_is_ready;
    public boolean now_is_success;
    /**
     * Time of the last accepted onReward, used for its 10000 ms guard.
     */
    private long lastFinishTime;
    protected ProgressHUD hud;
    protected ACache mcache;
    private final TaskCenter.mainHandler mHandler;
    /**
     * Set to 1 by loadAd and cleared by several ad callbacks, so loadAd does nothing while it is
     * 1.
     */
    private int is_load_now;
    IRewardVideoAdListener listenAd;
    /**
     * Set by ad callbacks: 2 on click, 3 on download start, 4 on download failure, 5 on download
     * finish.
     */
    private int down_status;
    private String apkName;
    /**
     * Static, so the 3000 ms click guard applies across instances of this activity.
     */
    private static long lastClickTime;
    private String task_id;
    private String is_bighb;
    private TaskCenter.TaskListAdapter mAdapter;
    private View mView;
    /**
     * Static flag set true in the static block and after each Task/getinfo response; mainHandler
     * passes it to flushDataList and then clears it, so each response updates the list at most
     * once.
     */
    private static boolean boo;
    public UserBean userBean;
    private MyListView mListView;
    private static final long MAX_TIME = 9000L;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private static final int WHAT = 101;
    /**
     * Countdown value, decremented on the Timer thread and shown by mHandlerT on the main thread.
     */
    int sec_dongli;
    Handler mHandlerT;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_my_task);
        // The ad singleton gets the user id before any ad can be requested from this screen.
        RewardVideoAd.getInstance().uuid = UserBean.myInfoBean.getUuId();

        // ctx must be set before initView, because the adapter is built with it there.
        this.ctx = this;
        this.mcache = ACache.get(this);
        this.initView();
        // Paging is reset before the first request, so the first response goes through message 1
        // and replaces the list.
        this.offset = 0;
        this.limit = 20;
        this.getNum();
    }

    /**
     * 初始化控件
     */
    protected void initView() {

        TextView tvTitle = (TextView) this.findViewById(R.id.header_title);
        tvTitle.setText("任务中心");
        Button vBack = (Button) this.findViewById(R.id.header_left_btn);
        vBack.setVisibility(View.VISIBLE);
        vBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        this.findViewById(R.id.duihuanMoney).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent t = new Intent();
                t.setClass(TaskCenter.this, DiamondToFlowerActivity.class);
                startActivity(t);
            }
        });


        this.mListView = (MyListView) this.findViewById(R.id.listview);

        this.mAdapter = new TaskCenter.TaskListAdapter(this.ctx);

        // Clicks read the row status from dataListDay; only "go" rows start an ad, and every click
        // resets is_bighb to "no".
        AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long earch) {
                if (can_task.equals("no")) {
                    com.ixvenor.wzb.util.T.show(ctx, can_task_msg, 2);
                } else {
                    String status = "" + dataListDay.get(position).get("status");
                    is_bighb = "no";
                    if (status.equals("go")) {
                        long clickTime = System.currentTimeMillis();
                        // Example: an accepted click at 1000 ms followed by one at 3500 ms is
                        // ignored (difference 2500 ≤ 3000); a click at 4100 ms is accepted.
                        if (clickTime - lastClickTime <= 3000L) {
                            return;
                        }

                        lastClickTime = clickTime;
                        // The dialog stays up until onLandingPageOpen, onLandingPageClose or
                        // onReward dismisses it; the listener is assigned before loadAd so those
                        // callbacks reach this activity.
                        hud = ProgressHUD.show(ctx, "", true, true, null);
                        RewardVideoAd.getInstance().listener = listenAd;
                        RewardVideoAd.getInstance().loadAd(ctx);
                    }
                }

            }
        };
        this.mListView.setOnItemClickListener(onItem);
        this.mListView.setDivider(null);
        this.mListView.setAdapter(this.mAdapter);
    }

    /**
     * With what 1 the displayed list is rebuilt from dataListDay; with what 2 dataListTmp is
     * appended and cleared; with useCache false nothing changes.
     */
    public void flushDataList(Message msg, boolean useCache) {
        if (msg.what == 1 && useCache) {
            this.dataList.clear();
            this.dataList.addAll(this.dataListDay);
            this.mAdapter.setData(this.dataList);
            this.mAdapter.notifyDataSetChanged();
            Log.i("----dataList:", this.dataList.toString());
            this.dataListTmp.clear();
        } else if (msg.what == 2 && useCache) {
            if (this.dataListTmp.size() != 0) {
                if (this.dataListTmp.size() < this.limit) {
                }
                this.dataList.addAll(this.dataListTmp);
                this.dataListTmp.clear();
                this.mAdapter.setData(this.dataList);
                this.mAdapter.notifyDataSetChanged();
            } else {
                this.mAdapter.setData(this.dataList);
                this.mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Sends {"ismy":1}; the callback updates the counters through runOnUiThread and then calls
     * initShopData directly from the callback, so the list request does not wait for the views to
     * update.
     */
    private void getNum() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("ismy").value(1L);
            stringer.endObject();
            connectionManager.ClientPostV2(stringer.toString(), "Task/getnum", new JsonResponseListener() {
                public void onResponse(JsonMap reout, Exception error) {
                    Log.e("----", "..."+"getNum..." + reout.toString());
                    TaskCenter.this.runOnUiThread(new Runnable() {
                        public void run() {
                            reout.getInt("num_gongxian");
                            reout.getInt("num_zt_gongxian");
                            ((TextView) findViewById(R.id.item_video_num)).setText("" + reout.get("num_video").toString());
                            ((TextView) findViewById(R.id.item_gongxian_num)).setText("" + reout.get("num_gongxian").toString());
                            ((TextView) findViewById(R.id.item_diamond_num)).setText("" + reout.get("num_diamond").toString());
                            ((TextView) findViewById(R.id.item_gongxian)).setText("" + reout.get("num_all_gongxian").toString());

                        }
                    });
                    TaskCenter.this.initShopData();
                }
            });
        } catch (JSONException e) {
            Log.e("----", "rrr:" + "77777");
            e.printStackTrace();
        } catch (Exception e2) {
            Log.e("----", "rrr:" + "88888");
        }

    }

    /**
     * Sends limit, offset and stype "all"; if parsing the response fails, the earlier list and
     * flags stay but the handler is still signalled.
     */
    private void initShopData() {
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("limit").value(this.limit);
            stringer.key("offset").value(this.offset);
            stringer.key("stype").value("all");
            stringer.endObject();
            Log.e("----mJson2.toString()", stringer.toString());
            connectionManager.ClientPostV2(stringer.toString(), "Task/getinfo", new JsonResponseListener() {
                public void onResponse(JsonMap reout, Exception error) {
                    Message message;
                    try {
                        dataListDay = connectionManager.jsonToArrayList(reout.getList("list"));
                        can_task = reout.getString("can_task");
                        can_task_msg = reout.getString("can_task_msg");
                    } catch (Exception e) {
                        Log.e("getAll", e.toString());
                    }

                    message = new Message();
                    message.obj = null;
                    // Re-arming boo here lets mainHandler apply exactly the message sent just
                    // below.
                    TaskCenter.boo = true;
                    if (offset == 0) {
                        TaskCenter.this.mHandler.sendEmptyMessage(1);
                    } else {
                        TaskCenter.this.mHandler.sendEmptyMessage(2);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
        }

    }

    /**
     * Only sets the busy flag; a second call before an ad callback clears is_load_now returns at
     * once.
     */
    public void loadAd() {
        if (this.is_load_now != 0) {
            return;
        }
        this.is_load_now = 1;
        Log.e("----", "loadAd");
    }

    /**
     * The old timer is destroyed first so only one countdown runs; starting from 5 with no delay,
     * the first tick sends 4, so the popup shows 4, 3, 2, 1, 0.
     */
    private void showPopSec() {
        this.sec_dongli = 5;
        this.findViewById(R.id.pop_time_sec).setVisibility(View.VISIBLE);
        this.destroyTimer();
        this.initTimer();
        this.mTimer.schedule(this.mTimerTask, 0L, 1000L);
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so each countdown builds a new task and
     * timer; it must run before mTimer.schedule.
     */
    public void initTimer() {
        this.mTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer thread, so the value goes to the view through mHandlerT rather
                // than directly.
                TaskCenter.this.sec_dongli--;
                Message message = new Message();
                message.what = WHAT;
                message.obj = TaskCenter.this.sec_dongli;
                TaskCenter.this.mHandlerT.sendMessage(message);
            }
        };
        this.mTimer = new Timer();
    }

    /**
     * Safe to call when no timer exists; both references are nulled so initTimer starts from
     * nothing.
     */
    public void destroyTimer() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }

        if (this.mTimerTask != null) {
            this.mTimerTask.cancel();
            this.mTimerTask = null;
        }

    }

    static {
        // Runs once per class load, before any instance is constructed.
        TaskCenter.connectionManager = new ConnectionManager();
        TaskCenter.boo = true;
    }

    /**
     * Field defaults are set here; the no-argument Handler binds to the Looper of the constructing
     * thread, which is the main thread for an activity.
     */
    public TaskCenter() {
        this.use_ad = "csj";
        this.can_task = "yes";
        this.can_task_msg = "";
        this.now_is_ready = false;
        this.now_is_success = false;
        this.mHandler = new TaskCenter.mainHandler(this);
        this.is_load_now = 0;
        // Callbacks from the shared RewardVideoAd; several reset is_load_now so another ad can be
        // requested.
        this.listenAd = new IRewardVideoAdListener() {
            public void onAdSuccess() {
                TaskCenter.this.is_load_now = 0;

                Log.e("----", "loadAd-onAdSuccess:");
            }

            public void onAdFailed(String msg) {
                TaskCenter.this.is_load_now = 0;

                Log.e("----", "视频onAdFailed:" + msg);
            }


            public void onAdShowFailed() {
                TaskCenter.this.is_load_now = 0;

            }

            public void onAdClick(long clickTime) {
                TaskCenter.this.down_status = 2;
                Log.e("----", "视频onAdClick.");
            }

            public void onVideoPlayStart() {
                Log.e("----", "视频onVideoPlayStart.");
            }

            public void onVideoPlayComplete() {
                Log.e("----", "视频onVideoPlayComplete.");
            }

            public void onVideoPlayError(String msg) {
                Log.e("----", "视频onVideoPlayError.");
            }

            public void onVideoPlayClose(long closeTime) {
                Log.e("----", "视频onVideoPlayClose.");
            }

            public void onAdPreSuccess() {
                Log.e("----", "视频onAdPreSuccess.");
            }

            public void onLandingPageOpen() {
                TaskCenter.this.is_load_now = 0;
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
                Log.e("----", "视频onLandingPageOpen.");
            }

            // Starts the countdown on every landing-page close, without the reward time guard.
            public void onLandingPageClose() {
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
                showPopSec();
                Log.e("----", "视频onLandingPageClose.");
            }

            // The dialog is dismissed even when the reward is ignored; example: rewards at 0 ms
            // and 8000 ms start one countdown, and a third at 12000 ms starts another.
            public void onReward(HashMap reward_map) {
                Log.e("----", "onReward.");
                if (hud != null && hud.isShowing()) {
                    hud.dismiss();
                }
                long timeNow = System.currentTimeMillis();
                if (timeNow - TaskCenter.this.lastFinishTime <= 10000L) {
                    return;
                }

                Log.e("----", "onReward2.");


                TaskCenter.this.lastFinishTime = timeNow;
                showPopSec();
            }

            public void DownloadStart(String apkname) {
                Log.e("----", "----DownloadStart:" + apkname);
                TaskCenter.this.apkName = apkname;
                TaskCenter.this.down_status = 3;
            }

            public void DownloadFinished(String apkname) {
                Log.e("----", "----DownloadFinished:" + apkname);
                TaskCenter.this.apkName = apkname;
                TaskCenter.this.down_status = 5;
            }

            public void DownloadFaild(String apkname) {
                Log.e("----", "----DownloadFaild:" + apkname);
                TaskCenter.this.down_status = 4;
                // The failure toast appears only when is_bighb is "yes"; item clicks always set it
                // to "no".
                if (is_bighb.equals("yes")) {
                    com.ixvenor.wzb.util.T.show(ctx, "下载失败！请重新再试。", 2);
                }

            }
        };
        this.down_status = 0;
        this.apkName = "";
        this.task_id = "20";
        this.is_bighb = "no";
        this.sec_dongli = 10;
        // Runs on the thread whose Looper it bound to in the constructor and receives the
        // countdown ticks from the Timer thread.
        this.mHandlerT = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT:
                        int sec = (Integer)msg.obj;
                        ((TextView)findViewById(R.id.timer_sec)).setText("" + sec);
                        // At zero the popup hides and the timer stops, so no further ticks arrive.
                        if (sec <= 0) {
                            findViewById(R.id.pop_time_sec).setVisibility(View.GONE);
                            mTimer.cancel();
                            sec_dongli = 0;
                        }
                        // At 3 the counters and task list are requested again, which later
                        // refreshes the rows through mainHandler.
                        if (sec == 3) {

                            getNum();
                        }
                    default:
                }
            }
        };
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; messages that arrive
     * after it is collected are dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<TaskCenter> mActivity;

        public mainHandler(TaskCenter activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            TaskCenter activity = this.mActivity.get();
            if (activity != null) {
                if (msg.what == 1) {
                    activity.flushDataList(msg, TaskCenter.boo);
                    TaskCenter.boo = false;
                } else if (msg.what == 2) {
                    activity.flushDataList(msg, TaskCenter.boo);
                    TaskCenter.boo = false;
                }

            }
        }
    }

    /**
     * Maps each row's status to button text and background: "finish", "go", "no", and every other
     * value falls to the last branch.
     */
    public class TaskListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> list;
        Context context;
        private LayoutInflater mInflater;
        private String type;

        public TaskListAdapter(Context c) {
            this.context = c;
            this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.type = "recommend";
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        public void setType(String s) {
            this.type = s;
        }

        /**
         * Returns 0 until setData has been called, so the list can be attached before any data
         * arrives.
         */
        public int getCount() {
            return this.list != null ? this.list.size() : 0;
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled view when one is given, but looks up the child views on every call.
         */
        public View getView(int position, View view, ViewGroup parent) {
            HashMap<String, Object> data = this.list.get(position);
            new TaskCenter.TaskListAdapter.ViewHolder();
            if (view == null) {
                view = this.mInflater.inflate(R.layout.act_my_task_list_item, null);
            }

            ImageView unit = (ImageView) view.findViewById(R.id.unit);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView desc = (TextView) view.findViewById(R.id.desc);
            Button button_status = (Button) view.findViewById(R.id.btn_status);
            String unit_url = "" + data.get("unit");
            // Concatenating with "" turns a missing key into the text "null", so a row with no
            // status falls into the last branch.
            String status = "" + data.get("status");
            String ruleTemp = "" + data.get("rule");

            if (status.equals("finish")) {
                button_status.setText("已完成");
                button_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else if (status.equals("go")) {
                button_status.setText("去看看");
                button_status.setBackgroundResource(R.drawable.rounded_btn_task_go);
            } else if (status.equals("no")) {
                button_status.setText("未完成");
                button_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            } else {
                button_status.setText("明日再来");
                button_status.setBackgroundResource(R.drawable.rounded_btn_task_unable);
            }

            name.setText("" + data.get("name"));
            desc.setText("+" + data.get("prize") + "↗贡献");
            // A row whose rule is "shifang" shows fixed text in place of the prize line.
            if (ruleTemp.equals("shifang")) {
                desc.setText("释放贡献值");
            }

            // The tag holds the row position, which the clicked row also uses to index
            // dataListDay.
            view.setTag(position);
            return view;
        }

        private class ViewHolder {
            ImageView imageBg;

            private ViewHolder() {
            }
        }
    }
}
