// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project from its callers: a failed
// request (an error status or an I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
