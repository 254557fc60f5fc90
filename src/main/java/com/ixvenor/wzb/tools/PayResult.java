package com.ixvenor.wzb.tools;

import java.util.Map;

/**
 * The Alipay pay SDK's answer: "resultStatus" ("9000" = paid) and "result" (the signed text to
 * check on the server).
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
