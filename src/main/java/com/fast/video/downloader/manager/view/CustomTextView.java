/*
 * A TextView with only the two-argument constructor that layout inflation calls. It adds no
 * behaviour of its own.
 */
package com.fast.video.downloader.manager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that the app's layouts hold, such as the drawer header's name and version.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
