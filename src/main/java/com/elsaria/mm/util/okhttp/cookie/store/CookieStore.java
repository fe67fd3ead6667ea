/*
 * Stores cookies keyed by HttpUrl: add and read them per URL, list them all, and remove one or
 * all, with a boolean result for removals.
 */
package com.elsaria.mm.util.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    void add(HttpUrl uri, List<Cookie> cookies);

    List<Cookie> get(HttpUrl uri);

    List<Cookie> getCookies();

    boolean remove(HttpUrl uri, Cookie cookie);

    boolean removeAll();
}
