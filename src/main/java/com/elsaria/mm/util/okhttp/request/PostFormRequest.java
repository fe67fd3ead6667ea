/*
 * Makes a POST request to the url as given, with the params as a url-encoded form body.
 */
package com.elsaria.mm.util.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormRequest extends OkHttpRequest {

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
    }

    @Override
    protected Request.Builder buildRequest() {
        // FormBody percent-encodes as UTF-8; a null value is sent as "".
        FormBody.Builder form = new FormBody.Builder();
        if (params != null)
            for (Map.Entry<String, String> p : params.entrySet())
                form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
        // url(String) throws IllegalArgumentException for an invalid url; empty or null params
        // still post an empty form.
        return new Request.Builder().url(url).post(form.build());
    }
}
