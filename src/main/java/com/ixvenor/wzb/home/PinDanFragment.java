/*
 * Sets up a screen whose status-bar spacer matches the bar height and whose header is titled
 * "拼单专区". EventBus registration is made in onAttach and undone in onDetach, so the empty
 * onGetMessage subscriber is registered once per attach. goUni opens a page in the app whose id is
 * cached under "wgt_name".
 */
package com.ixvenor.wzb.home;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.wzb.Fragment.AbstractSimpleLazyLifeCycleFragment;
import com.ixvenor.wzb.ProgressHUD;
import com.ixvenor.wzb.R;
import com.ixvenor.wzb.UniOneFactory;
import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.bean.UserBean;
import com.ixvenor.wzb.tools.ACache;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PinDanFragment extends AbstractSimpleLazyLifeCycleFragment {

    private Context ctx;

    public UserBean userBean;

    public int limit = 10;
    public int offset = 0;

    private View mBaseView;

    protected ProgressHUD hud;
    protected ACache mcache;

    public ArrayList<HashMap<String, Object>> moneyList = new ArrayList<HashMap<String, Object>>();

    private LinearLayout xlist;
    private LinearLayout line_money;

    public HashMap<String, Object> shareDic = new HashMap<>();

    private String from = "index";
    private String type = "share1";

    private int select_money = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.ctx = context;
        mcache = ACache.get(context);
        // Needed for the @Subscribe method to be registered; undone in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this); // registered again in onAttach
        super.onDetach();
    }

    public static PinDanFragment newInstance(int index) {
        // The index is stored in the arguments Bundle together with the new instance.
        Bundle args = new Bundle();
        args.putInt("index", index);
        PinDanFragment selectedFragment = new PinDanFragment();
        selectedFragment.setArguments(args);
        return selectedFragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.act_info_list;
    }

    @Override
    protected void initView(View view) {
        View statusBarView = view.findViewById(R.id.statusBarView);
        // Gives the spacer view the status bar's height so the header starts below the bar.
        ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        mBaseView = view;
        ((TextView) mainView.findViewById(R.id.header_title)).setText("拼单专区");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void goUni(String page) {
        // Reads the app id from the cache on each call, so the app last stored under "wgt_name" is
        // the one opened.
        String appid = mcache.getAsString("wgt_name");

        UniOneFactory.getInstance().showUni(ctx, appid, page);

    }
}
