/*
 * Callback with one method, notified when an ad has loaded.
 */
package com.ixvenor.wzb.listener;

public interface IRewardListener {
    void onAdLoad();
}
