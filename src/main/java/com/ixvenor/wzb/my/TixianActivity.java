/*
 * Runs a withdrawal screen with two panels: an amount panel where the user picks a tier and a
 * balance source and submits, and a paged list of past withdrawals. onCreate builds the views and
 * asks User/gettixianlist for the tiers and balances. That response fills dataListTmp and sends
 * message 0 to mainHandler, which copies the rows into moneyList and redraws the grid. The header
 * text opens the record panel, and pull-to-refresh and load-more page through
 * User/gettixianhistory in steps of 20, with messages 1 and 2 replacing or appending the records.
 * select_money, money_type and is_submit are shared by the grid, the source toggles and
 * submitTixian.
 */
package com.ixvenor.wzb.my;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;
import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.api.ApiManager;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.ixvenor.wzb.util.T;
import com.ixvenor.wzb.widget.MyGridView;
import com.ixvenor.wzb.widget.MyListView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class TixianActivity extends ConnectionManager {
    public ArrayList<HashMap<String ,Object>> moneyList = new ArrayList<HashMap<String, Object>>();


    private String from = "index";
    private String type = "wechat";
    /**
     * "index" while the amount panel is shown and "record" while the history panel is shown; the
     * back button reads it to choose between returning to the amount panel and closing.
     */
    private String stype = "index";

    private TixianListAdapter rAdapter;
    private TagGrideAdapter grideAdapter;
    private MyGridView mGridView;
    private MyListView mListView;
    private XRefreshView xRefreshView;
    private LinearLayout xlist;
    private LinearLayout line_money;
    /**
     * Index into moneyList of the chosen tier; -1 means none is chosen, which submitTixian rejects
     * and which the grid draws with no highlight.
     */
    private int select_money = -1;
    /**
     * Balance source sent as money_type, either "hb_money" or "fund", switched by the two source
     * boxes.
     */
    private String money_type = "hb_money";
    /**
     * Set to 1 while a submit is in progress so repeated taps return at once; the validation exit,
     * the response and both catch blocks set it back to 0.
     */
    private int is_submit = 0;

    private final mainHandler mHandler = new mainHandler(this);

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there and
     * may touch views. The weak reference stops queued messages from keeping a finished activity
     * alive, and messages are dropped once it is gone. what 0 refreshes the amount grid, 1
     * replaces the record list with a first page, and 2 appends a page; each message carries the
     * rows of its own response, so every one is applied.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<TixianActivity> mActivity;

        public mainHandler(TixianActivity activity) {
            mActivity = new WeakReference<TixianActivity>(activity);
        }

        public void handleMessage(Message msg) {
            TixianActivity activity = mActivity.get();
            if (activity != null) {
                // Stored on the activity before dispatching, because both flush methods read
                // dataListTmp rather than msg.obj.
                activity.dataListTmp = (ArrayList<HashMap<String, Object>>) msg.obj;
                if (msg.what == 0) {
                    activity.flushMoneyList(msg, true);
                } else if (msg.what == 1) {
                    // Both paths pass true; flushDataList itself tells replace from append by
                    // msg.what.
                    activity.flushDataList(msg, true);
                } else if (msg.what == 2) {
                    activity.flushDataList(msg, true);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_my_tixian);
        initView();
        initMoneyData();
    }

    private void initView() {
        this.line_money = (LinearLayout)this.findViewById(R.id.line_money);
        this.xlist = (LinearLayout)this.findViewById(R.id.xlist);

        TextView textView = (TextView)this.findViewById(R.id.header_title);
        textView.setText("提现");

        Button button = (Button)this.findViewById(R.id.header_left_btn);
        button.setVisibility(View.VISIBLE);

        final TextView todayView = (TextView)this.findViewById(R.id.header_right_text);
        todayView.setText("提现记录");
        todayView.setVisibility(View.VISIBLE);
        todayView.setClickable(true);
        todayView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Switches to the history panel and resets offset to 0 so that the response
                // replaces the records instead of appending to them.
                line_money.setVisibility(View.INVISIBLE);
                xlist.setVisibility(View.VISIBLE);
                offset = 0;
                stype = "record";
                initRecordData();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // In the history panel the back button returns to the amount panel instead of
                // closing the screen.
                if(stype.equals("record")){
                    line_money.setVisibility(View.VISIBLE);
                    xlist.setVisibility(View.INVISIBLE);
                    stype = "index";
                }else{
                    finish();
                }

            }
        });

        type = "wechat";

        TextView money_hb = (TextView)this.findViewById(R.id.money_hb);
        money_hb.setText(""+UserBean.myInfoBean.getHbmoney());

        (this.findViewById(R.id.btn_tixian)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitTixian();
            }
        });

        (this.findViewById(R.id.login_wechat)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends a WeChat authorization request for user info; the button is made visible
                // only when the tier response says need_wechat is "yes".
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                MspApp.getApplication().getWxApi().sendReq(req);
            }
        });

        (this.findViewById(R.id.select_hb_money)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RelativeLayout hb_money = (RelativeLayout) findViewById(R.id.select_hb_money);
                RelativeLayout fund = (RelativeLayout) findViewById(R.id.select_fund);
                // Highlights the chosen source box and clears the other one; only money_type
                // decides what is sent.
                hb_money.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.border_vip_box));
                fund.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.blank));
                money_type = "hb_money";
            }
        });

        (this.findViewById(R.id.select_fund)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RelativeLayout hb_money = (RelativeLayout) findViewById(R.id.select_hb_money);
                RelativeLayout fund = (RelativeLayout) findViewById(R.id.select_fund);
                hb_money.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.blank));
                fund.setBackground(ContextCompat.getDrawable(TixianActivity.this, R.drawable.border_vip_box));
                money_type = "fund";
            }
        });

        mGridView = (MyGridView)this.findViewById(R.id.money_list);
        grideAdapter = new TagGrideAdapter(TixianActivity.this);
        mGridView.setAdapter(grideAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, Object> info = moneyList.get(i);
                // Tiers whose is_can is 0 ignore taps, any other number selects the tier, and a
                // non-numeric value throws.
                int is_can = Integer.valueOf(info.get("is_can").toString());
                if (is_can != 0)
                {
                    select_money = i;
                    // Redraws the grid so that getView moves the highlight to the card whose
                    // position equals select_money.
                    grideAdapter.notifyDataSetChanged();
                    Log.e("info.totSetChanged", info.toString());
                }
            }
        });


        mListView = (MyListView) findViewById(R.id.listview);
        rAdapter = new TixianListAdapter(this);
        mListView.setDivider(null);
        mListView.setAdapter(rAdapter);

        xRefreshView = (XRefreshView) findViewById(R.id.custom_view);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(500);
        xRefreshView.setAutoLoadMore(false);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setScrollBackDuration(300);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down restarts from the first page of 20, which initRecordData treats as a
                // replace.
                offset = 0;
                limit = 20;
                initRecordData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Each load-more asks for the next 20 rows; the nonzero offset makes the response
                // append.
                offset += 20;
                initRecordData();
            }
        });


        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
    }

    private void submitTixian() {
        // Returns at once while a previous submit is still pending.
        if(is_submit > 0)return;
        is_submit=1;

        ApiManager.isApkInDebug(this);

        // No tier is chosen yet; the guard is released so the user can try again after picking
        // one.
        if(select_money < 0){
            T.show(this, "请选择提现金额",1);
            is_submit = 0;
            return;
        }

        HashMap<String, Object> info = moneyList.get(select_money);
        float money = Float.valueOf(info.get("money").toString());
        float myhb = UserBean.myInfoBean.getHbmoney();

        hud = ProgressHUD.show(mContext, "正在提交，请稍后……", true, true, null);
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            // The request carries a fixed select_type "2", the chosen source, and the tier's id
            // rather than its amount.
            mJson.key("select_type").value("2");
            mJson.key("money_type").value("" + money_type);
            mJson.key("select_money").value(info.get("id").toString());
            mJson.endObject();
            ClientPostV2(mJson.toString(), "User/submittixian", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    // Releases the guard and hides the progress dialog before anything else, so
                    // neither stays on after a failed or empty reply.
                    is_submit = 0;
                    if(hud != null && hud.isShowing()){
                        hud.dismiss();
                    }
                    if (error != null || response.isEmpty()) {
                        T.show(TixianActivity.this, "提交失败，请稍后再试", 1);
                        return;
                    }

                    String success_str = response.getString("success");
                    final String show_str = response.getString("str");
                    float hb_money = 0;
                    // Only "yes" replaces the cached balance with the returned hb_money and
                    // redraws its label; the server message in str is shown in either case.
                    if(success_str.equals("yes")){
                        hb_money = Float.valueOf(response.getString("hb_money"));
                        UserBean.myInfoBean.setHbmoney(hb_money);
                        TixianActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                TextView money_hb = (TextView) findViewById(R.id.money_hb);
                                money_hb.setText("" + UserBean.myInfoBean.getHbmoney());
                            }
                        });

                    }
                    TixianActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            T.show(TixianActivity.this, show_str, 1);
                        }
                    });

                    is_submit=0;
                }
            });
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            is_submit = 0;
        } catch (Exception e) {
            // Any other failure while building or sending the request also releases the guard.
            is_submit = 0;
        }
    }

    public void flushMoneyList(Message msg, boolean boo) {
        // Replaces rather than appends, so the grid shows exactly the rows of the latest tier
        // response.
        moneyList.clear();
        moneyList.addAll(dataListTmp);
        grideAdapter.setData(moneyList);
        grideAdapter.notifyDataSetChanged();
        // Empties dataListTmp after copying; this is the same list object the message carried.
        dataListTmp.clear();
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }

    }

    /**
     * what 1 replaces the records, what 2 appends a page, and an empty page leaves the list as it
     * is. In every case the matching refresh or load-more indicator is stopped. When boo
     * is false nothing happens.
     */
    public void flushDataList(Message msg, boolean boo) {

        // Replace path, reached when the request was sent with offset 0.
        if(msg.what == 1 && boo){
            int limit = 0;
            dataList.clear();
            dataList.addAll(dataListTmp);
            rAdapter.setData(dataList);
            rAdapter.notifyDataSetChanged();
            dataListTmp.clear();
            if(hud != null && hud.isShowing()){
                hud.dismiss();
            }
            xRefreshView.stopRefresh();
        }else if(msg.what == 2 && boo){
            int limit = 0;
            // An empty page leaves dataList unchanged and only rebinds it.
            if(dataListTmp.size()==0){
                rAdapter.setData(dataList);
                rAdapter.notifyDataSetChanged();
            }else{
                limit = dataListTmp.size();
                dataList.addAll(dataListTmp);
                dataListTmp.clear();
                rAdapter.setData(dataList);
                rAdapter.notifyDataSetChanged();
            }
            if(hud != null && hud.isShowing()){
                hud.dismiss();
            }
            xRefreshView.stopLoadMore();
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


    private void initMoneyData() {
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            // limit and offset are not declared in this class and come from ConnectionManager.
            mJson.key("limit").value(this.limit);
            mJson.key("offset").value(this.offset);
            mJson.endObject();
            Log.e("mJson2.toString()", mJson.toString());
            ClientPostV2(mJson.toString(), "User/gettixianlist", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    if(hud != null && hud.isShowing()){
                        hud.dismiss();
                    }
                    try {
                        dataListTmp = new ArrayList<>(); // a new list: a pending message keeps its own rows
                        // Parses the tier rows; the balance labels are then set on the UI thread
                        // from the same response.
                        dataListTmp = TixianActivity.this.jsonToArrayList(response.getList("list"));
                        final String need_wechat = response.getString("need_wechat");
                        TixianActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                TextView money_hb = (TextView)findViewById(R.id.money_hb);
                                money_hb.setText(""+response.getString("hb_money"));

                                TextView num_fund = (TextView)findViewById(R.id.num_fund);
                                num_fund.setText(""+response.getString("num_fund"));
                                // Shows the WeChat login button when the server asks for it;
                                // nothing in this class hides it again.
                                if(need_wechat.equals("yes")){
                                    findViewById(R.id.login_wechat).setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent outside the try so the grid is refreshed even when parsing fails; if
                    // the list itself could not be read, dataListTmp is still the empty list made
                    // above, and the grid ends up empty.
                    mHandler.obtainMessage(0, dataListTmp).sendToTarget();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }
    
    /**
     * Fetches one page of withdrawal history. The offset the request was sent with decides: 0
     * selects replace (what 1) while anything else selects append (what 2).
     */
    private void initRecordData() {
        try {
            JSONStringer mJson = new JSONStringer();
            mJson.object();
            mJson.key("limit").value(this.limit);
            mJson.key("offset").value(this.offset);
            mJson.endObject();
            Log.e("mJson2.toString()", mJson.toString());
            final int sentOffset = offset; // the page this request asks for, whatever a refresh does meanwhile
            ClientPostV2(mJson.toString(), "User/gettixianhistory", new JsonResponseListener() {
                @Override
                public void onResponse(JsonMap response, Exception error) {
                    // Rows of this page; a page requested at offset 40, for example, arrives as
                    // message 2 and is appended after the 40 rows already shown.
                    dataListTmp = TixianActivity.this.jsonToArrayList(response.getList("list"));
                    if(sentOffset == 0){
                        mHandler.obtainMessage(1, dataListTmp).sendToTarget();
                    }else{
                        mHandler.obtainMessage(2, dataListTmp).sendToTarget();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }


    /**
     * Adapter for the tier grid; it draws every tier as a card and marks the one at select_money,
     * reading the activity's field directly because it is an inner class.
     */
    public class TagGrideAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, Object>> list;
        private LayoutInflater mInflater;

        private Context mContext;

        public TagGrideAdapter(Context c) {
            // Starts with an empty list so getCount is 0 before the first response arrives.
            this.list = new ArrayList<HashMap<String, Object>>();
            this.mContext = c;
            this.mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(ArrayList<HashMap<String, Object>> list) {
            this.list = list;
        }

        public int getCount() {
            if (this.list == null) {
                return 0;
            }
            return list.size();

        }

        /**
         * Returns the index, not the row; the click listener reads the row from moneyList itself.
         */
        public Object getItem(int position) {

            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            HashMap<String, Object> info = list.get(position);

            new ViewHolder();
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.act_my_tixian_item,
                        null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView desc = (TextView) convertView.findViewById(R.id.desc);
            TextView num_today = (TextView) convertView.findViewById(R.id.num_today);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int width = dm.widthPixels;        // 屏幕宽度（像素）
            int height = dm.heightPixels;      // 屏幕高度（像素）
            LinearLayout bg_img = (LinearLayout) convertView.findViewById(R.id.bg_img);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Sizes each card from the screen width at a 250:100 ratio, e.g. a 1080-pixel width
            // gives (1080-40)/2-60 = 460 wide and 460*100/250 = 184 high.
            params.width = (width-40)/2-60;
            params.height = params.width * 100 / 250;
            bg_img.setLayoutParams(params);//设置图片宽高

            // The highlight follows select_money; with -1 no card matches, so every card uses the
            // plain style.
            if(position == select_money){
                bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg_sel);
                name.setTextColor(Color.parseColor("#d81e06"));
                desc.setTextColor(Color.parseColor("#c6805b"));
            }else{
                bg_img.setBackgroundResource(R.drawable.border_tixian_moneybg);
                name.setTextColor(Color.parseColor("#8f5c27"));
                desc.setTextColor(Color.parseColor("#959595"));
            }


            // Shows the tier amount and its remaining count for today; a row missing either key
            // throws, because toString is called on the value.
            name.setText(info.get("money").toString()+"元");
            num_today.setText("今日余" + info.get("num_today").toString()+"次");


            return convertView;
        }

        private class ViewHolder {
            ImageView imageBg;
        }
    }

}
