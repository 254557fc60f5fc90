/*
 * Shows the user's diamond, liangzi and gongxian balances and lets them step an amount up or down
 * in units of 100, then submit it either for exchange or for withdrawal. getNum loads the balances
 * from Diamond/getnum into info and the four text views. The plus button checks the new amount
 * against num_diamond in info. Both submit paths send the current dui_gold text and call getNum
 * again after a "yes" reply so the balances refresh. The header back button also switches from the
 * record list back to the main panel when stype is "record".
 */
package com.ixvenor.wzb.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class DiamondToFlowerActivity extends ConnectionManager {
    private LinearLayout line_money;
    private LinearLayout xlist;
    private MyListView mListView;
    private TixianListAdapter rAdapter;
    private XRefreshView xRefreshView;
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();
    private String from="index";
    private String type="wechat";
    private String stype="index";
    private int select_money=-1;

    /**
     * Holds the last getnum reply; empty until that reply arrives, and read by the plus button for
     * the diamond balance.
     */
    private JsonMap info=new JsonMap();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_diamond_to_flower);
        initView();
        getNum();
    }

    /**
     * Sends the inherited limit and offset values to Diamond/getnum; on a non-empty reply it
     * replaces info and fills the four counters on the UI thread. It also dismisses any showing
     * hud, and errors or empty replies are only logged.
     */
    private void getNum() {
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("limit").value(limit);
            V.key("offset").value(offset);
            V.endObject();
            Log.e("mJson2.toString()", "" + V.toString());
            ClientPostV2(V.toString(), "Diamond/getnum", new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    if (error == null && !reout.isEmpty()) {
                        // Stored before the UI update, so the plus button's balance check uses the
                        // fresh num_diamond.
                        info=reout;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView num_diamond=(TextView)findViewById(R.id.num_diamond);
                                num_diamond.setText("" + reout.getString("num_diamond"));
                                TextView num_flower=(TextView)findViewById(R.id.num_flower);
                                num_flower.setText("" + reout.getString("num_liangzi"));
                                TextView num_gongxian=(TextView)findViewById(R.id.num_gongxian);
                                num_gongxian.setText("" + reout.getString("num_gongxian"));
                                TextView vip_content=(TextView)findViewById(R.id.vip_content);
                                vip_content.setText("" + reout.getString("vip_content"));
                            }
                        });
                    } else {
                        Log.e("----", "error:" + (error != null ? error.getMessage() : ""));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    private void initView() {
        line_money = (LinearLayout) (findViewById(R.id.line_money));
        xlist=(LinearLayout)findViewById(R.id.xlist);

        TextView tv = (TextView) findViewById(R.id.header_title);
        tv.setText("能量兑换");

        Button btn = (Button) findViewById(R.id.header_left_btn);
        btn.setVisibility(View.VISIBLE);

        TextView text = (TextView) findViewById(R.id.header_right_text);
        text.setText("提现记录");
        // The record button is hidden, so its listener, which switches to the list and sets stype
        // to "record", can run only once the view is made visible.
        text.setVisibility(View.GONE);
        text.setClickable(true);
        text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                line_money.setVisibility(View.INVISIBLE);
                xlist.setVisibility(View.VISIBLE);
                offset=0;
                stype = "record";
            }
        });
        // Back first leaves record mode, restoring the main panel and stype "index"; only from
        // index mode does it close the activity.
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(stype.equals("record")){
                    line_money.setVisibility(View.VISIBLE);
                    xlist.setVisibility(View.INVISIBLE);
                    stype = "index";
                }else{
                    finish();
                }
            }
        });

        type="wechat";

        // Minus steps dui_gold down by 100 but never below 100: 300 becomes 200, while 100 or less
        // stays as it is and shows the minimum message. Integer.valueOf throws
        // NumberFormatException if the field text is not an integer.
        findViewById(R.id.icon_jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView dui_gold=(TextView)findViewById(R.id.dui_gold);
                int num_gold=Integer.valueOf(dui_gold.getText().toString());
                if(num_gold<=100){
                    T.show(mContext, "最低兑换100", 1);
                }else{
                    dui_gold.setText(""+(num_gold-100));
                }
            }
        });
        // Plus adds 100 and accepts the new value only if it does not exceed num_diamond from
        // info. With 250 diamonds and 200 shown, 300 is rejected; with 200 diamonds, 100 can go up
        // to 200.
        findViewById(R.id.icon_jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView dui_gold=(TextView)findViewById(R.id.dui_gold);
                int num_gold=Integer.valueOf(dui_gold.getText().toString())+100;

                int num_my=Integer.valueOf(info.getInt("num_diamond"));
                if(num_my<num_gold){
                    T.show(mContext, "您能量不足", 1);
                }else{
                    dui_gold.setText(""+num_gold);
                }
            }
        });
        findViewById(R.id.btn_go_duihuan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                duiHuanSubmit();
            }
        });
        findViewById(R.id.btn_go_tixian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tixianSubmit();
            }
        });
    }

    private int is_submit=0;
    /**
     * Posts the displayed amount as a string under dui_diamond to Diamond/duihuan; is_submit
     * blocks repeats until the callback or a catch clears it. The server's str is shown whether or
     * not the exchange succeeded, and only success "yes" triggers a balance reload.
     */
    private void duiHuanSubmit() {
        TextView dui_gold=(TextView)findViewById(R.id.dui_gold);
        if(is_submit>0)return;
        is_submit=1;
        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);
        String url = "Diamond/duihuan";
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("dui_diamond").value(dui_gold.getText().toString());
            V.endObject();

            ClientPostV2(V.toString(), url, new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    is_submit=0;
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    // An error or empty reply shows nothing; the guard and the progress dialog
                    // have already been reset above.
                    if (error == null && !reout.isEmpty()) {
                        final String success=reout.getString("success");
                        final String str=reout.getString("str");
                        if(success.equals("yes")){
                            getNum();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.show(DiamondToFlowerActivity.this, str, 1);
                            }
                        });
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
     * A guard separate from is_submit, so an exchange and a withdrawal can be in flight at the
     * same time.
     */
    private int is_submit2=0;
    /**
     * Same request shape as duiHuanSubmit, with the same dui_gold amount, but sent to
     * Diamond/tixian.
     */
    private void tixianSubmit() {
        TextView dui_gold=(TextView)findViewById(R.id.dui_gold);
        if(is_submit2>0)return;
        is_submit2=1;
        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);
        String url = "Diamond/tixian";
        try {
            JSONStringer V = new JSONStringer();
            V.object();
            V.key("dui_diamond").value(dui_gold.getText().toString());
            V.endObject();

            ClientPostV2(V.toString(), url, new JsonResponseListener() {
                @Override
                public void onResponse(final JsonMap reout, Exception error) {
                    is_submit2=0;
                    if (hud != null && hud.isShowing()) {
                        hud.dismiss();
                    }
                    if (error == null && !reout.isEmpty()) {
                        final String success=reout.getString("success");
                        final String str=reout.getString("str");
                        if(success.equals("yes")){
                            getNum();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.show(DiamondToFlowerActivity.this, str, 1);
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            is_submit2=0;
        } catch (Exception e) {
            is_submit2=0;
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
