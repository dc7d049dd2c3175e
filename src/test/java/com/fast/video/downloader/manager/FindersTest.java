package com.fast.video.downloader.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fast.video.downloader.manager.helper.MyIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The finders: videos found on pages become waiting downloads; links reach AddActivity. */
@RunWith(RobolectricTestRunner.class)
public class FindersTest {

    @Test
    public void copiedLinkOfASupportedSiteOpensAddActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // the clipboard setting is on by default, so App started the watcher
        boolean watching = false;
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            watching |= service.getComponent().getClassName().equals(ClipboardService.class.getName());
        }
        assertTrue(watching);
        Robolectric.buildService(ClipboardService.class).create().startCommand(0, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://vimeo.com/v/clip.mp4"));
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("https://vimeo.com/v/clip.mp4", add.getStringExtra(MyIntents.url));
        assertEquals("clip.mp4", add.getStringExtra(MyIntents.name));

        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://www.example.org/clip.mp4"));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "watch it on vimeo.com"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
