package com.ixvenor.wzb.wxapi;

import com.ixvenor.wzb.api.MessagePay;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat's answer to a pay request. The screens waiting for it check the order on "success" only.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(MessagePay.getInstance(resp.errCode == BaseResp.ErrCode.ERR_OK ? "success" : "fail"));
    }
}
