/*
 * Plays out the app's start-up chain under Robolectric and reads what the final screen shows.
 * follow builds each activity through resume, then moves on to the next explicit activity it
 * started. visibleTexts walks the view tree of the activity the chain ends on.
 */
package com.fast.video.downloader.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a tap on its launcher icon would: the MAIN/LAUNCHER activity of the manifest,
 * then each activity that it starts, until one starts no other.
 */
final class AppLauncher {

    static Activity launch() {
        // getLaunchIntentForPackage returns null when the manifest has no MAIN/LAUNCHER activity,
        // and launch then returns null.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(intent);
    }

    static Activity follow(Intent intent) {
        Activity activity = null;
        // The loop ends when the last activity built started nothing with a component, and the
        // result is that activity.
        while (intent != null) {
            Class<? extends Activity> type = activityClass(intent);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            intent = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as an implicit view intent, are skipped because no
            // class can be built for them.
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The unchecked cast holds for activity components. The checked exception becomes an
            // unchecked one, so callers need not declare it.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that are shown on the activity's screen, in layout order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible or the view is not
        // attached, so a hidden layout drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are listed;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, which gives layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
