// Stand-in for the Alipay SDK's pay sheet (a payment service, not rebuilt): only what the app calls. There is no
// Alipay here, so every payment ends as a sheet closed unpaid (resultStatus 6001); nothing makes it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** The sheet's answer to one order, in the keys PayResult reads. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
