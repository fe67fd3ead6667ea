/*
 * Holds the fluent setters shared by request builders. T is the concrete subclass, so chained
 * calls keep its type and reach its build().
 */
package com.elsaria.mm.util.okhttp.builder;

import com.elsaria.mm.util.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> implements HasParamsable {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @Override
    public T params(Map<String, String> params) {
        // Stores the caller's own map, so later addParams calls write into that same map.
        this.params = params;
        return (T) this;
    }

    @Override
    public T addParams(String key, String val) {
        // The map is created lazily as a LinkedHashMap, so fields go out in the order they were
        // added: addParams("a","1").addParams("b","2") sends a and then b. A repeated key
        // overwrites its earlier value.
        if (params == null) params = new LinkedHashMap<>();
        params.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
