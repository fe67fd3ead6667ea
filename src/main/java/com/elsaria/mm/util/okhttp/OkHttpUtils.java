/*
 * Runs requests asynchronously on one OkHttpClient and posts each outcome to the main thread.
 * post() hands out a form builder, and execute() enqueues a built Request. On an answer, execute()
 * either parses it on OkHttp's worker thread and posts onResponse, or posts onError for a network
 * failure, a non-2xx status or a parse exception.
 */
package com.elsaria.mm.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.elsaria.mm.util.okhttp.builder.PostFormBuilder;
import com.elsaria.mm.util.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry of the HTTP helper: one shared client; answers are delivered on the main thread.
 */
public class OkHttpUtils {

    /**
     * A single client shares its connection pool and dispatcher across all calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler DELIVERY = new Handler(Looper.getMainLooper());

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static <T> void execute(Request request, final Callback<T> callback) {
        CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an exception so that it takes the same
                    // onError path as a parse failure.
                    if (!response.isSuccessful())
                        throw new IOException("request failed, response's code is : " + response.code());
                    // Parsing happens here, off the main thread; only the parsed value crosses to
                    // the Handler.
                    final T t = callback.parseNetworkResponse(response);
                    DELIVERY.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(t);
                        }
                    });
                } catch (Exception e) {
                    sendFail(call, e, callback);
                } finally {
                    // The response is closed once parsing ends, so parseNetworkResponse must read
                    // everything it needs before it returns.
                    response.close();
                }
            }
        });
    }

    /**
     * Moves the error to the main thread so that onError can touch views, just like onResponse.
     */
    private static void sendFail(final Call call, final Exception e, final Callback<?> callback) {
        DELIVERY.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
