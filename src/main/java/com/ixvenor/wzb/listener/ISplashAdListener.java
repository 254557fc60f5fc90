/*
 * Callback for splash ad success, failure with a message, close and click.
 */
package com.ixvenor.wzb.listener;

public interface ISplashAdListener {
    void onSplashAdSuccess();

    void onSplashAdFailed(String e);

    void onSplashAdClose();

    void onSplashAdClick();
}
