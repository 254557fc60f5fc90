/*
 * Asks the server, through the user_getHb action, for a money result and displays it in a popup
 * window. onCreate sizes the window, then initView binds the close button to finish and the main
 * button to showAD, which runs finishVideo. finishVideo posts a small JSON body through the
 * inherited ClientPost. Its callback reads title, money and desc from the reply and may update the
 * balance on the inherited userBean. It then rebinds the main button so that a later tap only
 * closes the popup. The hud and userBean it uses come from ConnectionManager.
 */
package com.ixvenor.wzb.home;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.wzb.R;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.DensityUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PopHbWindow extends ConnectionManager {
    private static final String TAG = "RewardVideoActivity";

    private boolean adLoaded;

    private HashMap<String,Object> adinfo;
    private HashMap<String,Object> adinit;

    public boolean now_is_ready = false;
    public boolean now_is_success = false;

    private int width, height;

    private String is_ad_type;

    private boolean videoCached; //视频是否cache结束


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.act_pop_hb);
        // 获取屏幕的宽和高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;         // 屏幕宽（像素）
        height = dm.heightPixels;       // 屏幕高（像素）
        android.widget.RelativeLayout.LayoutParams layout_all_params = new android.widget.RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout_all_params.width = width - 40;

        layout_all_params.height = height - 80;

        // The window is the screen size minus 40dp across and 200dp down, converted to pixels by
        // DensityUtil.dip2px. On a 1080x1920 screen it is therefore 1080 less the pixel width of
        // 40dp, by 1920 less the pixel height of 200dp, which leaves a margin around the popup.
        getWindow().setLayout(width-DensityUtil.dip2px(this,40),height-DensityUtil.dip2px(this,200));

        RelativeLayout pop_back = this.findViewById(R.id.pop_hb_front);
        RelativeLayout.LayoutParams cardViewLayoutParams = (RelativeLayout.LayoutParams)pop_back.getLayoutParams();

        initView();

        selectAd();
    }

    private void initView(){
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopHbWindow.this.finish();
            }
        };
        this.findViewById(R.id.close_pop).setOnClickListener(onClickListener);

        findViewById(R.id.pop_hb_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a reply succeeds, every tap sends a fresh request, because this listener
                // stays bound.
                showAD();
            }
        });
    }

    private void closeAdGo(){
        this.finish();
    }

    private void selectAd(){
    }

    private void showAD(){
        finishVideo();
    }

    public interface Callback {
        void notice(String msg);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void finishVideo(){
        try {
            // The request body is the object {"tid":0}, with tid written as a long zero.
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("tid").value(0L);
            stringer.endObject();
            ClientPost(stringer.toString(),"user_getHb",new StringCallback() {
                @Override
                public void onResponse(String response) {

                    Log.i("----","response:"+response.toString());
                    errorTest(response,"user_getHb");

                    // The progress hud is dismissed only when it exists and is showing, so a reply
                    // that arrives with no hud open does nothing here.
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    try {

                        // The reply must wrap its fields in an object keyed user_getHb. If that
                        // object, or any of title, money or desc, is missing, a JSONException
                        // jumps to the catch below. The popup then stays unchanged and its button
                        // still sends the request again.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("user_getHb");
                        final String r_title = jsonObject.getString("title");
                        final String r_money = jsonObject.getString("money");
                        final String r_desc = jsonObject.getString("desc");

                        // hb_money is optional and arrives as a string that is parsed to a float,
                        // so "12.5" becomes 12.5f on the user bean.
                        if(jsonObject.has("hb_money")){
                            userBean.myInfoBean.setHbmoney(Float.valueOf(jsonObject.getString("hb_money")));
                        }

                        // runOnUiThread runs the block at once when already on the main thread and
                        // otherwise posts it there, so the views are only touched from the main
                        // thread.
                        PopHbWindow.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((TextView)PopHbWindow.this.findViewById(R.id.pop_title)).setText(""+r_title);
                                ((TextView)PopHbWindow.this.findViewById(R.id.money)).setText(""+r_money);
                                ((TextView)PopHbWindow.this.findViewById(R.id.desc)).setText(""+r_desc);

                                ((Button)PopHbWindow.this.findViewById(R.id.pop_hb_btn)).setText("快去发红包吧");
                                // After a success the same button closes the popup instead of
                                // requesting again.
                                PopHbWindow.this.findViewById(R.id.pop_hb_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PopHbWindow.this.finish();
                                    }
                                });
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the body is only logged, and the catch after it drops
            // any other exception from building or posting. In both cases the popup keeps its
            // first state.
            e.printStackTrace();
        }catch (Exception e){

        }
    }
}
