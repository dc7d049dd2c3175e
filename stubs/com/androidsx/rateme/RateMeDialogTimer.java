// Stand-in for the rate-me library's RateMeDialogTimer: decides when the rate dialog may show.
// It keeps the date of the first start, the number of starts and whether the user has rated in
// its own SharedPreferences.
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

public class RateMeDialogTimer {

    static final String PREFS_NAME = "rateme_timer";
    static final String KEY_FIRST_START = "first_start";
    static final String KEY_START_COUNT = "start_count";
    static final String KEY_RATED = "rated";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private RateMeDialogTimer() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True once the first start lies at least installDays days back and the app has been started at
     * least launchTimes times. False before the first counted start, and once the user has rated.
     */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences prefs = preferences(context);
        long firstStart = prefs.getLong(KEY_FIRST_START, 0L);
        if (firstStart == 0L || prefs.getBoolean(KEY_RATED, false)) {
            return false;
        }
        int starts = prefs.getInt(KEY_START_COUNT, 0);
        return starts >= launchTimes
                && System.currentTimeMillis() - firstStart >= installDays * DAY_MILLIS;
    }

    /**
     * Counts one start; the first call also records the first-start date.
     */
    public static void onStart(Context context) {
        SharedPreferences prefs = preferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_START)) {
            editor.putLong(KEY_FIRST_START, System.currentTimeMillis());
        }
        editor.putInt(KEY_START_COUNT, prefs.getInt(KEY_START_COUNT, 0) + 1);
        editor.commit();
    }

    /**
     * The user has rated: the dialog doesn't come back.
     */
    static void rated(Context context) {
        preferences(context).edit().putBoolean(KEY_RATED, true).commit();
    }
}
