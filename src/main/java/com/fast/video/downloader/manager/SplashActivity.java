/*
 * Routes each launch: the first one opens Intro and records that it was shown, later ones open
 * StartActivity, and the splash then finishes itself.
 */
package com.fast.video.downloader.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PrefsHelper.getInstance().getBoolean("intro_shown", false)) {
            // The flag is stored before Intro starts, so the intro appears only once even if the
            // user leaves it early.
            PrefsHelper.getInstance().putBoolean("intro_shown", true);
            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * The empty body makes Back do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
