/*
 * Error callback that prints any received Throwable's stack trace to standard error.
 */
package com.fast.video.downloader.manager.webview;

import rx.functions.Action1;

final class PrintErrorAction implements Action1<Throwable> {

    @Override
    public final void call(Throwable throwable) {
        throwable.printStackTrace();
    }
}
