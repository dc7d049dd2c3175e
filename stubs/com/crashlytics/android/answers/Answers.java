// Stand-in for Answers, the analytics kit that App hands to Fabric. No analytics service stands
// behind it: logged events are written to the debug log only.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static Answers instance;

    public Answers() {
        synchronized (Answers.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    public static Answers getInstance() {
        synchronized (Answers.class) {
            if (instance == null) {
                instance = new Answers();
            }
            return instance;
        }
    }

    public void logContentView(ContentViewEvent event) {
        Log.d("Answers", "content view " + event);
    }
}
