package com.ixvenor.wzb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.ixvenor.wzb.MspApp;
import com.ixvenor.wzb.api.MessagePay;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to a pay request. The screens waiting for it check the order on "success" only.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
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
        EventBus.getDefault().post(MessagePay.getInstance(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail"));
    }
}
