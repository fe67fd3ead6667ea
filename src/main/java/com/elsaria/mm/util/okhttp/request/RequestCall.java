package com.elsaria.mm.util.okhttp.request;

import com.elsaria.mm.util.okhttp.OkHttpUtils;
import com.elsaria.mm.util.okhttp.callback.Callback;

import okhttp3.Request;

public class RequestCall {
    private OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest request) {
        okHttpRequest = request;
    }

    /** onBefore runs on the calling thread; the answer comes later on the main thread. */
    public <T> void execute(Callback<T> callback) {
        Request request = okHttpRequest.generateRequest();
        callback.onBefore(request);
        OkHttpUtils.execute(request, callback);
    }
}
