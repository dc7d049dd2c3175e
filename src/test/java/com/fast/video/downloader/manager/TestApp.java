package com.fast.video.downloader.manager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, which has no Google Play services: the Facebook SDK's binding to the
 * advertising-id service fails as on a device without them (Robolectric would otherwise connect it
 * with a null binder).
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
