// Stand-in for kongzue BaseOkHttp: posts a JsonMap as a JSON body through OkHttp and hands the answer as JsonMap to the main thread.
package com.kongzue.baseokhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kongzue.baseokhttp.listener.JsonResponseListener;
import com.kongzue.baseokhttp.util.JsonMap;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    private static final OkHttpClient client = new OkHttpClient();

    private final Request.Builder request = new Request.Builder();
    private JsonResponseListener listener;
    private JsonMap parameter = new JsonMap();

    private HttpRequest(String url) {
        request.url(url);
    }

    public static HttpRequest build(Context context, String url) {
        return new HttpRequest(url);
    }

    /** The client every request goes through (a host can wait on its dispatcher). */
    public static OkHttpClient getOkHttpClient() {
        return client;
    }

    public HttpRequest addHeaders(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    public HttpRequest setJsonResponseListener(JsonResponseListener listener) {
        this.listener = listener;
        return this;
    }

    public HttpRequest setJsonParameter(JsonMap parameter) {
        this.parameter = parameter;
        return this;
    }

    public void doPost() {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameter.toString());
        client.newCall(request.post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(new JsonMap(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    deliver(new JsonMap(response.body().string()), null);
                } catch (Exception e) {
                    deliver(new JsonMap(), e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final JsonMap answer, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onResponse(answer, error);
            }
        });
    }
}
