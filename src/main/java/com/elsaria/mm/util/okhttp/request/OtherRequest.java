/*
 * Builds a request of a caller-chosen method from a url, params, and either a ready body or a text
 * content.
 */
package com.elsaria.mm.util.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A request of any method; the params go into the query string.
 */
public class OtherRequest extends OkHttpRequest {
    private RequestBody requestBody;
    private String method;
    private String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url, Object tag,
                        Map<String, String> params, Map<String, String> headers) {
        super(url, tag, params, headers);
        this.requestBody = requestBody;
        this.content = content;
        this.method = method;
    }

    @Override
    protected Request.Builder buildRequest() {
        HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
        if (params != null)
            for (Map.Entry<String, String> p : params.entrySet())
                u.addQueryParameter(p.getKey(), p.getValue() == null ? "" : p.getValue());
        // A ready body wins; otherwise content becomes a UTF-8 text/plain body; with neither, the
        // body is null, which is how GET is sent.
        RequestBody body = requestBody != null || content == null ? requestBody
                : RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content);
        // OkHttp rejects a null body for methods that need one, such as POST, and rejects any body
        // for GET.
        return new Request.Builder().url(u.build()).method(method, body);
    }
}
