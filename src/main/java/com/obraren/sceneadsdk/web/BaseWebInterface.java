package com.obraren.sceneadsdk.web;

import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The base of the objects that a web page's JS bridge calls.
 */
public class BaseWebInterface {
    protected Context mContext;
    protected WeakReference<WebView> webViewReference;
    protected WebParams mParams;

    public BaseWebInterface(Context context, WebView webView, WebParams params) {
        mContext = context;
        webViewReference = new WeakReference<>(webView);
        mParams = params;
    }

    public void destroy() {
        webViewReference.clear();
        mContext = null;
    }
}
