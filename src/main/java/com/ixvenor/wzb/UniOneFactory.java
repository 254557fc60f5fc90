/*
 * Bridges the host Android app and an embedded uni mini-program in both directions. showUni opens
 * the mini-program and maps each event name it raises to a native action: rewarded ad, payment,
 * logout, captcha screen, image upload, WeChat binding, opening a URL or a phone call. Results
 * travel back through EventBus, where onGetMessage(MessageToday) re-sends posted messages to the
 * open mini-program, so showUni must have set uniMP first. Payment runs orderPay, then the
 * server's "Order/alipay", then PayTask on a worker thread, then mHandlerAlipay, then paySuccess,
 * which polls "Order/getstatus" until the server reports success and then posts finishPay. The
 * static Context set by init, showUni or setContext is shared by every path that shows UI or
 * starts an activity.
 */
package com.ixvenor.wzb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alipay.sdk.app.PayTask;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.api.MessagePay;
import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.listener.IRewardVideoAdListener;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.AuthResult;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.PayResult;
import com.ixvenor.wzb.util.T;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class UniOneFactory {
    /**
     * Static and overwritten by init, showUni and setContext, so the last caller wins; logout and
     * the Alipay thread cast it to Activity, so it must be one when those run.
     */
    private static Context mContext;
    protected ACache mcache;

    public boolean is_need_close_banner =false;
    public boolean is_big_hb_now =false;
    public  String   uuid="";
    /**
     * Passed to the mini-program as extraData "skey" when showUni opens it, so setSkey has to run
     * before showUni for the value to arrive.
     */
    public  String   skey="";
    public  String   vtype="";

    /**
     * Values of msg.what that mHandlerAlipay switches on; SDK_PAY_FLAG carries the result map
     * returned by PayTask.payV2.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final String TAG = "----RewardVideoAd";
    protected ProgressHUD hud;
    /**
     * One connection helper shared by all instances; every server call here posts a JSON string
     * body to a relative path through ClientPostV2.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    private IUniMP uniMP;
    private static boolean sInit = false;
    private static   UniOneFactory instance;
    /**
     * Time in milliseconds of the last reward that onReward accepted; starts at 0, so the first
     * reward always passes the 10 s check.
     */
    private long lastFinishTime;

    public String CSJ_ID = "YOUR_CSJ_APP_ID";
    public String GDT_ID = "YOUR_GDT_APP_ID";

    /**
     * Double-checked locking on the volatile sInst, so at most one instance is built through this
     * path; building it also subscribes it to EventBus in the constructor.
     */
    public static UniOneFactory getInstance(){
        if (sInst == null) {
            synchronized (UniOneFactory.class) {
                if (sInst == null) {
                    sInst = new UniOneFactory();
                }
            }
        }
        return sInst;
    }

    public  void  setUuid(String own){
        uuid = own;
        Log.e("----","----:setUUID:"+uuid);
    }

    public  void  setSkey(String s){
        skey=s;
    }
    private volatile static UniOneFactory sInst = null;

    /**
     * Registers with the default EventBus, so from now on both onGetMessage overloads receive
     * posts on the main thread; every instance built with new registers on its own.
     */
    public UniOneFactory(){
        //初始化事件
        EventBus.getDefault().register(this);
        // Bound to the main looper, so the myTask retries that paySuccess schedules run on the UI
        // thread whatever thread the response arrives on.
        mHandler = new Handler(Looper.getMainLooper());
    }
    //当任何地方有post发送的对应的通知，在这里都能够处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageToday message) {
        // Each matched type is sent to the open mini-program under the same event name with a
        // small JSON payload; this needs uniMP to have been set by showUni.
        Log.e("----","message.type:"+message.type+","+message.data);
        if(message.type.equals("closeAd")){
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("sj", "点击了关于");
                uniMP.sendUniMPEvent("closeAd", jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else  if(message.type.equals("finishPay")){
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", "支付完成");
                // finishPay and bindwx carry message.position (paySuccess posts 3), whereas
                // finishUpload and success_captcha carry message.data.
                jsonRequest.put("data", message.position);

                uniMP.sendUniMPEvent("finishPay",  jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else  if(message.type.equals("bindwx")){
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", "支付完成");
                jsonRequest.put("data", message.position);

                uniMP.sendUniMPEvent("bindwx",  jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else  if(message.type.equals("redpoint")){

        }
        else if(message.type.equals("finishUpload")){
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", "支付完成");
                jsonRequest.put("data", message.data);

                uniMP.sendUniMPEvent("finishUpload",  jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(message.type.equals("success_captcha")){
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("name", "验证完成");
                jsonRequest.put("data", message.data);
                uniMP.sendUniMPEvent("success_captcha",  jsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Stores the context and opens the cache without starting a mini-program, which payThis,
     * telThis and showDialog need if showUni has not run yet.
     */
    public void init(Context context) {
        mContext = context;
        mcache = ACache.get(mContext);
    }
    /**
     * Opens mini-program uniid at the given path and keeps its handle in uniMP for onGetMessage;
     * any exception while opening is printed, and uniMP then keeps its earlier value.
     */
    public void showUni(Context context,String uniid,String path) {
        //初始化事件
        mContext=context;
        mcache = ACache.get(mContext);
        // uni应用开屏图标数据
        try {
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            configuration.path = path;
            configuration.splashClass = MySplashView.class;
            configuration.extraData.put("skey", skey);
            // 利用 configuration 参数，打开 appid 应用做初始化判断
            uniMP = DCUniMPSDK.getInstance().openUniMP(context, uniid, configuration);
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
                @Override
                public void onUniMPEventReceive(String appid, String eventName, Object data, DCUniMPJSCallback callback) {
                    Log.e("----goUni:","测试数据:"+appid+","+eventName+","+data.toString());
                    // Dispatch on the event name sent by the mini-program; any name not listed
                    // below falls into the final branch and closes the mini-program.
                    if(eventName.equals("showAd")){
                        // Uses the context passed to showUni, not the static mContext.
                        RewardVideoAd.getInstance().loadAd(context);
                    }
                    else if(eventName.equals("pay")){
                        String payjson = data.toString();
                        // The event data is forwarded unparsed as the pay_data string of the order
                        // request.
                        orderPay(payjson);
                    }
                    else if(eventName.equals("logout")){
                        // Closes the mini-program first, then tells the server; the local app
                        // logout only happens once the server answers.
                        uniMP.closeUniMP();
                        logout();
                    }
                    else if(eventName.equals("face")){
                        showDialog(); // the slider check; its success goes back as success_captcha
                    }
                    else if(eventName.equals("uploadImg")){

                        // Goes to whatever subscribes to MessageEvent on the bus; this class
                        // relays later finishUpload messages back to the mini-program.
                        EventBus.getDefault().post(MessageEvent.getInstance("upload",0));
                    }
                    else if(eventName.equals("bindwx")){
                        // WeChat authorization request with user-info scope; onGetMessage relays a
                        // later bindwx message on the bus to the mini-program.
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        MspApp.getApplication().getWxApi().sendReq(req);
                    }
                    else if(eventName.equals("openurl")){
                        String url = data.toString();
                        // The event data is used directly as the URL to open.
                        payThis(url);
                    }
                    else if(eventName.equals("tel")){
                        String tel= data.toString();
                        telThis(tel);
                    }
                    else{
                        uniMP.closeUniMP();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens url with a VIEW intent; when the default resolution is the system chooser, the stock
     * browser component is named explicitly so no chooser appears. Any failure, including a
     * missing activity, is only printed.
     */
    public void payThis(String url){
        try {
            Intent actionIntent = new Intent();
            actionIntent.setAction("android.intent.action.VIEW");
            actionIntent.setData(Uri.parse(url));
            // 先判断是否有默认选中的浏览器否则会弹出选择框
            if (!hasPreferredApplication(mContext, actionIntent)) {
                actionIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            }
            mContext.startActivity(actionIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void telThis(String tel){
        //用intent启动拨打电话; without the phone-call permission the dialer opens with the number
        boolean canCall = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        // ACTION_CALL dials at once; ACTION_DIAL only fills in the number, e.g. "tel:10086" shows
        // 10086 in the dialer.
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
        mContext.startActivity(intent);
    }
    /**
     * Resolves the intent with MATCH_DEFAULT_ONLY; the chooser belongs to the "android" package,
     * so any other package means a default app has been picked.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !"android".equals(info.activityInfo.packageName);
    }
    /**
     * Posts an empty JSON object to "Member/logout"; only an error-free, non-empty response
     * triggers the application's logout on the UI thread, and anything else is just logged.
     */
    public void logout(){
        try {
            JSONStringer jsonParam = new JSONStringer();
            jsonParam.object();
            jsonParam.endObject();
            connectionManager.ClientPostV2(jsonParam.toString(), "Member/logout", new JsonResponseListener() {

                @Override
                public void onResponse(JsonMap response, Exception e) {
                    if(e==null  && !response.isEmpty()){
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MspApp.getApplication().logout(); // Login, and the home screen closed
                            }
                        });
                    }
                    else{
                        Log.e("----","error:"+(e != null ? e.getMessage() : "empty response"));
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

    public void setContext(Context context){
        mContext = context;
    }
    /**
     * 0 when idle, 1 while an order request is in flight; orderPay returns early while it is set,
     * so a repeated tap sends one order. The response callbacks and catch blocks clear it.
     */
    private int is_submit=0;
    /**
     * Order id from the last "Order/alipay" response; paySuccess keeps waiting in 3 s steps while
     * it is still empty.
     */
    private String orderid="";
    /**
     * Sends the mini-program's pay data to "Order/alipay" and, if the server asks for an Alipay
     * payment, starts the SDK with the returned sign_info; wechat needs no client step here.
     */
    public void orderPay(String pay_data) {
        if(is_submit>0){
            return;
        }
        is_submit=1;
        if(mContext!=null){
            // Shown only when a context exists; the response callbacks of orderPay and paySuccess
            // dismiss it.
            hud= ProgressHUD.show(mContext,"正在提交，请稍后……",true,true,null);
        }
        try {
            JSONStringer jsonParam = new JSONStringer();
            jsonParam.object();
            // The whole payload becomes one string field, e.g. {"id":1} is sent as
            // {"pay_data":"{\"id\":1}"} because JSONStringer escapes the quotes.
            jsonParam.key("pay_data").value(pay_data);
            jsonParam.endObject();
            connectionManager.ClientPostV2(jsonParam.toString(), "Order/alipay", new JsonResponseListener() {

                @Override
                public void onResponse(JsonMap response, Exception e) {
                    Log.e("----","reout:"+response);
                    // Cleared before the response is read, so a new order can be submitted
                    // whatever the outcome.
                    is_submit=0;
                    if (hud != null) {
                        if(hud.isShowing()){
                            hud.dismiss();
                        }
                    }

                    if(e==null  && !response.isEmpty()){
                        String result_gb = response.getString("success");
                        if(result_gb.equals("yes")){
                            String need_pay = response.getString("need_pay");
                            orderid = response.getString("orderid");
                            if(need_pay.equals("yes")){
                                String pay_type =  response.getString("pay_type");
                                if(pay_type.equals("wechat")){

                                }
                                else  if(pay_type.equals("alipay")){
                                    String orderInfo =  response.getString("sign_info");
                                    Log.e("----","orderInfo:"+orderInfo);
                                    // Resets the polling budget so this order gets the full 51
                                    // status checks.
                                    get_order_num=0;
                                    // payV2 waits for the payment to finish, so it runs on a new
                                    // thread; its result map is then handed to mHandlerAlipay as
                                    // SDK_PAY_FLAG.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mHandlerAlipay.obtainMessage(SDK_PAY_FLAG, new PayTask((Activity) mContext).payV2(orderInfo, true)).sendToTarget();
                                        }
                                    }).start();

                                }
                            }

                        }
                    }
                    else{
                        Log.e("----","error:"+(e != null ? e.getMessage() : "empty response"));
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
     * Another way to start status polling: a MessagePay of type "success" on the bus runs
     * paySuccess, sharing the same orderid and attempt counter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessagePay message) {
        if(message.type.equals("success")){
            paySuccess();
        }
    }
    /**
     * Retry step posted on mHandler with a delay; each run counts as one polling attempt.
     */
    Runnable myTask = new Runnable() {
        @Override
        public void run() {
            paySuccess();
        }
    };
    private int reply_num = 0;

    /**
     * Polls the server for orderid; the counter allows calls while it is 0 to 50, i.e. 51
     * attempts, and an error or empty response ends the chain without a retry.
     */
    private void paySuccess() {
        // Counter 51 stops polling; with a 1 s retry each time, an unpaid order is checked for
        // roughly 50 s.
        if(get_order_num>50){
            return;
        }
        get_order_num=get_order_num+1;
        // No order id yet (e.g. payment reported before the order reply came back), so check again
        // in 3 s.
        if(orderid.equals("")){
            if(mHandler!=null){
                mHandler.postDelayed(myTask, 3000);
            }
            return;
        }
        try {
            JSONStringer jsonParam = new JSONStringer();
            jsonParam.object();
            jsonParam.key("orderid").value(orderid);
            jsonParam.endObject();
            Log.e("----pay.toStri",jsonParam.toString());
            connectionManager.ClientPostV2(jsonParam.toString(), "Order/getstatus", new JsonResponseListener() {

                @Override
                public void onResponse(JsonMap response, Exception e) {
                    Log.e("----","pay2:"+response);
                    is_submit=0;
                    if (hud != null) {
                        if(hud.isShowing()){
                            hud.dismiss();
                        }
                    }

                    if(e==null  && !response.isEmpty()){
                        String result_gb = response.getString("success");
                        if(result_gb.equals("yes")){
                            T.show(mContext,"支付成功", Toast.LENGTH_LONG);
                            // Shows a toast and posts finishPay with position 3, which
                            // onGetMessage forwards to the mini-program as its data.
                            EventBus.getDefault().post(MessageToday.getInstance("finishPay",3));

                        }else{
                            // Not yet confirmed by the server; check again in 1 s against the same
                            // attempt budget.
                            mHandler.postDelayed(myTask, 1000);
                        }
                    }
                    else{
                        Log.e("----","error:"+(e != null ? e.getMessage() : "empty response"));
                    }
                }

            });

        } catch (JSONException e) {
            Log.e("----","rrr:77777");
            e.printStackTrace();

        } catch (Exception e) {
            Log.e("----","rrr:88888");
        }
    }
    /**
     * Assigned in the constructor to a main-looper handler.
     */
    private Handler mHandler;

    /**
     * Number of polling attempts made for the current order; reset by orderPay.
     */
    private int get_order_num=0;



    /**
     * The no-argument Handler binds to the looper of the thread that builds this instance, so
     * payment results are handled there.
     */
    private Handler mHandlerAlipay = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Whatever this status says, paySuccess below asks the server, which decides
                    // whether the order was paid.
                    String resultStatus = payResult.getResultStatus();
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    paySuccess();
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    } else {
                        // 其他状态值则为授权失败
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * 1 after loadAd starts, 0 again after success, load failure, show failure or landing page
     * opening; loadAd returns early while it is 1.
     */
    private int is_load_now=0;
    public void loadAd() {
        if(is_load_now!=0){
            return;
        }
        is_load_now=1;

        Log.e("----","loadAd");
    }
    /**
     * Starts the Captcha activity from the stored context.
     */
    public void showDialog() {
        mContext.startActivity(new Intent(mContext,Captcha.class));
    }
    private void showReward() {
    }

    /**
     * Listener callbacks for rewarded video ads; some reset is_load_now and some dismiss the hud,
     * the rest only log.
     */
    IRewardVideoAdListener listenAd = new IRewardVideoAdListener() {
        @Override
        public void onAdSuccess(){
            is_load_now=0;
            Log.e("----","loadAd-onAdSuccess:" );
        }
        @Override
            public void onAdFailed(String msg)
        {is_load_now=0;
            Log.e("----","视频onAdFailed:"+msg);
        }

        @Override
        public void onAdShowFailed(){
            is_load_now=0;
        }

        @Override
        public void  onAdClick(long showTime){
            Log.e("----","视频onAdClick.");
        }

        /**
         * 视频播放开始的回调
         * 激励视频广告
         */
        @Override
        public void onVideoPlayStart(){
            Log.e("----","视频onVideoPlayStart.");
        }

        /**
         * 视频播放完成的回调
         * 激励视频广告
         */
        @Override
        public void onVideoPlayComplete(){
            Log.e("----","视频onVideoPlayComplete.");
        }

        /**
         * 视频播放出错的回调
         * 激励视频广告
         */
        @Override
        public void onVideoPlayError(String errorMsg){
            Log.e("----","视频onVideoPlayError.");
        }

        /**
         * 视频播放关闭时的回调
         * 激励视频广告
         */
        @Override
        public void onVideoPlayClose(long playDuration){
            Log.e("----","视频onVideoPlayClose.");
        }

        /**
         * 视频缓存成功时的回调
         * 激励视频广告
         */
        @Override
        public void onAdPreSuccess(){
            Log.e("----","视频onAdPreSuccess.");
        }

        /**
         *落地页打开时的回调
         * 激励视频广告
         */
        @Override
        public void onLandingPageOpen(){
            is_load_now=0;
            if (hud != null) {
                if(hud.isShowing()){
                    hud.dismiss();
                }
            }
            Log.e("----","视频onLandingPageOpen.");
        }

        /**
         *落地页关闭时的回调
         * 激励视频广告
         */
        @Override
        public void onLandingPageClose(){
            if (hud != null) {
                if(hud.isShowing()){
                    hud.dismiss();
                }
            }
            Log.e("----","视频onLandingPageClose.");
        }

        /**
         * 激励视频广告
         * 触发奖励的回调  //hashMap ：奖励信息
         */
        @Override
        public void onReward(HashMap hashMap){

            Log.e("----","onReward.");


            if (hud != null) {
                if(hud.isShowing()){
                    hud.dismiss();
                }
            }

            // Rewards within 10 000 ms of the last accepted one are dropped: accepted at 100 000
            // ms, one at 105 000 is ignored, one at 111 000 is accepted and becomes the new mark.
            long currTime = System.currentTimeMillis();
            long interval = 10000;
            if ((currTime - lastFinishTime) <= interval){
                return;
            }

            Log.e("----","onReward2.");

            lastFinishTime = currTime;
        };

        /**
         * 下载开始的回调
         * 激励视频广告
         */
        @Override
        public void DownloadStart(String url){
            Log.e("----","----DownloadStart:"+url);
        }

        /**
         * 下载完成的回调
         * 激励视频广告
         */
        @Override
        public void DownloadFinished(String url){
            Log.e("----","----DownloadFinished:"+url);
        }

        /**
         * 下载失败的回调
         * 激励视频广告
         */
        @Override
        public void DownloadFaild(String url){
            Log.e("----","----DownloadFaild:"+url);
        }
    };

}
