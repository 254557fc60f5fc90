/*
 * Runs the phone-number login, registration and password-reset screen against a remote member API,
 * with a countdown for resending SMS verification codes. onCreate wires tabs and links that switch
 * between the login panel and a shared registration panel, and that panel's submit button picks
 * registration or reset by its label text. Each submit method checks the EditText fields locally,
 * shows a progress HUD, posts a JSON body through the shared static ConnectionManager and, on a
 * "success" value other than "no", fills user info, writes cache flags and opens HomeActivity.
 * sendCode is gated by can_getcode and starts a Timer whose task posts the remaining milliseconds
 * to mHandlerT, which updates the button text on the main thread and allows sending again at zero.
 */
package com.ixvenor.wzb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.api.MessageLogin;
import com.ixvenor.wzb.bean.ParseResultBean;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.tools.ErrorCode;
import com.ixvenor.wzb.util.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.namee.permissiongen.PermissionGen;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONStringer;

public class Login extends Activity implements Handler.Callback {
    protected static final String LOG = "Login";
    public static String TEST_IMAGE;
    /**
     * Static, so every Login instance shares one ConnectionManager for the gologin, reg, resetPass
     * and getcode posts.
     */
    private static ConnectionManager connectionManager = new ConnectionManager();
    private static final long MAX_TIME = 9000;
    /**
     * Message code set by the countdown TimerTask and checked by mHandlerT; messages with any
     * other what value are ignored there.
     */
    private static final int WHAT = 101;
    private static final String FILE_NAME = "/share_icon_100.jpg";
    public int start_count;
    public Handler handler = new Handler();
    UserBean userBean;
    ParseResultBean resultBean;
    ImageView ad_pass_btn;
    ImageView loading_image;
    /**
     * Shared by go_login, go_submit and go_resetpass: each call replaces it, and each response
     * callback dismisses whichever HUD is current if it is still showing.
     */
    protected ProgressHUD hud;
    private int flag = 0;
    private int netFlag = 0;
    /**
     * Sent as the login_type field by go_login; "pass" selects the password prompts during
     * validation, and any other value makes the same field be checked as a verification code.
     */
    private String login_type = "pass";
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Remaining countdown in milliseconds, written on the Timer thread and reset on the main
     * thread; 0 means the next tick starts a new 60000 ms countdown.
     */
    private long curTime = 0;
    private boolean isPause = false;
    /**
     * 1 lets sendCode send a request; 0 blocks it while a request is pending or a countdown is
     * running.
     */
    private int can_getcode = 1;
    private ACache mcache;
    private ArrayList<HashMap<String, Object>> mcache_ad;
    private String loading_img;
    private String loading_title;
    private String loading_share_content;
    private String loading_share_image;
    private String loading_url;
    private ErrorCode errorCode;
    /**
     * Built with no Looper argument during field initialisation, so it is bound to the thread that
     * constructs the activity, which lets the Timer thread's messages change the button. Example:
     * obj 45000 gives tmp 45 and the label "重新获取(45)"; at 0 the label becomes "发送验证码", the timer
     * stops, and curTime and can_getcode are reset so a new code can be requested.
     */
    Handler mHandlerT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT) {
                // obj holds the autoboxed Long that the TimerTask stored from curTime, so this
                // cast unboxes it.
                long times = (long) msg.obj;
                long tmp = times / 1000;
                Log.i("mHandlerT", "---mHandlerT:重新获取(" + tmp + ")");
                ((Button) Login.this.findViewById(R.id.reg_send_code)).setText("重新获取(" + tmp + ")");
                // On the last tick the label set just above is replaced straight away, so
                // "重新获取(0)" never stays on screen.
                if (times <= 0) {
                    ((Button) Login.this.findViewById(R.id.reg_send_code)).setText("发送验证码");
                    mTimer.cancel();
                    curTime = 0;
                    can_getcode = 1;
                }
            }
        }
    };
    private Timer timer1;
    private ArrayList<HashMap<String, Object>> mcache_loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mcache must be ready before any submit callback runs, because each success path writes
        // the login flags into it.
        mcache = ACache.get(this);
        setContentView(R.layout.activity_login);
        // Registration is needed for onGetMessage to receive MessageLogin events, and it is paired
        // with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        // Asks for the phone-state, storage-write and install-packages permissions with request
        // code 100.
        PermissionGen.needPermission(this, 100,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.REQUEST_INSTALL_PACKAGES});

        mcache.getAsObject("mcache_loading");

        final TextView type_login = (TextView) findViewById(R.id.type_login);
        final TextView type_reg = (TextView) findViewById(R.id.type_reg);
        final TextView reg_submit = (TextView) findViewById(R.id.reg_submit);
        final ImageView image_pre = (ImageView) findViewById(R.id.image_pre);
        final ImageView image_pre2 = (ImageView) findViewById(R.id.image_pre2);
        // Login tab: shows the login panel, hides the registration panel and gives the login tab
        // the emphasised style (24, bold) while the registration tab goes back to 20, normal.
        findViewById(R.id.type_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rel_login).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg).setVisibility(View.GONE);
                type_reg.setText("注册");
                reg_submit.setText("注册");
                image_pre.setVisibility(View.VISIBLE);
                image_pre2.setVisibility(View.GONE);
                type_login.setTextSize(24);
                type_login.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                type_reg.setTextSize(20);
                type_reg.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        // Registration tab: shows the registration panel with its invitation-code rows and labels
        // the submit button "注册", which routes reg_submit to go_submit.
        findViewById(R.id.type_reg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rel_login).setVisibility(View.GONE);
                findViewById(R.id.rel_reg).setVisibility(View.VISIBLE);
                type_reg.setText("注册");
                reg_submit.setText("注册");
                findViewById(R.id.rel_reg_line).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg_ycode).setVisibility(View.VISIBLE);
                findViewById(R.id.reg_ycode).setVisibility(View.VISIBLE);
                image_pre.setVisibility(View.GONE);
                image_pre2.setVisibility(View.VISIBLE);
                type_login.setTextSize(20);
                type_login.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                type_reg.setTextSize(24);
                type_reg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        final LinearLayout rel_reg = (LinearLayout) findViewById(R.id.rel_reg);
        Button btnGetLogin = (Button) findViewById(R.id.btn_get_login);
        Button btnGetReg = (Button) findViewById(R.id.btn_get_reg);
        final Button btnGetPass = (Button) findViewById(R.id.btn_get_pass);
        btnGetPass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnGetReg.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Forgot-password link: reuses the registration panel but hides the invitation-code rows
        // and relabels the submit button "重置", which routes reg_submit to go_resetpass.
        btnGetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rel_reg_line).setVisibility(View.GONE);
                findViewById(R.id.rel_reg_ycode).setVisibility(View.GONE);
                type_reg.setText("重置");
                reg_submit.setText("重置");
                findViewById(R.id.reg_ycode).setVisibility(View.GONE);
                findViewById(R.id.rel_login).setVisibility(View.GONE);
                findViewById(R.id.rel_reg).setVisibility(View.VISIBLE);
                image_pre.setVisibility(View.GONE);
                image_pre2.setVisibility(View.VISIBLE);
                type_login.setTextSize(20);
                type_login.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                type_reg.setTextSize(24);
                type_reg.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        });
        // Same panel switch as the registration tab, but without changing the tab styles or the
        // header images.
        btnGetReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rel_login).setVisibility(View.GONE);
                findViewById(R.id.rel_reg).setVisibility(View.VISIBLE);
                type_reg.setText("注册");
                reg_submit.setText("注册");
                findViewById(R.id.rel_reg_line).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg_ycode).setVisibility(View.VISIBLE);
                findViewById(R.id.reg_ycode).setVisibility(View.VISIBLE);
            }
        });

        btnGetLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rel_login).setVisibility(View.VISIBLE);
                findViewById(R.id.rel_reg).setVisibility(View.GONE);
            }
        });
        final Button regCancle = (Button) findViewById(R.id.reg_cancle);
        regCancle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Only hides the registration panel; the login panel's visibility is not changed here.
        regCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_reg.setVisibility(View.GONE);
            }
        });
        Button btnSendCode = (Button) findViewById(R.id.reg_send_code);
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        final TextView loginSubmitGo = (TextView) findViewById(R.id.login_submit_go);
        loginSubmitGo.setClickable(true);
        loginSubmitGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go_login();
            }
        });

        // The route depends on the label text, so the strings set by the tab and link listeners
        // must stay exactly "注册" or "重置".
        reg_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reg_submit.getText().toString().equals("注册")) {
                    go_submit();
                } else {
                    go_resetpass();
                }
            }
        });


        // Paints the status bar this blue through the static helper below.
        setStatusBarColor(Color.parseColor("#33A0F6"), this);
    }

    /**
     * Does something only on API 21 and above: the translucent-status flag is cleared and the
     * draws-system-bar-backgrounds flag is added, because setStatusBarColor has no visible effect
     * without them. On older versions the call does nothing.
     */
    public static void setStatusBarColor(int color, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    protected void initViewModel() {
    }

    /**
     * Called on the main thread for MessageLogin events posted through EventBus; it branches on
     * the event's type string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageLogin msg) {
        if (msg.type.equals("cancle")) {
        } else if (msg.type.equals("redpoint")) {
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG, "onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finishing after startActivity removes the login screen from the back stack, so Back from
     * HomeActivity does not return here.
     */
    private void goHomeNow() {
        Intent mIntent = new Intent();
        mIntent.setClass(this, HomeActivity.class);
        startActivity(mIntent);
        this.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(LOG, "onResume");
    }

    /**
     * Rules: the mobile number must be exactly 11 characters and the password or code at least 4.
     * Example: "1380013800" has 10 characters and is rejected before any request. A valid input
     * posts {"is_login":"yes","mobile":…,"code":…,"login_type":…} to Member/gologin.
     */
    public void go_login() {
        closeSoftKeyboard(Login.this);
        final EditText mTxt = (EditText) findViewById(R.id.login_mobile);
        if (mTxt.getText() == null) {
            T.show(this, "请输入手机号", 2);
            return;
        }
        if (mTxt.getText().toString().length() != 11) {
            T.show(this, "请输入正确手机号", 2);
            return;
        }
        final EditText lCode = (EditText) findViewById(R.id.login_code);
        if (login_type.equals("pass")) {
            if (lCode.getText() == null) {
                T.show(this, "请输入密码", 2);
                return;
            }
            if (lCode.getText().toString().length() < 4) {
                T.show(this, "请输入正确的密码", 2);
                return;
            }

        } else {
            if (lCode.getText() == null) {
                T.show(this, "请输入验证码", 2);
                return;
            }
            if (lCode.getText().toString().length() < 4) {
                T.show(this, "请输入正确的验证码", 2);
                return;
            }
        }

        // The HUD is shown only after every check passes, so a failed check never leaves a spinner
        // behind.
        hud = ProgressHUD.show(this, "", true, true, null);
        try {
            JSONStringer mMap = new JSONStringer();
            mMap.object();
            mMap.key("is_login").value("yes");
            mMap.key("mobile").value(mTxt.getText().toString());
            mMap.key("code").value(lCode.getText().toString());
            mMap.key("login_type").value(login_type);
            mMap.endObject();
            // A "success" of "no" shows the server's str message; any other non-null value counts
            // as success, and a missing success key only dismisses the HUD.
            connectionManager.ClientPostV2(mMap.toString(), "Member/gologin", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    String str = response.getString("success");
                    if (str != null) {
                        if (str.equals("no")) {
                            T.show(Login.this, response.getString("str"), 2);
                        } else {
                            // The mobile is first set from the input and then replaced by the
                            // server's "mobile" value a few lines below.
                            userBean.myInfoBean.setMobile(mTxt.getText().toString());
                            userBean.myInfoBean.setUserId(response.getString("uid"));
                            userBean.myInfoBean.setNickName(response.getString("nickname"));
                            userBean.myInfoBean.setSso_id(response.getString("sso_id"));
                            userBean.myInfoBean.setMobile(response.getString("mobile"));
                            userBean.myInfoBean.setPassim(response.getString("pass_im"));
                            userBean.myInfoBean.setSkey(response.getString("skey"));
                            userBean.myInfoBean.setIs_auditing(response.getInt("is_auditing"));
                            userBean.myInfoBean.setMcode(response.getString("mcode"));
                            //验证成功
                            mcache.put("need_login", "no");
                            mcache.put("authLoginType", "mobile");
                            goLogin();
                        }
                    }
                }
            });
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
        }
    }

    /**
     * Rules: mobile exactly 11 characters, SMS code at least 4, password at least 6 and invitation
     * code at least 4. Example: a 5-character password stops with "密码不能低于6位". A valid input posts
     * is_login "no" with password, code and ycode to Member/reg.
     */
    public void go_submit() {
        closeSoftKeyboard(Login.this);
        final EditText mTxt = (EditText) findViewById(R.id.reg_mobile);
        if (mTxt.getText() == null) {
            T.show(this, "请输入手机号", 2);
            return;
        }
        if (mTxt.getText().toString().length() != 11) {
            T.show(this, "请输入正确手机号", 2);
            return;
        }
        final EditText gCode = (EditText) findViewById(R.id.reg_code);
        if (gCode.getText() == null) {
            T.show(this, "请输入验证码", 2);
            return;
        }
        if (gCode.getText().toString().length() < 4) {
            T.show(this, "请输入正确的验证码", 2);
            return;
        }

        final EditText gPass = (EditText) findViewById(R.id.reg_pass);
        if (gPass.getText() == null) {
            T.show(this, "请输入密码", 2);
            return;
        }
        if (gPass.getText().toString().length() < 6) {
            T.show(this, "密码不能低于6位", 2);
            return;
        }
        final EditText gYCode = (EditText) findViewById(R.id.reg_ycode);
        if (gYCode.getText() == null) {
            T.show(this, "请输入邀请码", 2);
            return;
        }
        if (gYCode.getText().toString().length() < 4) {
            T.show(this, "邀请码不正确", 2);
            return;
        }

        hud = ProgressHUD.show(this, "", true, true, null);
        try {
            JSONStringer mMap = new JSONStringer();
            mMap.object();
            mMap.key("is_login").value("no");
            mMap.key("mobile").value(mTxt.getText().toString());
            mMap.key("password").value(gPass.getText().toString());
            mMap.key("code").value(gCode.getText().toString());
            mMap.key("ycode").value(gYCode.getText().toString());
            mMap.endObject();
            // The success handling matches go_login, except that the mobile comes only from the
            // input field.
            connectionManager.ClientPostV2(mMap.toString(), "Member/reg", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    String str = response.getString("success");
                    if (str != null) {
                        if (str.equals("no")) {
                            T.show(Login.this, response.getString("str"), 2);
                        } else {
                            userBean.myInfoBean.setMobile(mTxt.getText().toString());
                            userBean.myInfoBean.setUserId(response.getString("uid"));
                            userBean.myInfoBean.setNickName(response.getString("nickname"));
                            userBean.myInfoBean.setSso_id(response.getString("sso_id"));
                            userBean.myInfoBean.setSkey(response.getString("skey"));
                            userBean.myInfoBean.setIs_auditing(response.getInt("is_auditing"));
                            userBean.myInfoBean.setMcode(response.getString("mcode"));
                            //验证成功
                            mcache.put("need_login", "no");
                            mcache.put("authLoginType", "mobile");
                            goLogin();
                        }
                    }
                }
            });
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
        }
    }

    /**
     * Uses the same registration-panel fields as go_submit but does not check or send the
     * invitation code. It posts is_login "yes", mobile, password and code to Member/resetPass, and
     * on success logs the user straight in.
     */
    public void go_resetpass() {


        closeSoftKeyboard(Login.this);
        final EditText mTxt = (EditText) findViewById(R.id.reg_mobile);
        if (mTxt.getText() == null) {
            T.show(this, "请输入手机号", 2);
            return;
        }
        if (mTxt.getText().toString().length() != 11) {
            T.show(this, "请输入正确手机号", 2);
            return;
        }
        final EditText gCode = (EditText) findViewById(R.id.reg_code);
        if (gCode.getText() == null) {
            T.show(this, "请输入验证码", 2);
            return;
        }
        if (gCode.getText().toString().length() < 4) {
            T.show(this, "请输入正确的验证码", 2);
            return;
        }

        final EditText gPass = (EditText) findViewById(R.id.reg_pass);
        if (gPass.getText() == null) {
            T.show(this, "请输入密码", 2);
            return;
        }
        if (gPass.getText().toString().length() < 6) {
            T.show(this, "密码不能低于6位", 2);
            return;
        }

        hud = ProgressHUD.show(this, "", true, true, null);
        try {
            JSONStringer mMap = new JSONStringer();
            mMap.object();
            mMap.key("is_login").value("yes");
            mMap.key("mobile").value(mTxt.getText().toString());
            mMap.key("password").value(gPass.getText().toString());
            mMap.key("code").value(gCode.getText().toString());
            mMap.endObject();
            // On success it fills the same user fields as registration except is_auditing, then
            // writes the same cache flags.
            connectionManager.ClientPostV2(mMap.toString(), "Member/resetPass", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    String str = response.getString("success");
                    if (str != null) {
                        if (str.equals("no")) {
                            T.show(Login.this, response.getString("str"), 2);
                        } else {
                            userBean.myInfoBean.setMobile(mTxt.getText().toString());
                            userBean.myInfoBean.setUserId(response.getString("uid"));
                            userBean.myInfoBean.setNickName(response.getString("nickname"));
                            userBean.myInfoBean.setSso_id(response.getString("sso_id"));
                            userBean.myInfoBean.setSkey(response.getString("skey"));
                            userBean.myInfoBean.setMcode(response.getString("mcode"));
                            //验证成功
                            mcache.put("need_login", "no");
                            mcache.put("authLoginType", "mobile");
                            goLogin();
                        }
                    }
                }
            });
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
        }
    }

    /**
     * Reads reg_mobile, so codes are requested from the registration or reset panel. can_getcode
     * is cleared before the request so that repeated taps are ignored while it is pending. A reply
     * other than "yes" sets it back to 1, and the server's str message is shown in both cases.
     */
    public void sendCode() {
        Log.i("mmm", "----sendCode:");
        if (can_getcode != 1) {
            return;
        }
        final EditText mTxt = (EditText) findViewById(R.id.reg_mobile);
        if (mTxt.getText() == null) {
            T.show(this, "请输入手机号", 2);
            return;
        }
        if (mTxt.getText().toString().length() != 11) {
            T.show(this, "请输入正确手机号", 2);
            return;
        }
        can_getcode = 0;
        try {
            JSONStringer mMap = new JSONStringer();
            mMap.object();
            mMap.key("mobile").value(mTxt.getText().toString());
            // can_reg is sent as the string "2".
            mMap.key("can_reg").value("2");
            mMap.endObject();
            Log.i("mmm", "----mmm:" + mMap.toString());
            connectionManager.ClientPostV2(mMap.toString(), "Member/getcode", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    Log.e("----", "rrr:" + response.toString());
                    //检测结果
                    if (response.getString("success").equals("yes")) {
                        can_getcode = 0;
                        // ===倒计时===
                        destroyTimer();
                        initTimer();
                        mTimer.schedule(mTimerTask, 0, 1000);
                    } else {
                        can_getcode = 1;
                    }
                    T.show(Login.this, response.getString("str"), 1);
                }
            });
        } catch (final JSONException e) {
            e.printStackTrace();
        } catch (final Exception e) {
        }
    }

    /**
     * The task runs on the Timer's background thread and only posts messages; the UI work is left
     * to mHandlerT. With curTime at 0 the ticks carry 60000, 59000, … 0, which is 61 messages over
     * about 60 seconds. The task is created before the Timer, and schedule must be called after
     * this method.
     */
    public void initTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (curTime == 0) {
                    curTime = 60000;
                } else {
                    curTime = curTime - 1000;
                }
                Message m = new Message();
                m.what = WHAT;
                m.obj = curTime;
                mHandlerT.sendMessage(m);
            }
        };
        mTimer = new Timer();
    }

    /**
     * Null-safe and idempotent: it cancels and clears both the Timer and the task, so initTimer
     * can build a fresh pair.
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
     * 关闭软件盘
     */
    public static void closeSoftKeyboard(Context cxt) {
        // cxt must be an Activity because of the cast below; the keyboard is hidden only when some
        // view in it currently has focus.
        InputMethodManager inputManager = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            Activity encAct = (Activity) cxt;
            if (encAct.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(encAct.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Login, registration and reset all end here after storing the user info.
     */
    private void goLogin() {
        goToHomeActivity();
    }

    /**
     * Same as goHomeNow: it opens HomeActivity and finishes this activity so it leaves the back
     * stack.
     */
    private void goToHomeActivity() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; no result is acted on here.
        Log.e("----", "requestCode:" + requestCode + "," + resultCode);
    }

    /**
     * Returning false marks the message as unhandled, so a Handler using this callback would go on
     * to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
