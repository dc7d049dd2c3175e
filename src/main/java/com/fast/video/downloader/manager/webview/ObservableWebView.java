/*
 * WebView subclass whose three constructors pass straight to WebView's matching ones.
 * setOnScrollChangeListener stores a scroll listener, replacing any earlier one. onScrollChanged
 * only forwards to the superclass, and the listener interface declares no methods.
 */
package com.fast.video.downloader.manager.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Custom WebView that allows observing some events.
 */
public class ObservableWebView extends WebView {

    /**
     * Holds the last listener given to the setter, and is null until then.
     */
    private OnScrollChangeListener scrollChangeListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.scrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {

    }
}
