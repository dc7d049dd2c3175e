/*
 * Starts the app the way its launcher icon would, then prints the class of the final activity and
 * each text visible on it.
 */
package com.fast.video.downloader.manager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as its launcher icon would and prints what is on
 * the screen at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        // Returns the activity that ends up in front once launching is done.
        Activity activity = AppLauncher.launch();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        // Each visible text goes on its own indented line below the activity name.
        for (String text : AppLauncher.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
