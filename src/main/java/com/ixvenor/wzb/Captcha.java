/*
 * Shows a captcha view built from one of four remote images and acts on its outcome. onCreate
 * first sets up the shared cache, then the layout, then calls initView. That order matters because
 * initView looks up the captcha view by id, and its listener writes to the cache. A pass posts a
 * success_captcha event on EventBus and closes the screen. Reaching the failure limit stores a
 * "no" flag under a key for today's date and closes the screen.
 */
package com.ixvenor.wzb;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class Captcha extends ConnectionManager {

    protected String webapp_class = "Webapp";
    protected Context mContext = this;
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    protected static ACache mcache;
    private com.luozm.captcha.Captcha captcha;  //验证码
    private String web_title;

    HashMap<String, Object> info = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcache = ACache.get(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.act_about_captcha);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(){

        // Yields an integer from 1 to 4; for example, a random value of 0.6 gives 0.6*4+1 = 3.4,
        // which is truncated to image 3.
        int id = (int) (Math.random() * ( 4 -1 +1) + 1); //随机

        captcha = (com.luozm.captcha.Captcha) findViewById(R.id.captCha);
        // With this limit, onMaxFailed runs after the fourth failed attempt, not onFailed.
        captcha.setMaxFailedCount(4);//验证失败4次
        String url_jpg = "https://captcha-images.example/images/verify/"+id+".jpg";
        captcha.setBitmap(url_jpg);
        captcha.setCaptchaListener(new com.luozm.captcha.Captcha.CaptchaListener() {
            @Override
            public String onAccess(long time) {
                String s_access_captcha="验证通过,耗时" + time + "毫秒";
                Toast.makeText(mContext, "验证成功", Toast.LENGTH_SHORT).show();
                // 验证结束关闭
                EventBus.getDefault().post(MessageToday.getInstance("success_captcha",3));
                finish();
                return s_access_captcha;
            }
            @Override
            public String onFailed(int count) {
                String s_failed_captcha="验证失败,已失败" + count + "次";
                Toast.makeText(mContext, "验证失败", Toast.LENGTH_SHORT).show();
                return s_failed_captcha;
            }
            @Override
            public String onMaxFailed()   {
                String s_max_failed_captcha="验证失败,今日锁定";

                Toast.makeText(mContext, "验证超过次数，你的帐号被封锁", Toast.LENGTH_SHORT).show();
                // 验证失败，今日封锁
                Date d = new Date(System.currentTimeMillis());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdf.format(d);
                // The key is today's date in yyyy-MM-dd form plus "_show_ad", so the flag applies
                // only to that calendar day.
                mcache.put(time+"_show_ad","no");
                finish();
                return s_max_failed_captcha;
            }
        });
    }
}
