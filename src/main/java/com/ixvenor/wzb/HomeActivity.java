package com.ixvenor.wzb;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.home.MessageWebFragment;
import com.ixvenor.wzb.home.TaskWebFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Home shell: holds the app's fragments by index; the bottom bar shows the first five and
 * MessageEvent("tab", n) shows fragment n.
 */
public class HomeActivity extends FragmentActivity {
    private static HomeActivity mainActivity;
    private final List<Fragment> fragments = new ArrayList<>();
    private static final String[] TAB_TITLES = {"首页", "动态", "任务", "消息", "我的"};
    private int current = -1;

    public static void finishMainActivity() {
        if (mainActivity != null) {
            mainActivity.finish();
            mainActivity = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        setContentView(R.layout.activity_home);
        LinearLayout bar = findViewById(R.id.home_tab_bar);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.home_tab, bar, false);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            bar.addView(tab);
        }
        EventBus.getDefault().register(this);
        showTab(0);
    }

    /** The fragment at index n of the shell (see the list in addFragments). */
    private Fragment fragmentAt(int n) {
        if (fragments.isEmpty()) {
            addFragments();
        }
        return n >= 0 && n < fragments.size() ? fragments.get(n) : null;
    }

    private void addFragments() {
        for (int i = 0; i < 11; i++) {
            fragments.add(new Fragment());
        }
        fragments.add(TaskWebFragment.newInstance(11, System.getProperty("wzb.baseUrl", "https://server.example/Gapi/") + "Web/task"));
        fragments.add(MessageWebFragment.newInstance(12, System.getProperty("wzb.baseUrl", "https://server.example/Gapi/") + "Web/message"));
    }

    public void showTab(int n) {
        Fragment f = fragmentAt(n);
        if (f == null || n == current) {
            return;
        }
        current = n;
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, f).commitNowAllowingStateLoss();
        LinearLayout bar = findViewById(R.id.home_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(i == n);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if ("tab".equals(event.type) && event.position != null) {
            showTab(event.position);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
