// Stand-in for zhy okhttputils 2.x: callback that gets the answer body as text (errors are ignored unless overridden).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onResponse(String response);

    public void onError(Call call, Exception e) {
    }
}
