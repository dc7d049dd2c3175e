/*
 * Fragment that inflates a layout given as a resource id and can paint a background color on the
 * view with id main. newInstance packs both values into the arguments, and onCreate reads them
 * back before onCreateView uses them.
 */
package com.fast.video.downloader.manager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fast.video.downloader.manager.R;

public class SampleSlide extends Fragment {
    private int layoutResId;
    /**
     * Zero means no color, so onCreateView leaves the background alone; a color whose int value is
     * 0 cannot be applied.
     */
    private int bgColor = 0;

    public static SampleSlide newInstance(int layoutResId, int color) {
        SampleSlide sampleSlide = new SampleSlide();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putInt("colorId", color);
        sampleSlide.setArguments(args);
        return sampleSlide;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is read only when present, so a fragment built without newInstance keeps 0 for
        // both fields.
        if (getArguments() != null && getArguments().containsKey("layoutResId"))
            layoutResId = getArguments().getInt("layoutResId");
        if (getArguments() != null && getArguments().containsKey("colorId"))
            bgColor = getArguments().getInt("colorId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(layoutResId, container, false);
        if (bgColor != 0) {
            v.findViewById(R.id.main).setBackgroundColor(bgColor);
        }
        return v;
    }

}
