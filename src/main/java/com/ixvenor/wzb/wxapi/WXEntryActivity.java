/*
 * Hands the launching intent to the app's WeChat API with this activity as handler, then finishes
 * in the same onCreate, so the screen only relays answers.
 */
package com.ixvenor.wzb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.api.MessageToday;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answers other than pay. A sign-in (SendAuth) goes on to the open mini-program as "bindwx".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MspApp.getApplication().getWxApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Only sign-in answers are posted, with WeChat's errCode, where 0 means success.
            EventBus.getDefault().post(MessageToday.getInstance("bindwx", resp.errCode));
        }
    }
}
