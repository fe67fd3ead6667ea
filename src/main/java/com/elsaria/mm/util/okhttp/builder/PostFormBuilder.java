/*
 * Builds a POST call whose params become a form body through PostFormRequest.
 */
package com.elsaria.mm.util.okhttp.builder;

import com.elsaria.mm.util.okhttp.request.PostFormRequest;
import com.elsaria.mm.util.okhttp.request.RequestCall;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    public RequestCall build() {
        return new PostFormRequest(url, tag, params, headers).build();
    }
}
