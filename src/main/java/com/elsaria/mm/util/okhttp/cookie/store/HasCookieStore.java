/*
 * Lets an object expose the CookieStore it uses.
 */
package com.elsaria.mm.util.okhttp.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
