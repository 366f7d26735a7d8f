// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: a successful
// response, with its result (the body as a String, or the downloaded File) and its headers.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ResponseInfo<T> {

    public final T result;
    private final HttpResponse response;

    public ResponseInfo(HttpResponse response, T result) {
        this.response = response;
        this.result = result;
    }

    public Header getFirstHeader(String name) {
        return response.getFirstHeader(name);
    }
}
