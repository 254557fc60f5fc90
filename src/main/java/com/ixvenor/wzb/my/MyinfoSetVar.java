/*
 * Lets the user edit one profile field. onCreate reads an "info" map from the intent extras: "var"
 * names the field, "title" gives its label, and the current value sits under the key that "var"
 * names. initView shows the label and the current value. updateInfo posts the field name and the
 * edited text to Member/updateData; on success it closes the page and updates the cached nickname
 * when that was the field edited.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MyinfoSetVar extends ConnectionManager {
    private Context mContext = this;
    public LayoutInflater inflaterMain;
    private View mDecorView;
    /**
     * Starts empty, so a missing extra leaves a map rather than null; initView still needs
     * "title", "var" and the key var names, since toString on a missing value throws.
     */
    private HashMap<String, Object> info = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDecorView = LayoutInflater.from(this).inflate(R.layout.activity_myinfoset_var, null);
        setContentView(mDecorView);

        Intent intent = getIntent();
        if (intent.equals(null)) {
        } else {
            Bundle mBundle = intent.getExtras();
            if (mBundle != null) {
                if (mBundle.containsKey("info")) {
                    info = (HashMap<String, Object>) mBundle.getSerializable("info");
                }
            }
        }
        // Keeps the soft keyboard hidden when the page opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private void initView() {
        TextView header_title = (TextView) mDecorView.findViewById(R.id.header_title);
        header_title.setText("修改信息");
        Button header_left_btn = (Button) mDecorView.findViewById(R.id.header_left_btn);
        header_left_btn.setVisibility(View.VISIBLE);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView reply_receive_tv = (TextView) mDecorView.findViewById(R.id.reply_receive_tv);
        reply_receive_tv.setText("请输入" + info.get("title").toString());
        // Looked up on the activity rather than mDecorView, which finds the same view because
        // mDecorView is the content view.
        Button reply_submit_btn = (Button) findViewById(R.id.reply_submit_btn);
        reply_submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updateInfo();
            }
        });
        TextView reply_sent_ed = (TextView) mDecorView.findViewById(R.id.reply_sent_ed);
        Log.e("----", "" + info.get("var").toString());
        Log.e("----", "" + info.toString());
        // Two-step lookup: with var set to "nickname", the field is filled with
        // info.get("nickname").
        reply_sent_ed.setText("" + info.get(info.get("var").toString()).toString());
    }

    public void updateInfo() {
        hud = ProgressHUD.show(MyinfoSetVar.this, "正在提交，请稍后", true, true, null);
        // Same view as reply_sent_ed in initView, read here as an EditText to get the text the
        // user typed.
        final EditText reply_sent_ed = mDecorView.findViewById(R.id.reply_sent_ed);
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            // f_name carries the field name from var, and f_value carries the text exactly as
            // typed, with no trimming or checks.
            mJson.key("f_name").value(info.get("var").toString());
            mJson.key("f_value").value(reply_sent_ed.getText().toString());
            mJson.endObject();
            Log.i("mmm", "mmm:" + mJson.toString());
            ClientPostV2(mJson.toString(), "Member/updateData", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap result, Exception error) {
                    // A failed request or a refusal shows why and keeps the page open with the edit;
                    // otherwise it shows the updated toast and closes the page.
                    hud.dismiss();
                    // error is tested first, so result is read only when the request went through;
                    // any success value other than "yes" counts as a refusal and its str is shown.
                    if (error != null || !result.getString("success").equals("yes")) {
                        T.showLong(MyinfoSetVar.this, error != null ? "提交失败，请稍后再试" : result.getString("str"));
                        return;
                    }
                    T.showLong(MyinfoSetVar.this, "信息已更新");
                    if (info.get("var").toString().equals("nickname")) {
                        //更新个人昵称
                        String mnickname = reply_sent_ed.getText().toString();
                        intSelfDate(mnickname);
                    }
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Writes the new nickname into the shared UserBean.myInfoBean, so other screens reading it see
     * the change without asking the server again.
     */
    private void intSelfDate(String mnickname) {
        UserBean.myInfoBean.setNickName(mnickname);
    }
}
