/*
 * Sets up an application for each Robolectric test: it clears the static instances and replaces
 * Picasso's singleton, then hands over to App.onCreate. The resets come before super.onCreate so
 * that anything App creates at startup belongs to this application.
 */
package com.fast.video.downloader.manager;

import android.net.Uri;

import com.fast.video.downloader.manager.helper.BookmarkProvider;
import com.fast.video.downloader.manager.helper.HistoryProvider;
import com.fast.video.downloader.manager.helper.PreferenceManager;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app under Robolectric, which starts a new app for each test in one process:
 * - Google Play services are absent: the Facebook SDK's binding to their advertising-id service
 *   fails as on a device without them (Robolectric would otherwise connect it with a null binder).
 * - PreferenceManager and the history and bookmark database helpers keep a static instance: each
 *   is dropped, so it is made again for this app.
 * - Picasso (history rows ask it for favicons on a remote host) answers offline.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Binding to this action now fails the way it does when the service is absent.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            for (Class<?> singleton : new Class<?>[]{PreferenceManager.class,
                    HistoryProvider.DatabaseHelper.class, BookmarkProvider.DatabaseHelper.class}) {
                // Each class must declare a static field named "instance"; setting it to null on a
                // null target clears the static, and a renamed field throws, which fails startup
                // below.
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // Picasso's static singleton is replaced by one whose downloader throws IOException on
            // every load, so image requests fail at once without network access.
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, new Picasso.Builder(this).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("offline: " + uri);
                }

                // Nothing is held open, so there is nothing to release.
                @Override
                public void shutdown() {
                }
            }).build());
        } catch (ReflectiveOperationException e) {
            // Any reflection failure stops the application from starting, so a test cannot run
            // against a half-reset state.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
