package com.ixvenor.wzb.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the home tabs. The view is inflated from getLayoutRes() and handed to initView once it
 * is made; onFragmentResume runs each time the tab comes into sight: when it resumes while not
 * hidden, or when it is shown again while resumed. tabIndex is the "index" argument.
 */
public abstract class AbstractSimpleLazyLifeCycleFragment extends Fragment {
    protected View mainView;
    protected int tabIndex;
    private final FragmentLifeCycleDelegate delegate = new FragmentLifeCycleDelegate(this);

    protected abstract int getLayoutRes();

    protected abstract void initView(View view);

    protected void onFragmentResume() {
        log("onFragmentResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tabIndex = getArguments().getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(getLayoutRes(), container, false);
        initView(mainView);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onFragmentResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onFragmentResume();
        }
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** Lays the activity out under a transparent status bar (the tabs pad a statusBarView instead). */
    protected void fullScreen(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    protected void log(String text) {
        delegate.dumpLifeCycle(text);
    }
}
