/*
 * Shows the regional agent page: onCreate sets up the header and back button, then getVipInfo
 * posts ismy set to 1 to Svip/getagentinfo. When the reply is neither an error nor empty, its
 * vip_content text goes into the vipContent view on the UI thread. On failure the reply is only
 * logged, and the view keeps whatever text the layout gave it.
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
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class MySVip extends ConnectionManager {
    private XRefreshView xRefreshView;
    private MyListView mListView;
    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();
    private HashMap<String, Object> info = new HashMap<String, Object>();
    private String from = "index";
    private String stype = "index";
    private String select_money = "week";
    private String type = "wechat";
    private String orderid = "";
    private String hb_id;
    private String send_hb_money;

    private TixianListAdapter rAdapter;
    private LinearLayout xlist;
    private LinearLayout line_money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_agent_svip);
        // hb_id and send_hb_money get their starting values before the view is built and the
        // request goes out.
        hb_id = "";
        send_hb_money = "0";
        initView();
        getVipInfo();
    }

    private void getVipInfo(){
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("ismy").value(1);
            mJson.endObject();
            ClientPostV2(mJson.toString(), "Svip/getagentinfo", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap result, Exception error) {
                    // error is tested first, so result.isEmpty() is reached only when the request
                    // itself did not fail.
                    if(error!=null || result.isEmpty()){
                        Log.e("----","error:" + (error != null ? error.getMessage() : "empty"));
                    }else{
                        final String vip_content = result.getString("vip_content");
                        // runOnUiThread moves the view update onto the main thread, whatever
                        // thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView vipContent = (TextView)findViewById(R.id.vipContent);
                                vipContent.setText(vip_content);
                            }
                        });

                    }
                }
            });
        }catch (JSONException e) {
            // A JSONException can only come from building the request body; any other exception is
            // only logged with a marker, and the page stays without agent text.
            Log.e("----","rrr:77777");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("----","rrr:88888");
        }
    }

    private void initView() {
        line_money = (LinearLayout) findViewById(R.id.line_money);
        xlist = (LinearLayout) findViewById(R.id.xlist);

        TextView header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText("区域代理");
        Button header_left_btn = (Button) findViewById(R.id.header_left_btn);
        header_left_btn.setVisibility(View.VISIBLE);
        header_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
