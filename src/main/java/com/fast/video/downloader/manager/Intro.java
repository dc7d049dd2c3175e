/*
 * Shows a four-slide introduction and then moves on to StartActivity. onCreate adds the slides
 * with their background colors, onPageSelected recolors the status bar for the slide shown, and
 * skipping or finishing both start StartActivity and close the intro.
 */
package com.fast.video.downloader.manager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.fast.video.downloader.manager.fragments.SampleSlide;
import com.github.paolorotolo.appintro.AppIntro;

public class Intro extends AppIntro {

    /**
     * Indexed by slide position, so it needs one entry per slide added in onCreate; positions 0 to
     * 3 map here, and a fifth slide would overrun it.
     */
    int[] statusBarColors = new int[]{R.color.primary_dark, R.color.color_6, R.color.color_9, R.color.color_4};

    protected final void onPageSelected(int position) {
        super.onPageSelected(position);
        // For example, position 2 picks R.color.color_9.
        int colorRes = this.statusBarColors[position];
        // setStatusBarColor exists only from Lollipop on; older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // The status bar color is only drawn when the window draws system bar backgrounds and
            // the status bar is not translucent, hence both flag changes first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(colorRes));
        }

    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addSlide(SampleSlide.newInstance(R.layout.intro_1, getResources().getColor(R.color.primary)));
        addSlide(SampleSlide.newInstance(R.layout.intro_2, getResources().getColor(R.color.color_5)));
        addSlide(SampleSlide.newInstance(R.layout.intro_3, getResources().getColor(R.color.color_13)));
        addSlide(SampleSlide.newInstance(R.layout.intro_4, getResources().getColor(R.color.color_3)));
        setFadeAnimation();
    }

    /**
     * This and onDonePressed(Fragment) both open StartActivity and finish, so Back does not return to the
     * intro.
     */
    public final void onSkipPressed(Fragment fragment) {
        super.onSkipPressed(fragment);
        this.startActivity(new Intent(this, StartActivity.class));
        this.finish();
    }

    public final void onDonePressed(Fragment fragment) {
        super.onDonePressed(fragment);
        this.startActivity(new Intent(this, StartActivity.class));
        this.finish();
    }
}
