package com.evsafen.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.evsafen.ui.handler.JieResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 非同步連線. The URL may hold unencoded text such as Chinese; OkHttp encodes it.
 */
public class JieOKHttpClient {

    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Enqueues a GET and answers on the main thread: onSuccess with the body text when the status
     * is 2xx, otherwise onFailure with a message.
     *
     * @param timeOut 連線與讀取逾時（秒）
     */
    public static void get(String url, final JieResponse response, int timeOut) {
        OkHttpClient client = okHttpClient.newBuilder()
                .connectTimeout(timeOut, TimeUnit.SECONDS)
                .readTimeout(timeOut, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).build();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                // A body that fails while being read counts as a failure too.
                try {
                    if (httpResponse.isSuccessful()) {
                        post(null, httpResponse.body().string());
                    } else {
                        post("Status code = " + httpResponse.code(), null);
                    }
                } catch (IOException e) {
                    post(e.getMessage(), null);
                } finally {
                    httpResponse.close();
                }
            }

            private void post(final String errorMessage, final String body) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body != null) {
                            response.onSuccess(body);
                        } else {
                            response.onFailure(errorMessage);
                        }
                    }
                });
            }
        });
    }
}
