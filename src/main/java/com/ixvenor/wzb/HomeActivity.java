/*
 * Builds a five-button bottom bar and switches one content container between fragments kept in a
 * single list that is filled on first use. A fragment's index in that list is the number that both
 * the bar buttons and "tab" events use. A switch hides the current fragment and shows or adds the
 * next one in a transaction committed at once, so a fragment stays alive after it is first added.
 * The activity also takes "upload" events: it opens an image picker, copies the picked image into
 * the cache, uploads it, and posts the server's reply back on EventBus. A static reference lets
 * other screens close this activity.
 */
package com.ixvenor.wzb;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvenor.wzb.api.MessageEvent;
import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.home.ArticleListFragment;
import com.ixvenor.wzb.home.GoodsListFragment;
import com.ixvenor.wzb.home.MarketRecordFragment;
import com.ixvenor.wzb.home.MessageFragment;
import com.ixvenor.wzb.home.MessageWebFragment;
import com.ixvenor.wzb.home.PinDanFragment;
import com.ixvenor.wzb.home.ShopListFragment;
import com.ixvenor.wzb.home.TaskWebFragment;
import com.ixvenor.wzb.home.TodayFragment;
import com.ixvenor.wzb.home.WorkListFragment;
import com.ixvenor.wzb.home.WorkerListFragment;
import com.ixvenor.wzb.my.MyInfoFragment;
import com.ixvenor.wzb.my.TaskFragment;
import com.ixvenor.wzb.tools.ConnectionManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Home shell: holds the app's fragments by index; the bottom bar shows the first five and
 * MessageEvent("tab", n) shows fragment n.
 */
public class HomeActivity extends FragmentActivity {
    /**
     * Set in onCreate and cleared by finishMainActivity or onDestroy. onDestroy clears it only
     * while it still points here, so an older instance's teardown leaves a newer instance's
     * reference in place.
     */
    private static HomeActivity mainActivity;
    private final List<Fragment> fragments = new ArrayList<>();
    private static final String[] TAB_TITLES = {"首页", "动态", "任务", "消息", "我的"};
    /**
     * Index of the fragment now shown. The value -1 before the first showTab tells showTab that
     * there is nothing to hide.
     */
    private int current = -1;
    /**
     * Matched in onActivityResult to tell the picker's result apart from other results.
     */
    private static final int REQUEST_UPLOAD = 108;

    /**
     * Finishes the last created home activity, if there is one, and drops the reference, so a
     * second call does nothing.
     */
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
        // Buttons are added in title order, so a child's index in the bar equals its fragment
        // index, and showTab relies on that to mark the selected button.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            // The listener runs later, so it captures this final copy of the loop counter.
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
        // Unregistered in onDestroy. Without this registration onMessageEvent receives neither tab
        // nor upload events.
        EventBus.getDefault().register(this);
        // current is still -1 here, so nothing is hidden and fragment 0 is simply added.
        showTab(0);
    }

    /** The fragment at index n of the shell (see the list in addFragments). */
    private Fragment fragmentAt(int n) {
        // On a fresh activity, fragmentAt(3) builds all thirteen fragments first and then returns
        // the one at index 3.
        if (fragments.isEmpty()) {
            addFragments();
        }
        // A negative index or one of 13 and above gives null, which showTab treats as a request to
        // do nothing.
        return n >= 0 && n < fragments.size() ? fragments.get(n) : null;
    }

    /**
     * Each fragment is created with the same number as its place in this list, so inserting or
     * reordering entries changes which fragment a given tab number shows.
     */
    private void addFragments() {
        fragments.add(TodayFragment.newInstance(0));
        fragments.add(ArticleListFragment.newInstance(1));
        fragments.add(TaskFragment.newInstance(2));
        fragments.add(MessageFragment.newInstance(3));
        fragments.add(MyInfoFragment.newInstance(4));
        fragments.add(WorkListFragment.newInstance(5));
        fragments.add(WorkerListFragment.newInstance(6));
        fragments.add(GoodsListFragment.newInstance(7));
        fragments.add(ShopListFragment.newInstance(8));
        fragments.add(MarketRecordFragment.newInstance(9));
        fragments.add(PinDanFragment.newInstance(10));
        String pages = new ConnectionManager().mBaseUrl; // the web tabs' pages are on the backend host
        // The two web tabs receive full page addresses made from the base URL plus a path.
        fragments.add(TaskWebFragment.newInstance(11, pages + "Web/task"));
        fragments.add(MessageWebFragment.newInstance(12, pages + "Web/message"));
    }

    public void showTab(int n) {
        Fragment f = fragmentAt(n);
        // Unknown indexes and the tab already shown are ignored, so repeated taps do not rerun the
        // transaction.
        if (f == null || n == current) {
            return;
        }
        // Tabs are hidden, not removed: each registers on EventBus once, in onAttach.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden, not removed, in the same transaction that shows the new
        // one.
        if (current >= 0) {
            transaction.hide(fragments.get(current));
        }
        // Updated before the commit. Later events then compare against the new tab even while the
        // commit is still running.
        current = n;
        (f.isAdded() ? transaction.show(f) : transaction.add(R.id.home_content, f)).commitNowAllowingStateLoss();
        // Only indexes 0 to 4 have bar buttons. For fragments 5 to 12 this loop leaves every
        // button unselected.
        LinearLayout bar = findViewById(R.id.home_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            bar.getChildAt(i).setSelected(i == n);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The position is checked for null before showTab unboxes it to an int.
        if ("tab".equals(event.type) && event.position != null) {
            showTab(event.position);
        } else if ("upload".equals(event.type)) { // the mini-program's uploadImg: pick a picture
            // At most one image can be picked. The result returns to onActivityResult under
            // REQUEST_UPLOAD.
            Matisse.from(this).choose(MimeType.ofImage()).maxSelectable(1).forResult(REQUEST_UPLOAD);
        }
    }

    /** Uploads the picked picture and hands the server's answer back to the mini-program. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled picker and a missing result all end here without
        // uploading.
        if (requestCode != REQUEST_UPLOAD || resultCode != RESULT_OK || Matisse.obtainResult(data) == null) {
            return;
        }
        // Each upload overwrites the same cache file, so only the latest pick is kept.
        File file = new File(getCacheDir(), "upload.jpg");
        // Reads the first picked item only. Try-with-resources closes the stream on both success
        // and failure.
        try (InputStream in = getContentResolver().openInputStream(Matisse.obtainResult(data).get(0))) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // If the copy fails, the error is logged and nothing is uploaded or posted.
            Log.e("----", "upload: " + e.getMessage());
            return;
        }
        // Only a response reaches the bus: it is posted as "finishUpload" carrying the raw
        // response text.
        new ConnectionManager().ClientFile("{}", "Member/uploadImg", file, new StringCallback() {
            @Override
            public void onResponse(String response) {
                EventBus.getDefault().post(MessageToday.getInstance("finishUpload", response));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this call EventBus would keep delivering events to the finished activity.
        EventBus.getDefault().unregister(this);
        if (mainActivity == this) {
            mainActivity = null;
        }
        super.onDestroy();
    }
}
