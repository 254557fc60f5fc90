// Stand-in for kongzue BaseOkHttp: callback that gets the parsed JSON answer (empty map and the exception on failure).
package com.kongzue.baseokhttp.listener;

import com.kongzue.baseokhttp.util.JsonMap;

public interface JsonResponseListener {
    void onResponse(JsonMap main, Exception error);
}
