package com.elsaria.mm.util.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Called on the calling thread before the request is queued. */
    public void onBefore(Request request) {
    }

    /** Called on the worker thread for a 2xx answer. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /**
     * Called on the main thread for network errors, non-2xx answers and parse exceptions.
     */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
