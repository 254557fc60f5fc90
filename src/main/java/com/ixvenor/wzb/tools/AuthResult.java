package com.ixvenor.wzb.tools;

import java.util.Map;

/**
 * The Alipay auth SDK's answer: "resultStatus" plus "result", a text of key=value pairs joined by
 * '&' in which "result_code" ("200" = authorised) is found. removeBrackets strips the quotes
 * around values.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replaceAll("^\"|\"$", "");
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
