/*
 * Runs a form screen where the user enters a name, mobile number, WeChat ID and description, can
 * attach one image, and pays by WeChat or Alipay. The pay buttons set `type` and call `submitHb`,
 * which posts the fields and image to "Hongliang/getnew" and, when the reply asks for payment,
 * starts the matching payment SDK. An `orderid` from that reply drives `paySuccess`, which polls
 * "Svip/getinfo" through `mHandler` and `myTask`. The poll is started 500 ms after creation, by
 * the Alipay result handler, and by an EventBus `MessagePay` of type "success". `onDestroy`
 * removes pending polls and unregisters from EventBus.
 */
package com.ixvenor.wzb.my;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.GlideApp;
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
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class BuyHongLiang extends ConnectionManager {

    private LinearLayout line_money;
    private LinearLayout xlist;
    private MyListView mListView;
    private XRefreshView xRefreshView;
    private TixianListAdapter rAdapter;
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> info = new HashMap<>();
    private String from="index";
    private String stype="index";
    private String select_money="week";
    /**
     * Payment channel sent to the server, "wechat" or "alipay"; each pay button sets it just
     * before calling submitHb, so the reply is read with the same value.
     */
    private String type="wechat";
    /**
     * Stays empty until a successful submit reply supplies it; while empty, paySuccess only
     * reschedules itself every 3 s and never calls the server.
     */
    private String orderid="";

    Timer timer = new Timer();
    TimerTask task = new TimerTask() {

        public void run() {

        }

    };

    ImageView Image_logo=null;
    /**
     * Guards against double submission: submitHb returns early while this is above 0, and it goes
     * back to 0 when the server answers or building the request throws.
     */
    private int is_submit = 0;

    private int reply_num = 0;
    private String hb_id;
    private String send_hb_money;
    /**
     * Reads an optional Serializable "info" map from the intent extras, builds the views, loads
     * the VIP text and registers for EventBus. It then queues the first status poll 500 ms later
     * on the main looper.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_buy_hongliang);

        hb_id = "";
        send_hb_money = "0";
        Intent itn = getIntent();
        if (!itn.equals(null)) {
            Bundle b = itn.getExtras();
            if (b != null && b.containsKey("info")) {
                info = (HashMap<String, Object>) b.getSerializable("info");
            }
        }

        initView();
        getVipInfo();
        timer.schedule(task, 100, 3000L); // 100ms后启动任务，每3s执行一次
        EventBus.getDefault().register(this);

        // mHandler must exist before myTask first runs, because paySuccess reposts itself through
        // it.
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(myTask, 500);

    }

    /**
     * Posts {"ismy":1} to "Hongliang/getvipinfo" and writes the reply's "vip_content" into the
     * vipContent view; on an error or empty reply it only logs.
     */
    private void getVipInfo() {

        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("ismy").value(1);
            mJson.endObject();
            ClientPostV2(mJson.toString(), "Hongliang/getvipinfo", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (error != null || response.isEmpty()) {
                        Log.e("----", "error:" + (error != null ? error.getMessage() : null));
                        return;
                    }
                    final String vip_content = response.getString("vip_content");
                    // The text is set on the UI thread because the view must be touched there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TextView vipContent = (TextView) findViewById(R.id.vipContent);
                            vipContent.setText(vip_content);
                        }
                    });

                }
            });
        } catch (JSONException e1) {
            Log.e("----", "rrr:77777");
            e1.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }

    }

    /**
     * Delivered on the main thread; only a message whose type is "success" triggers a status poll,
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessagePay messagePay){
        if(messagePay.type.equals("success"))
            paySuccess();
    }
    /**
     * Wires the header back button, the image picker and the two pay buttons; each pay button
     * differs only in the type it stores before submitting.
     */
    private void initView() {
        line_money = (LinearLayout) findViewById(R.id.line_money);
        xlist= (LinearLayout) findViewById(R.id.xlist);
        TextView titleview = (TextView) findViewById(R.id.header_title);
        titleview.setText("申请服务商");

        Button leftBtn = (Button) findViewById(R.id.header_left_btn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Image_logo = (ImageView) findViewById(R.id.btn_upload_pic);
        Image_logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opens the Matisse picker for one image; the result comes back to
                // onActivityResult under REQUEST_CODE_CHOOSE.
                Matisse.from(BuyHongLiang.this).choose(MimeType.ofImage()).countable(true)
                        .maxSelectable(1).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(REQUEST_CODE_CHOOSE);

            }
        });

        View wechatBtn = findViewById(R.id.btn_pay_wechat);
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "wechat";
                submitHb();
            }
        });

        View aliBtn = findViewById(R.id.btn_pay_ali);
        aliBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "alipay";
                submitHb();
            }
        });

    }



    /**
     * Validates the four text fields, then sends them as JSON together with the optional scaled
     * image. The reply either starts a WeChat or Alipay payment or shows the server's message.
     */
    private void submitHb() {



        EditText info_realname = (EditText) findViewById(R.id.info_realname);
        EditText info_mobile = (EditText) findViewById(R.id.info_mobile);
        EditText info_wechat = (EditText) findViewById(R.id.info_wechat);
        EditText info_content = (EditText) findViewById(R.id.info_content);
        // Each field must have at least 2 characters; the first field that fails shows its prompt
        // toast and stops the submit, before is_submit is touched.
        if(info_realname.getText().toString().length()<2) {
            T.show(this, "请输入姓名", Toast.LENGTH_LONG);
            return;
        }
        if(info_mobile.getText().toString().length()<2) {
            T.show(this, "请输入手机号码", Toast.LENGTH_LONG);
            return;
        }
        if(info_wechat.getText().toString().length()<2) {
            T.show(this, "请输入微信号", Toast.LENGTH_LONG);
            return;
        }
        if(info_content.getText().toString().length()<2) {
            T.show(this, "请输入描述", Toast.LENGTH_LONG);
            return;
        }

        Log.e("----ava.toString()", "111");

        // The guard is checked only after validation, so invalid input never leaves the screen
        // locked.
        if (is_submit > 0) return;
        Log.e("----ava.toString()", "222");
        is_submit = 1;
        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);

        Log.e("----ava.toString()", "333");
        try {

            Log.e("----ava.toString()", "444");

            final JSONStringer mJson;
            mJson = new JSONStringer();
            mJson.object();
            mJson.key("type").value(this.type);
            mJson.key("hl_realname").value(info_realname.getText().toString());
            mJson.key("hl_mobile").value(info_mobile.getText().toString());
            mJson.key("hl_wechat").value(info_wechat.getText().toString());
            mJson.key("hl_content").value(info_content.getText().toString());
            mJson.endObject();

            Log.e("----ava.toString()", "555");
            // The upload list holds at most one file: the picked image after scal, and only if
            // that file exists; with no image picked, the list goes empty.
            ArrayList<File> ali = new ArrayList<>();
            if(image_avator!=null) {
                File f=this.scal(image_avator);

                if(f!=null && f.exists()) {
                    HashMap<String, Object> map = new HashMap<>();
                    ali.add(f);
                }
            }

            Log.e("----ava.toString()", "666");
            // ClientFile sends the JSON string, the endpoint and the file list; the callback gets
            // the raw reply text.
            ClientFile(mJson.toString(), "Hongliang/getnew", ali, new StringCallback() {
                @Override
                public void onResponse(String s) {
                    Log.e("----ava.toString()", ""+s);
                    // The reply clears the submit lock and hides the progress dialog before
                    // parsing, so a parse failure still lets the user try again.
                    is_submit = 0;
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    try {
                        JSONObject mJson = new JSONObject(s);
                        if (mJson.getString("success").equals("yes")) {
                            final String sign_info;
                            String need_pay=mJson.getString("need_pay");
                            // Storing orderid here is what turns the ongoing paySuccess polling
                            // from idle rescheduling into real server queries.
                            orderid=mJson.getString("orderid");
                            // When need_pay is anything but "yes", nothing else happens on
                            // success.
                            if(need_pay.equals("yes")) {
                                if (type.equals("wechat")) {
                                    // The WeChat request is filled from the reply's partnerid,
                                    // prepayid, noncestr, timestamp and sign, with the fixed
                                    // package value "Sign=WXPay", and sent through the app's
                                    // WeChat API object.
                                    PayReq req = new PayReq();
                                    req.appId = "YOUR_WECHAT_APP_ID";
                                    req.partnerId = mJson.getString("partnerid");
                                    req.prepayId = mJson.getString("prepayid");
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr = mJson.getString("noncestr");
                                    req.timeStamp = mJson.getString("timestamp");
                                    req.sign = mJson.getString("sign");
                                    MspApp.getApplication().getWxApi().sendReq(req);


                                } else if (type.equals("alipay")) {

                                    sign_info = mJson.getString("sign_info");

                                    // PayTask.payV2 blocks until Alipay finishes, so it runs on a
                                    // new thread; its result map is posted as SDK_PAY_FLAG to
                                    // mHandlerAlipay on the main thread.
                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            mHandlerAlipay.obtainMessage(SDK_PAY_FLAG, new PayTask(BuyHongLiang.this).payV2(sign_info, true)).sendToTarget();
                                        }
                                    };

                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }

                            }

                        } else {
                            // On failure the server's "str" text is shown as a toast; a reply
                            // without "str" throws JSONException and is only printed.
                            final String str = mJson.getString("str");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    T.show(BuyHongLiang.this, str, Toast.LENGTH_LONG);
                                }
                            });

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                }
            });
        } catch (JSONException e1) {
            // Building the JSON failed before any request was sent, so the lock is released here;
            // the progress dialog shown earlier is not dismissed on this path.
            e1.printStackTrace();
            is_submit = 0;
            return;
        } catch (Exception e) {
            is_submit = 0;
            return;
        }

    }

    /**
     * Created during activity construction, so it handles messages on the main thread, where the
     * Alipay result map arrives from the pay thread.
     */
    private Handler mHandlerAlipay = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The result is wrapped in PayResult, but the order status is always checked
                    // by querying the server through paySuccess rather than from resultStatus.
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 不论同步结果如何，均向服务端查询订单状态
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

        ;
    };
    private Handler mHandler;

    /**
     * Queries "Svip/getinfo" with the stored orderid. It shows a success toast when "success" is
     * "yes" and otherwise retries 1 s later; with no orderid yet it retries every 3 s without a
     * request.
     */
    private void paySuccess() {
        if(orderid.equals("")) {
            mHandler.postDelayed(myTask, 3000);
            return;
        }
        try {
            JSONStringer mJson;
            mJson = new JSONStringer();
            mJson.object();
            mJson.key("orderid").value(orderid);
            mJson.endObject();
            Log.e("----mJson2.toString()vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv", mJson.toString());

            // Polling ends on a "yes" reply, on a network error (onError only logs), or when the
            // reply lacks "success" or "is_vip", since getString then throws and nothing is
            // rescheduled.
            ClientPost(mJson.toString(), "Svip/getinfo", new StringCallback() {
                @Override
                public void onResponse(String s) {
                    Log.e("----", "rrr:" + s);
                    try {
                        JSONObject mJson = new JSONObject(s);
                        final String str = mJson.getString("success");
                        String is_vip=mJson.getString("is_vip");
                        if(str.equals("yes")) {
                            T.show(BuyHongLiang.this, "支付成功", Toast.LENGTH_LONG);
                        }else{
                            // Example: the server answers "no" twice, then "yes". That gives two 1
                            // s reposts of myTask, then the toast, and no further post.
                            mHandler.postDelayed(myTask, 1000);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.e("----", "eee：" + e.getMessage());
                }
            });
        } catch (JSONException e1) {
            Log.e("----", "rrr:77777");
            e1.printStackTrace();
        } catch (Exception e) {
            Log.e("----", "rrr:88888");
        }

    }

    /**
     * A single shared instance is used for every repost, so removeCallbacks(myTask) in onDestroy
     * drops whichever poll is pending.
     */
    Runnable myTask = new Runnable() {

        public void run() {
            paySuccess();

        }
    };


    /**
     * Unregistering and removing the pending poll stop paySuccess from running against a destroyed
     * activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.removeCallbacks(myTask);
        }
        // Cancelling ends the Timer's background thread that onCreate scheduled.
        timer.cancel();
    }

    public void onResume() {
        super.onResume();
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;



    /**
     * Request code matched in onActivityResult to recognise the Matisse picker result.
     */
    private int REQUEST_CODE_CHOOSE=107;
    public ArrayList<String> data_list = new ArrayList<String>();
    private String image_avator=null;
    /**
     * Keeps the first picked URI as a string in image_avator for submitHb and previews it in the
     * upload image view with Glide; results with other request codes or not RESULT_OK are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE ) {
            if (resultCode == RESULT_OK) {

                // The picker allows at most one selection, so only the first entry is read.
                List<Uri> uris=Matisse.obtainResult(data);

                if(uris!=null){
                    image_avator=uris.get(0).toString();
                    Log.i("image_logo", image_avator);

                    GlideApp.with(this)
                            .load(image_avator)
                            .into(Image_logo);
                }


            }
        }
    }

    /**
     * Queries the content resolver for the MediaStore DATA column of the URI and returns the
     * file-system path in the first row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = null;
        String result = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri,
                    proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The cursor is closed in the finally block whether reading succeeds or throws.
            cursor.moveToFirst();
            /**
             * 此处返回MediaStore.Images.Media.DATA字段在sqlite数据库中的值即文件在SD卡中的绝对路径
             */
            result = cursor.getString(column_index);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the picked file at its resolved path. Files of 800 KB or more are re-encoded as JPEG
     * at quality 90 into a copy in the app's cache folder, and that copy is returned.
     */
    public File scal( String fileUri) {  //缩小图片
        fileUri.startsWith("content://");
        // The stored picker URI string is parsed back to a Uri and replaced by its MediaStore
        // path, which every later step reads as a file.
        fileUri = getRealPathFromUri(Uri.parse(fileUri));
        File outputFile = new File(fileUri);

        long fileSize = outputFile.length();
        Log.e("----outputfilelen", String.valueOf(outputFile.length()));
        final long fileMaxSize = 800 * 1024;
        // Files under 800 KB (819,200 bytes) skip all scaling and come back as the original path
        // unchanged.
        if (fileSize >= fileMaxSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileUri, options);
             int height = options.outHeight;
            int width = options.outWidth;
            // The sampling factor is the square root of the size ratio, because area shrinks with
            // the square of the side. Example: 3,200 KB / 800 KB = 4, sqrt = 2.
            double scale = Math.sqrt((float) fileSize / fileMaxSize);
            options.outHeight = (int) (height / scale);
            options.outWidth = (int) (width / scale);
            // Rounded to the nearest integer. For 3,200 KB this gives (int)(2 + 0.5) = 2, halving
            // each dimension; for 1,000 KB, sqrt(1.25) ≈ 1.118 gives (int)1.618 = 1, so only the
            // JPEG re-encode shrinks it.
            options.inSampleSize = (int) (scale + 0.5);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(fileUri, options);
            // The copy keeps the source file's name but lives in getCacheDir(), so a later pick
            // with the same name overwrites it.
            outputFile = new File(getCacheDir(), new File(fileUri).getName());

            FileOutputStream fos = null;
            try {
                // Writes the downscaled copy to the cache file; the user's original stays as it is.
                fos = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("outputfilelen", String.valueOf(outputFile.length()));

            // After compress the bitmap is normally not yet recycled, so this branch frees its
            // pixel memory.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            } else {
                outputFile = new File(fileUri);
                copyFileUsingFileChannels(outputFile, outputFile);
            }
        }
        return outputFile;
    }

    /**
     * Copies the whole source into dest through FileChannel.transferFrom starting at position 0;
     * IOExceptions are printed rather than thrown, so callers get no signal of failure.
     */
    public static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both channels are closed here even when the transfer throws.
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



}
