package com.velnezo.newversion.api;

import com.velnezo.newversion.interfaces.NetWorkListener;

/**
 * Hands a list request's answers on to the screen only while the list they were asked for is still the
 * screen's list: a reload builds a new list, and answers to the earlier one then neither add rows nor
 * advance the page.
 */
public abstract class CurrentListListener<T> implements NetWorkListener<T> {

    private final NetWorkListener<T> screen;

    public CurrentListListener(NetWorkListener<T> screen) {
        this.screen = screen;
    }

    /** Whether the list the request was made for is still the screen's list. */
    protected abstract boolean isCurrent();

    @Override
    public void requestSuccess(T t) {
        if (isCurrent())
            screen.requestSuccess(t);
    }

    @Override
    public void requestFail(String msg) {
        if (isCurrent())
            screen.requestFail(msg);
    }

    @Override
    public void requestCount(String msg) {
        if (isCurrent())
            screen.requestCount(msg);
    }
}
