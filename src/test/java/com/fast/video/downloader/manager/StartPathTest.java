/*
 * Checks the start path: the first launch shows Intro; pressing done there starts StartActivity,
 * and from then on a launch opens StartActivity directly.
 */
package com.fast.video.downloader.manager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void firstStartShowsIntroUntilDoneThenLaterStartsGoStraightToTheBrowser() {
        Activity first = AppLauncher.launch();
        // On first launch the intro comes up instead of the browser.
        assertTrue(first instanceof Intro);

        ((Intro) first).onDonePressed(null);
        // follow() builds the activity named by the started intent so its type can be checked.
        assertTrue(AppLauncher.follow(shadowOf(first).getNextStartedActivity()) instanceof StartActivity);

        // A second launch skips the intro, so finishing it was stored.
        assertTrue(AppLauncher.launch() instanceof StartActivity);
    }
}
