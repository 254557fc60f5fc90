/*
 * Changes the user's password using a mobile verification code. initView shows the stored mobile
 * number and wires two buttons. sendCode asks Member/getMobileCode for a code and, on success,
 * starts a 60-second countdown; go_resetpass checks the lengths of the code and the new password
 * and posts them to Member/resetPass. The countdown runs on a Timer whose task posts each tick's
 * remaining time to mHandlerT, which updates the send button on the main thread. can_getcode is
 * shared by sendCode and mHandlerT and blocks new code requests while one is pending or counting
 * down.
 */
package com.ixvenor.wzb.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.ReboundScrollView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONStringer;

public class MypassEdit extends ConnectionManager {
    public LayoutInflater inflaterMain;
    public HashMap<String, Object> cate_info;
    private ReboundScrollView sv;
    private static final long MAX_TIME = 9000;
    private static final int WHAT = 101;

    private Button gender_boy_btn;
    private Button gender_girl_btn;

    private Timer mTimer;
    private TimerTask mTimerTask;
    private int mIndex = 0, mRefreshIndex = 0;
    /**
     * 1 lets a code be requested; 0 means a request is in flight or the countdown is running.
     */
    private int can_getcode = 1; // 是否可以获取验证码
    /**
     * Remaining countdown in milliseconds; 0 marks "not started", so the next tick begins at
     * 60000.
     */
    private long curTime = 0;      // 计时器默认时间

    private boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_mypass_edit, null));
        sv = findViewById(R.id.main_scroll);
        sv.smoothScrollTo(0, 0);
        initView();
    }

    private void initView() {
        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("修改密码");
        Button header_left_btn = (Button) findViewById(R.id.header_left_btn);
        header_left_btn.setVisibility(View.VISIBLE);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        final TextView reg_mobile = (TextView) findViewById(R.id.reg_mobile);
        // Shows the number held in the shared UserBean.myInfoBean; the code request body does not
        // send it.
        reg_mobile.setText("" + UserBean.myInfoBean.getMobile());
        Button reg_send_code = (Button) findViewById(R.id.reg_send_code);
        reg_send_code.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendCode();
            }
        });

        Button reg_submit = (Button) findViewById(R.id.reg_submit);
        reg_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                go_resetpass();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void go_resetpass() {
        final EditText my_code = (EditText) findViewById(R.id.reg_code);
        if (my_code.getText() == null) {
            T.show(this, "请输入验证码", 2);
            return;
        } else if (my_code.getText().toString().length() < 4) {
            T.show(this, "请输入正确的验证码", 2);
            return;
        }
        final EditText reg_pass = (EditText) findViewById(R.id.reg_pass);
        if (reg_pass.getText() == null) {
            T.show(this, "请输入密码", 2);
            return;
        } else if (reg_pass.getText().toString().length() < 6) {
            T.show(this, "密码不能低于6位", 2);
            return;
        }
        // hud comes from ConnectionManager and is dismissed in the callback if it is still
        // showing.
        hud = ProgressHUD.show(MypassEdit.this, "", true, true, null);
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("is_login").value("editpass");
            mJson.key("password").value(reg_pass.getText().toString());
            mJson.key("code").value(my_code.getText().toString());
            mJson.endObject();
            Log.i("mmm", "mmm: Member/resetPass editpass");
            ClientPostV2(mJson.toString(), "Member/resetPass", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap result, Exception error) {
                    Log.e("----", "rrr:" + result.toString());
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    // Only "no" keeps the page open and shows the reply's str; any other non-null
                    // value closes the page, and a missing success leaves it as it is.
                    String success = result.getString("success");
                    if (success != null) {
                        if (success.equals("no")) {
                            T.show(MypassEdit.this, result.getString("str"), 2);
                        } else {
                            finish();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    public void sendCode() {
        Log.i("mmm", "----sendCode:");
        // Taps while can_getcode is 0 are ignored; it is cleared before the request goes out, so a
        // second tap during the request sends nothing.
        if (can_getcode != 1) return;
        if (can_getcode == 1) {
            can_getcode = 0; //已经发送
        }
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("can_reg").value("2");
            mJson.endObject();
            Log.i("mmm", "----mmm:" + mJson.toString());
            ClientPostV2(mJson.toString(), "Member/getMobileCode", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap result, Exception error) {
                    Log.e("----", "rrr:" + result.toString());
                    String success = result.getString("success");
                    if (success.equals("yes")) {
                        //发送成功
                        can_getcode = 0;//防止再次点击
                        // destroyTimer runs first so an earlier Timer is not left ticking beside
                        // the new one; initTimer must come before schedule because it creates both
                        // mTimer and mTimerTask.
                        destroyTimer();
                        initTimer();
                        // The first tick runs at once, then one runs every 1000 ms.
                        mTimer.schedule(mTimerTask, 0, 1000);
                    } else {
                        // A refused request lets the button be used again at once, with no
                        // countdown.
                        can_getcode = 1;
                    }
                    T.show(MypassEdit.this, result.getString("str"), 1);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    Handler mHandlerT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT:
                    long mm = (long) msg.obj;
                    // Whole seconds for the label: 59000 shows 59.
                    long tt = mm / 1000;
                    Button reg_send_code = (Button) findViewById(R.id.reg_send_code);
                    Log.i("mHandlerT", "---mHandlerT:重新获取(" + tt + ")");
                    reg_send_code.setText("重新获取(" + tt + ")");
                    // At 0 the label is reset, the timer stopped and can_getcode restored;
                    // stopping matters because the task treats curTime 0 as a fresh start and
                    // would count from 60 again.
                    if (mm <= 0) {
                        reg_send_code.setText("发送验证码");
                        mTimer.cancel();  //关闭计时器
                        curTime = 0;
                        can_getcode = 1;
                    }
                    break;
            }
        }
    };

    public void initTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and only computes the value, leaving button changes to
                // mHandlerT on the main thread; the first tick gives 60000, then 59000, and the
                // 61st tick gives 0.
                if (curTime == 0) {
                    curTime = 60000;
                } else {
                    curTime = curTime - 1000;
                }
                Message msg = new Message();
                msg.what = WHAT;
                msg.obj = curTime;
                MypassEdit.this.mHandlerT.sendMessage(msg);
            }
        };
        // Created but not started; sendCode schedules the task on it.
        mTimer = new Timer();
    }

    //销毁计时器
    public void destroyTimer() {
        // Either may be null; each one present is cancelled and dropped, so a call with no
        // countdown running does nothing.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}
