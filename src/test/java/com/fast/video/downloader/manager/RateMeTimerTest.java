/*
 * Tests the rate dialog's timer, which keeps the start count and first-start time in the
 * "rateme_timer" shared preferences. start() calls onStart the given number of times, and
 * firstStartDaysAgo() rewrites "first_start" to pretend time has passed, so both the day and start
 * thresholds can be reached without waiting. The last test starts StartActivity with the timer due
 * and rates through the dialog it shows. Robolectric gives each test fresh preferences, so every
 * count begins at zero.
 */
package com.fast.video.downloader.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import com.androidsx.rateme.RateMeDialogTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rate dialog's timer as StartActivity uses it: onStart(context) on every start, and
 * shouldShowRateDialog(context, 7, 12) to ask whether the dialog is due; then the dialog that StartActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RateMeTimerTest {

    /**
     * 86,400,000 ms; declared long so that days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Moves the first-start date the timer keeps the given number of days back. */
    private void firstStartDaysAgo(int days) {
        // commit() writes synchronously, so the next check reads the new date; for example, 8 days
        // sets it to now minus 691,200,000 ms.
        context.getSharedPreferences("rateme_timer", Context.MODE_PRIVATE).edit()
                .putLong("first_start", System.currentTimeMillis() - days * DAY).commit();
    }

    private void start(int times) {
        for (int i = 0; i < times; i++) {
            RateMeDialogTimer.onStart(context);
        }
    }

    @Test
    public void dueOnlyOnceInstalledSevenDaysAndStartedTwelveTimes() {
        // A fresh install with no starts is never due.
        assertFalse(RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
        start(11);
        firstStartDaysAgo(8);
        // Eight days have passed but only 11 of the 12 starts have been counted.
        assertFalse("11 starts are too few", RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
        start(1);
        // The twelfth start makes the dialog due, which also shows onStart did not reset the
        // rewritten date.
        assertTrue("a later start keeps the first-start date", RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
    }

    @Test
    public void manyStartsWithinTheFirstWeekAreNotEnough() {
        start(20);
        // Twenty starts are not enough while the first start is only just now.
        assertFalse(RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
        firstStartDaysAgo(6);
        assertFalse(RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
        firstStartDaysAgo(7);
        // Exactly seven days qualifies, since the clock has moved on slightly since the write and
        // seven days is the threshold.
        assertTrue(RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
    }

    @Test
    public void dueDialogShowsOnStartAndAnyRatingStoresRatedSoItComesNoMore() {
        start(12);
        firstStartDaysAgo(8);
        // setup() runs the activity through create, start and resume; StartActivity finds the
        // timer due and shows the dialog under the tag "custom-dialog".
        StartActivity browser = Robolectric.buildActivity(StartActivity.class).setup().get();
        DialogFragment dialog = (DialogFragment) browser.getFragmentManager().findFragmentByTag("custom-dialog");
        View root = dialog.getDialog().getWindow().getDecorView();

        ((RatingBar) find(root, RatingBar.class, null)).setRating(1);
        find(root, Button.class, "Rate").performClick();

        // Rating stores "rated" as true, and the timer is no longer due afterward.
        assertTrue(PrefsHelper.getBoolean("rated", false));
        assertFalse(RateMeDialogTimer.shouldShowRateDialog(context, 7, 12));
    }

    /**
     * Depth-first search returning the first view, in pre-order, that is an instance of type;
     * returns null if nothing matches. A text is passed only together with Button.class, because
     * the match casts the view to Button.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
