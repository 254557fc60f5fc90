/*
 * Runs a purchase screen where the user enters an area, picks one of two plan boxes and pays
 * through WeChat or Alipay, then polls the server until the order is confirmed. submitHb posts the
 * choice to Svip/getnew and stores the returned orderid. The response then drives either a WeChat
 * PayReq or an Alipay payV2 call on a worker thread. paySuccess is the shared confirmation step,
 * reached from the delayed myTask loop started in onCreate, from an EventBus MessagePay of type
 * "success", and from the Alipay result handler. It keeps re-posting myTask while orderid is empty
 * or the server has not reported success.
 */
package com.ixvenor.wzb.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.MessagePay;
import com.ixvenor.wzb.tools.AuthResult;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.PayResult;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyListView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BuySVip extends ConnectionManager {
    private LinearLayout line_money;
    private LinearLayout xlist;
    private MyListView mListView;
    private TixianListAdapter rAdapter;
    private XRefreshView xRefreshView;
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();
    /**
     * Filled from the "info" extra in onCreate when that extra is present; otherwise it stays an
     * empty map.
     */
    private HashMap<String, Object> info=new HashMap<String, Object>();
    private String from="index";
    private String stype="index";
    /**
     * Plan key sent as select_money; the box click handler sets it to "month" or "xian".
     */
    private String select_money="week";
    /**
     * Set by the pay buttons and read twice by submitHb: once for the request body and once in the
     * response to pick the payment SDK.
     */
    private String type="wechat";
    /**
     * Empty until a Svip/getnew reply carries an order id; paySuccess treats the empty string as
     * "no order yet" and keeps waiting instead of querying the server.
     */
    private String orderid="";

    /**
     * Message codes for mHandlerAlipay; the pay thread in submitHb posts SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

        }
    };

    private String hb_id;
    private String send_hb_money;
    private int reply_num=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_buy_svip);
        hb_id="";
        send_hb_money="0";
        Intent intent=getIntent();
        if (!intent.equals(null)) {//是否有intent对象传过来
            Bundle bundle = intent.getExtras();
            if (bundle != null) {//bundle是否为空
                if (bundle.containsKey("info")) {
                    // The extra must deserialize to a HashMap; any other Serializable type makes
                    // this cast throw ClassCastException.
                    info=(HashMap<String, Object>) bundle.getSerializable("info");
                }
            }
        }
        initView();
        getVipInfo();
        // Runs task first after 100 ms and then every 3000 ms, on the Timer's own background
        // thread rather than the UI thread.
        timer.schedule(task, 100, 3000);

        // Registration lets onGetMessage receive MessagePay events posted to the default bus.
        EventBus.getDefault().register(this);
        // Bound to the main looper, so myTask and every paySuccess retry run on the UI thread.
        mHandler=new Handler(Looper.getMainLooper());
        // Starts the confirmation loop half a second after creation; while orderid is still empty
        // it only re-posts itself every 3 seconds until a purchase sets one.
        mHandler.postDelayed(myTask, 500);
    }

    /**
     * Requests the plan description with ismy=1 and writes the returned vip_content into the
     * vipContent view, switching to the UI thread for the view update; an error or an empty reply
     * is only logged.
     */
    private void getVipInfo(){
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("ismy").value(1);
            V.endObject();
            ClientPostV2(V.toString(), "Svip/getvipinfo", new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    if (error == null && !reout.isEmpty()) {
                        final String vip_content=reout.getString("vip_content");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView vip_content_text=(TextView)findViewById(R.id.vipContent);
                                vip_content_text.setText(vip_content);
                            }
                        });
                    } else {
                        Log.e("----", "error:" + (error != null ? error.getMessage() : ""));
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
     * Delivered on the main thread; only a message whose type is exactly "success" starts an order
     * check, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessagePay messageEvent) {
        if(messageEvent.type.equals("success")){
            paySuccess();
        }
    }

    private void initView() {
        line_money = (LinearLayout) (findViewById(R.id.line_money));
        xlist=(LinearLayout)findViewById(R.id.xlist);

        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText("申请区域代理");

        Button btn = (Button) findViewById(R.id.header_left_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        final LinearLayout vip_month = (LinearLayout) (findViewById(R.id.vip_month));
        final LinearLayout vip_xian = (LinearLayout) (findViewById(R.id.vip_xian));

        // Shared by both plan boxes: it first greys out both, then highlights whichever was tapped
        // and records its key in select_money, so exactly one box looks selected after any tap.
        View.OnClickListener action = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vip_month.setBackgroundResource(R.drawable.border_vip_box_gray);
                vip_xian.setBackgroundResource(R.drawable.border_vip_box_gray);
                // Assumes each box's child 0 is the marker view and child 1 is a TextView; a
                // different child order in the layout would make the TextView casts throw
                // ClassCastException.
                vip_month.getChildAt(0).setBackgroundResource(R.drawable.border_vip_now_gray);
                vip_xian.getChildAt(0).setBackgroundResource(R.drawable.border_vip_now_gray);
                ((TextView) vip_month.getChildAt(1)).setTextColor(Color.parseColor("#959595"));
                ((TextView) vip_xian.getChildAt(1)).setTextColor(Color.parseColor("#959595"));
                if (view.getId() == R.id.vip_month) {
                    // Until a box is tapped, select_money keeps its initial "week", and submitHb
                    // sends that value.
                    select_money = "month";
                    vip_month.setBackgroundResource(R.drawable.border_vip_box);
                    vip_month.getChildAt(0).setBackgroundResource(R.drawable.border_vip_now);
                    ((TextView) vip_month.getChildAt(1)).setTextColor(Color.parseColor("#f5af54"));
                }else if (view.getId() == R.id.vip_xian) {
                    select_money = "xian";
                    vip_xian.setBackgroundResource(R.drawable.border_vip_box);
                    vip_xian.getChildAt(0).setBackgroundResource(R.drawable.border_vip_now);
                    ((TextView) vip_xian.getChildAt(1)).setTextColor(Color.parseColor("#f5af54"));
                }
            }
        };
        vip_month.setOnClickListener(action);
        vip_xian.setOnClickListener(action);


        findViewById(R.id.btn_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="wechat";
                submitHb();
            }
        });

        findViewById(R.id.btn_pay_ali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="alipay";
                submitHb();
            }
        });
    }

    private int is_submit=0;
    /**
     * Validates the area text, sends the order to Svip/getnew and, when the server says payment is
     * needed, hands off to the matching payment SDK.
     */
    private void submitHb() {
        String area="";
        EditText et_content=(EditText)(findViewById(R.id.svip_area));
        area = et_content.getText().toString();
        // Fewer than two characters, including an empty field, is rejected before the submit guard
        // is touched, so no request is sent and no progress dialog appears.
        if(area.length()<2){
            T.show(this, "请输入代理区域", 1);
            return;
        }
        // is_submit blocks repeat taps while a request is in flight; the response callback clears
        // it on every outcome, and so do both catch blocks.
        if(is_submit>0)return;
        is_submit=1;
        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);
        String url = "Svip/getnew";
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("type").value(type);
            V.key("area").value(area);
            V.key("select_money").value(select_money);
            V.key("name").value("VIP");
            V.endObject();

            ClientPostV2(V.toString(), url, new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    Log.e("----", "reout:" + reout);
                    // Cleared before the reply is inspected, so both success and failure allow
                    // another submission.
                    is_submit=0;
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    if (error == null && !reout.isEmpty()) {
                        final String success=reout.getString("success");
                        if(success.equals("yes")){
                            final String need_pay=reout.getString("need_pay");
                            // Stored before need_pay is checked, so an order that needs no payment
                            // still lets the paySuccess loop start querying Svip/getinfo.
                            orderid=reout.getString("orderid");
                            if(need_pay.equals("yes")){
                                if(type.equals("wechat")){
                                    // Builds the WeChat payment request from server-signed fields;
                                    // "Sign=WXPay" is the fixed package value the WeChat SDK
                                    // expects for app payments.
                                    PayReq req = new PayReq();
                                    req.appId			= "YOUR_WECHAT_APP_ID";
                                    req.partnerId		= reout.getString("partnerid");
                                    req.prepayId		= reout.getString("prepayid");
                                    req.packageValue	= "Sign=WXPay";
                                    req.nonceStr		= reout.getString("noncestr");
                                    req.timeStamp		= reout.getString("timestamp");
                                    req.sign			= reout.getString("sign");
                                    MspApp.getApplication().getWxApi().sendReq(req);// 启动微信支付
                                }else if(type.equals("alipay")){
                                    final String sign_info=reout.getString("sign_info");

                                    // 完整的符合支付宝参数规范的订单信息
                                    final Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // payV2 blocks until the Alipay flow finishes, so it
                                            // runs on its own thread and hands the result map back
                                            // to mHandlerAlipay under SDK_PAY_FLAG.
                                            mHandlerAlipay.obtainMessage(SDK_PAY_FLAG, new PayTask(BuySVip.this).payV2(sign_info, true)).sendToTarget();
                                        }
                                    };

                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            }
                        }else{
                            // A success value other than "yes" comes with a server message in str,
                            // which is shown on the UI thread.
                            final String str=reout.getString("str");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    T.show(BuySVip.this, str, 1);
                                }
                            });
                        }
                    } else {
                        Log.e("----", "error:" + (error != null ? error.getMessage() : ""));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            is_submit=0;
        } catch (Exception e) {
            is_submit=0;
        }

    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper; it
     * receives the Alipay result map posted by the pay thread.
     */
    private Handler mHandlerAlipay = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    // Status and result are read but not used to branch; every pay result goes to
                    // paySuccess, which asks the server whether the order is paid.
                    String resultStatus = payResult.getResultStatus();
                    // 支付结果由服务端查询确认
                    paySuccess();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    private Handler mHandler;
    /**
     * Re-entry point for the polling loop; each run calls paySuccess, which decides whether to
     * post it again.
     */
    Runnable myTask = new Runnable() {
        @Override
        public void run() {
            paySuccess();
        }
    };

    /**
     * With no orderid it only reschedules myTask in 3 s; otherwise it posts the orderid to
     * Svip/getinfo and reschedules in 1 s until success is "yes". A network error or a JSON parse
     * failure ends the loop, because neither path posts myTask again. Each caller that reaches the
     * empty-orderid branch adds its own delayed myTask, so several chains can be pending at once.
     */
    private void paySuccess() {
        if(orderid.equals("")){
            mHandler.postDelayed(myTask, 3000);
            return;
        }
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("orderid").value(orderid);
            V.endObject();
            Log.e("----mJson2.t", "" + V.toString());
            ClientPost(V.toString(), "Svip/getinfo", new StringCallback() {
                @Override
                public void onResponse(String response) {
                    Log.e("----", "rrr:" + response);
                    try {
                        JSONObject reout = new JSONObject(response);
                        String success = reout.getString("success");
                        // getString throws JSONException when is_vip is missing, which skips both
                        // the success message and the retry.
                        String is_vip = reout.getString("is_vip");
                        if (success.equals("yes")) {
                            T.show(BuySVip.this, "支付成功", 1);
                        } else{
                            mHandler.postDelayed(myTask, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.e("----", "eee：" + e.getMessage());
                }
            });
        } catch (JSONException e) {
            Log.e("----", "rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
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
}
