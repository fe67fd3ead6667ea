/*
 * Builds a GET call: OtherRequest gets no body and no content, so the body stays null and the
 * params end up in the query string.
 */
package com.elsaria.mm.util.okhttp.builder;

import com.elsaria.mm.util.okhttp.request.OtherRequest;
import com.elsaria.mm.util.okhttp.request.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "GET", url, tag, params, headers).build();
    }
}
