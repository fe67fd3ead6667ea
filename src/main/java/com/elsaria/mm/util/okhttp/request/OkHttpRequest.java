/*
 * Subclasses supply the url, method and body through buildRequest, and generateRequest adds the
 * tag and headers on top to make the final OkHttp Request. build() wraps the instance in a
 * RequestCall.
 */
package com.elsaria.mm.util.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        // Checked at construction, so a null url fails as soon as build() runs, before anything is
        // queued.
        if (url == null) throw new IllegalArgumentException("url can not be null.");
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    /** The builder with url, method and body set. */
    protected abstract Request.Builder buildRequest();

    public Request generateRequest() {
        Request.Builder builder = buildRequest().tag(tag);
        // header() replaces any earlier value of the same name instead of adding a second one.
        if (headers != null)
            for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
        return builder.build();
    }

    public RequestCall build() {
        return new RequestCall(this);
    }
}
