/*
 * A SystemWebView subclass whose one-argument constructor passes null attributes, for creating it
 * in code rather than from layout XML.
 */
package com.velnezo.newversion.web.view;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.engine.SystemWebView;

public class BrowserView extends SystemWebView {

    public BrowserView(Context context) {
        this(context, null);
    }

    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
