/*
 * Logs a fragment's lifecycle steps to Logcat under the tag FragmentLifeCycle, prefixed with the
 * fragment's simple class name captured at construction.
 */
package com.ixvenor.wzb.Fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

public class FragmentLifeCycleDelegate {
    private String fragmentName;

    public FragmentLifeCycleDelegate(Fragment framgent) {
        fragmentName = framgent.getClass().getSimpleName();
    }

    public void dumpLifeCycle(String text) {
        Log.d("FragmentLifeCycle", "name: " + fragmentName + " -> " + text);
    }
}
