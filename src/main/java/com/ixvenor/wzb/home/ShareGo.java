/*
 * Lets the user share the code from userBean.myInfoBean.getMcode(). It shows the code and an image
 * loaded from shareUrl, copies a registration link, saves the image to the gallery and sends the
 * link to WeChat chats or Moments. The intent extra type picks the variant: share2 shows a px_
 * image under upload/, and any other value, share1 by default, shows an image under
 * upload/qrcode/. Every URL embeds the code, so the inherited userBean must hold it before the
 * screen opens.
 */
package com.ixvenor.wzb.home;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvenor.wzb.GlideApp;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.SavePhoto;
import com.ixvenor.wzb.tools.Tools;
import com.ixvenor.wzb.util.T;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareGo extends ConnectionManager {

    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<>();
    public HashMap<String, Object> shareDic = new HashMap<>();
    private String from = "index";
    private String type = "share1";
    // The share host (pages and posters); the system property wzb.shareUrl points it elsewhere, as wzb.baseUrl does for the API.
    private String shareUrl = System.getProperty("wzb.shareUrl", "https://share.example/");

    private int select_money = -1;

    private LinearLayout xlist;

    private LinearLayout line_money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a type extra the default share1 stays, and every value except share2 takes the
        // else branch in initView.
        if(this.getIntent().hasExtra("type"))type = this.getIntent().getStringExtra("type");

        setContentView(R.layout.act_my_share);

        initView();
    }

    private void initView() {
        Button left = (Button) findViewById(R.id.header_left_btn);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareGo.this.finish();
            }
        });
        if(type.equals("share2")){
            TextView my_ycode = (TextView) findViewById(R.id.my_ycode);
            my_ycode.setText("排线码:" + userBean.myInfoBean.getMcode());

            // The folder segment is the first character of Tools.md5 of the code, which spreads
            // the images across subfolders keyed by that character.
            String imgUrl = Tools.md5(userBean.myInfoBean.getMcode()).substring(0, 1);
            ImageView imageView = (ImageView) findViewById(R.id.imageView1);
            // Glide's disk cache is turned off and a query suffix is added, so the image is not
            // stored on disk and is fetched again from the network each time the screen is built.
            GlideApp.with(this)
                    .load(shareUrl + "upload/" + imgUrl + "/px_" + userBean.myInfoBean.getMcode() + ".jpg?v1").
                    diskCacheStrategy(DiskCacheStrategy.NONE).
                    placeholder(R.mipmap.loading).into(imageView);
        }else{
            TextView my_ycode = (TextView) findViewById(R.id.my_ycode);
            my_ycode.setText("推广码:" + userBean.myInfoBean.getMcode());

            String imgUrl = Tools.md5(userBean.myInfoBean.getMcode()).substring(0, 1);
            ImageView imageView = (ImageView) findViewById(R.id.imageView1);
            // This branch sets no placeholder, so the ImageView stays empty until the download
            // finishes.
            GlideApp.with(this)
                    .load(shareUrl + "upload/qrcode/" + imgUrl + "/" + userBean.myInfoBean.getMcode() + ".jpg?v4").diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        }

        findViewById(R.id.btn_share_11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This is the same registration link that shareWx sends, so both must change
                // together.
                ClipData mClipData = ClipData.newPlainText("yd", shareUrl + "webapp/#/pages/web/register/register?ycode=" + userBean.myInfoBean.getMcode());
                cm.setPrimaryClip(mClipData);
                T.show(ShareGo.this, "已复制到剪切板", 1);
            }
        });

        findViewById(R.id.btn_share_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageView imageView = (ImageView) findViewById(R.id.imageView1);
                //查看是否获得权限
                String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Only the write permission is checked, but both storage permissions are requested
                // together with request code 1.
                int permission = ContextCompat.checkSelfPermission(ShareGo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    //沒有权限，请求权限
                    ActivityCompat.requestPermissions(ShareGo.this, mPermissionList, 1);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        return; // before Android 10 saving needs it: the user taps again once it is granted
                    }
                }
                // On Android 10 and later the save goes ahead even when the permission was just
                // requested and not yet granted.
                try {
                    new SavePhoto(ShareGo.this).SaveBitmapFromView(imageView);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                T.show(ShareGo.this, "已保存到相册", 1);
            }
        });

        //分享到微信
        findViewById(R.id.btn_share_21).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWx("wx");
            }
        });
        //分享到微信朋友圈
        findViewById(R.id.btn_share_22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWx("wx_pyq");
            }
        });
    }

    private void shareWx(String stype){
        // Each share builds a new message; only the scene differs between the chat and Moments
        // buttons.
        IWXAPI iwxapi = MspApp.getApplication().getWxApi();
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareUrl + "webapp/#/pages/web/register/register?ycode=" + userBean.myInfoBean.getMcode();
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "示例网";
        msg.description = "等你一起，创造新未来";
        // The launcher icon serves as the thumbnail; it is recycled after conversion because
        // nothing else uses this decoded copy.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = bmpToByteArray(bmp, true);
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millisecond count, so each
        // request gets its own id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only the exact string "wx" picks a chat; any other value, including "wx_pyq", posts to
        // Moments.
        if (stype.equals("wx")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        iwxapi.sendReq(req);
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 100. With needRecycle true the
     * bitmap is recycled after compression has already written its bytes, and the caller must not
     * use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        // Closing a ByteArrayOutputStream has no effect on the bytes already taken, and any
        // failure is only logged.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String buildTransaction(final String type) {
        // With "webpage" the result is "webpage" plus the millisecond count; a null type yields
        // the count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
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
