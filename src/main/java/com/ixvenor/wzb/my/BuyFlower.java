/*
 * Shows a list of purchase packages in a grid, lets the user pick one, submits an order for it,
 * opens a WeChat payment request and then polls the server until the order reports success.
 * initMoneyData posts to Flower/getFlowerList and fills the inherited dataListTmp and the user
 * totals. It then sends message 0 to mainHandler, whose flushMoneyList moves the packages into
 * moneyList and the grid adapter. submitHb posts Flower/getnew for the package at index
 * select_money, stores orderid and sends the PayReq. A MessagePay "success" event arriving through
 * EventBus starts paySuccess, which re-posts myTask on mHandlerPay until Flower/getstatus answers
 * yes.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.MessagePay;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyGridView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class BuyFlower extends ConnectionManager {
    /**
     * Static flag set to true after every list response and cleared by mainHandler once a message
     * is handled; it is passed to flushMoneyList as its first argument.
     */
    private static boolean boo = true;
    /**
     * Grid data source; the adapter holds this same list object after setData, so clearing or
     * refilling it changes what the grid shows.
     */
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<>();
    private TagGrideAdapter grideAdapter;
    private MyGridView mGridView;
    private HashMap<String, Object> info = new HashMap<>();
    /**
     * Payment channel sent to the server and checked in the response; it starts as "wechat" and
     * nothing in this class reassigns it, so the WeChat branch is the one taken.
     */
    private String type = "wechat";
    /**
     * Empty until a Flower/getnew response supplies an order id; paySuccess waits while it is
     * empty.
     */
    private String orderid = "";
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
        }
    };
    private Handler mHandlerPay;
    /**
     * Re-entry guard: 1 while an order request is in flight, reset to 0 when the response arrives
     * or building the request throws, so double taps send one order.
     */
    private int is_submit = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_buy_flower);
        initView();
        initMoneyData();
        // Registration pairs with unregister in onDestroy; onGetMessage only receives events
        // between the two.
        EventBus.getDefault().register(this);
        timer.schedule(task, 100, 3000);
        // Bound to the main looper, so myTask and therefore paySuccess always run on the main
        // thread.
        mHandlerPay = new Handler(Looper.getMainLooper());
    }


    private int reply_num = 0;

    /**
     * Shared by the 3 s wait for an order id and the 1 s status re-poll; onDestroy removes it so
     * no poll fires after the screen closes.
     */
    Runnable myTask = new Runnable() {
        @Override
        public void run() {
            paySuccess();
        }
    };

    /**
     * Index into moneyList, not a package id; 0 preselects the first package, and the grid
     * highlight and submitHb both read it.
     */
    private int select_money = 0;

    /**
     * Builds {"limit":..,"offset":..} from inherited paging fields and posts it; the callback
     * updates UserBean totals and hands the new rows to the main thread through mHandler.
     */
    private void initMoneyData() {
        try {
            JSONStringer jsStringer = new JSONStringer();
            jsStringer.object();
            jsStringer.key("limit")
                    .value(limit);
            jsStringer.key("offset")
                    .value(offset);
            jsStringer.endObject();
            Log.e("----mJson2.toString()", jsStringer.toString());
            ClientPostV2(jsStringer.toString(), "Flower/getFlowerList", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    Log.e("--------reout.toString()", reout.toString());
                    try {
                        // The old list is cleared and then replaced by a fresh list from
                        // jsonToArrayList, which flushMoneyList later copies and clears.
                        dataListTmp.clear();
                        dataListTmp = jsonToArrayList(reout.getList("list"));

                        UserBean.myInfoBean.setGonxian(reout.getInt("num_gongxian"));
                        UserBean.myInfoBean.setFlower(reout.getDouble("num_flower"));
                        UserBean.myInfoBean.setDiamond(reout.getInt("num_diamond"));
                        UserBean.myInfoBean.setMoney(reout.getDouble("num_money"));
                        String vip_content = reout.getString("vip_content");
                        // Labels are set through runOnUiThread, while the package list goes
                        // through mHandler below, so both view updates happen on the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                TextView vipContent = (TextView) findViewById(R.id.vipContent);
                                vipContent.setText(vip_content);

                                TextView my_gongxian = (TextView) findViewById(R.id.my_gongxian);
                                my_gongxian.setText(reout.getInt("num_gongxian") + "");
                                TextView my_flower = (TextView) findViewById(R.id.my_flower);
                                my_flower.setText(reout.getDouble("num_flower") + "");
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing above threw, so message 0 is still sent and the grid is
                    // refreshed with whatever dataListTmp holds, possibly nothing.
                    boo = true;

                    mHandler.sendEmptyMessage(0);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    /**
     * MAIN thread mode delivers the event on the main thread; only type "success" starts status
     * polling, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessagePay event) {
        if (event.type.equals("success")) {
            paySuccess();
        }
    }


    private void initView() {
        TextView view = (TextView) findViewById(R.id.header_title);
        view.setText("我的JKB");
        Button headerLeftBtn = (Button) findViewById(R.id.header_left_btn);
        headerLeftBtn.setVisibility(View.VISIBLE);
        headerLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imageView = (ImageView) findViewById(R.id.image11);
        GlideApp
                .with(this)
                .load(UserBean.myInfoBean.getAvator())
                .override(180, 180)
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .into(imageView);
        TextView username = (TextView) findViewById(R.id.item_username);
        username.setText(UserBean.myInfoBean.getNickName() + "");

        TextView userid = (TextView) findViewById(R.id.item_userid);
        userid.setText("ID:" + UserBean.myInfoBean.getSso_id());


        findViewById(R.id.btn_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitHb();
            }
        });


        mGridView = (MyGridView) findViewById(R.id.money_list);
        grideAdapter = new TagGrideAdapter(this);
        mGridView.setAdapter(grideAdapter);
        // Only the index is stored; notifyDataSetChanged redraws every cell so getView moves the
        // highlight to the new position.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> map = moneyList.get(position);
                select_money = position;
                grideAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Validates the selection, then posts {"type":..,"name":"VIP","select_money":<package id>} to
     * Flower/getnew. With moneyList empty, index 0 fails the size check (0 >= 0) and the user is
     * prompted instead.
     */
    private void submitHb() {
        if (is_submit > 0) {
            return;
        }
        int s_money = select_money;
        if (s_money < 0 || s_money >= moneyList.size()) {
            T.show(this, "请选择JKB数量", Toast.LENGTH_LONG);
            is_submit = 0;
            return;
        }
        HashMap<String, Object> map = moneyList.get(s_money);
        is_submit = 1;
        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);
        try {
            JSONStringer jsStringer = new JSONStringer();
            jsStringer.object();
            jsStringer.key("type")
                    .value(type);
            jsStringer.key("name")
                    .value("VIP");
            jsStringer.key("select_money")
                    .value(map.get("id").toString());
            jsStringer.endObject();
            Log.e("----", jsStringer.toString());
            ClientPostV2(jsStringer.toString(), "Flower/getnew", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    // Cleared first so any outcome, success, refusal or error, lets the user
                    // submit again.
                    is_submit = 0;
                    if (hud != null && hud.isShowing()) hud.dismiss();
                    if (error == null && !reout.isEmpty()) {
                        // On success the order id is kept even when need_pay is not "yes"; in that
                        // case no payment request is sent and polling waits for a MessagePay
                        // event.
                        if (reout.getString("success").equals("yes")) {
                            String need_pay = reout.getString("need_pay");
                            orderid = reout.getString("orderid");
                            if (need_pay.equals("yes")) {
                                if (type.equals("wechat")) {
                                    PayReq request = new PayReq();
                                    request.appId = "YOUR_WECHAT_APP_ID";
                                    request.partnerId = reout.getString("partnerid");
                                    request.prepayId = reout.getString("prepayid");
                                    // The package field is the constant "Sign=WXPay"; every other
                                    // signed field comes from the server response and is passed
                                    // through unchanged.
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr = reout.getString("noncestr");
                                    request.timeStamp = reout.getString("timestamp");
                                    request.sign = reout.getString("sign");
                                    MspApp.getApplication().getWxApi().sendReq(request);
                                } else if (type.equals("alipay")) {
                                    reout.getString("sign_info");
                                }
                            }
                        } else {
                            // A refusal carries its message in "str", which is passed to T.show on
                            // the UI thread.
                            String str = reout.getString("str");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    T.show(BuyFlower.this, str, Toast.LENGTH_LONG);
                                }
                            });

                        }
                    } else {
                        // A transport error or an empty response is only logged; the user sees the
                        // HUD close and nothing else.
                        Log.e("----", "error:" + (error != null ? error.getMessage() : "empty response"));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            is_submit = 0;
        } catch (Exception e) {
            is_submit = 0;
        }
    }

    /**
     * Queries Flower/getstatus for orderid. If no order id has arrived yet, it retries in 3 s
     * instead, so a success event that beats the Flower/getnew response still leads to a status
     * check once the id is set.
     */
    private void paySuccess() {
        if (orderid.equals("")) {
            mHandlerPay.postDelayed(myTask, 3000);
            return;
        }
        try {
            JSONStringer jsStringer = new JSONStringer();
            jsStringer.object();
            jsStringer.key("orderid")
                    .value(orderid);
            jsStringer.endObject();
            Log.e("----mJson2.toString()vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv", jsStringer.toString());
            ClientPostV2(jsStringer.toString(), "Flower/getstatus", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap reout, Exception error) {
                    Log.e("----", "rrr:" + reout.toString());
                    // Polls once a second until the server reports success or the screen is
                    // destroyed; there is no upper limit on retries.
                    if (reout.getString("success").equals("yes")) {
                        T.show(BuyFlower.this, "支付成功", Toast.LENGTH_LONG);
                    } else if (!isDestroyed()) {
                        mHandlerPay.postDelayed(myTask, 1000);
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
     * Created during activity construction, so it handles messages on the main thread that builds
     * the activity; flushMoneyList therefore touches the adapter there.
     */
    private final mainHandler mHandler = new mainHandler(this);

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        timer.cancel();
        // Drops a pending myTask so paySuccess is not called on a destroyed screen; the callback's
        // isDestroyed check covers responses already in flight.
        mHandlerPay.removeCallbacks(myTask);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * addAll copies the rows into moneyList before dataListTmp is cleared, so clearing the
     * temporary list leaves the grid filled. The first parameter is not read here.
     */
    public void flushMoneyList(Message message, boolean first) {
        moneyList.clear();
        moneyList.addAll(dataListTmp);
        grideAdapter.setData(moneyList);
        grideAdapter.notifyDataSetChanged();
        dataListTmp.clear();
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    public class TagGrideAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Replaced by setData with a shared reference to moneyList; the initial empty list keeps
         * getCount at 0 before the first load.
         */
        private ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        private Context mContext;

        public TagGrideAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<HashMap<String, Object>> myList) {
            list = myList;
        }

        public int getCount() {
            if (list == null) {
                return 0;
            } else {
                return list.size();
            }
        }

        /**
         * Returns the position itself, not the row map, so callers read rows from moneyList
         * directly, as onItemClick does.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled views are safe to reuse because every call resets size, colours and the bonus
         * label. The row map must hold "money", "num_flower" and "num_flower_ex"; the last must be
         * integer text, or Integer.valueOf throws.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, Object> map = list.get(position);
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.act_my_buy_flower_item, null);
            }
            TextView textView1 = (TextView) convertView.findViewById(R.id.name);
            TextView textView2 = (TextView) convertView.findViewById(R.id.desc);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            LinearLayout bg_img = (LinearLayout) convertView.findViewById(R.id.bg_img);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.width = (screenWidth - 40) / 2 - 60;  // two items per row, fixed 250:100 aspect ratio
            // Integer arithmetic: on a 1080 px wide screen width is (1080 - 40) / 2 - 60 = 460 and
            // height 460 * 100 / 250 = 184.
            params1.height = params1.width * 100 / 250;
            bg_img.setLayoutParams(params1);

            // Compares against the activity's select_money, so the highlight follows the last
            // tapped index even after the list is reloaded.
            if (position == select_money) {
                bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg_sel);
                textView1.setTextColor(Color.parseColor("#d81e06"));
                textView2.setTextColor(Color.parseColor("#c6805b"));
            } else {
                bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg);
                textView1.setTextColor(Color.parseColor("#8f5c27"));
                textView2.setTextColor(Color.parseColor("#959595"));
            }

            textView1.setText("￥" + map.get("money").toString() + "元");
            textView2.setText("兑换" + map.get("num_flower").toString() + "个JKB");

            TextView flower_ex = (TextView) convertView.findViewById(R.id.flower_ex);
            int num_flower_ex = Integer.valueOf(map.get("num_flower_ex").toString());
            // The bonus label is shown only for a positive count and hidden otherwise, so a
            // recycled cell does not keep a previous row's label.
            if (num_flower_ex > 0) {
                flower_ex.setVisibility(View.VISIBLE);
                flower_ex.setText("送" + map.get("num_flower_ex").toString() + "支");
            } else {
                flower_ex.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageBg;
        }
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a closed screen
     * alive; if the activity is already collected, the message is dropped.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<BuyFlower> mActivity;

        public mainHandler(BuyFlower activity) {
            mActivity = new WeakReference<BuyFlower>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BuyFlower activity = mActivity.get();
            if (activity != null) {
                // Only message 0 refreshes the grid; messages 1 and 2 only clear the static flag.
                if (msg.what == 0) {
                    activity.flushMoneyList(msg, boo);
                    boo = false;
                } else if (msg.what == 1) {
                    boo = false;
                } else if (msg.what == 2) {
                    boo = false;
                }
            }
        }
    }
}
