/*
 * Listens to the rate-me dialog and records under the preference key "rated" that the user has
 * rated. The Parcelable methods have no state to write.
 */
package com.fast.video.downloader.manager;

import android.os.Parcel;

import com.androidsx.rateme.OnRatingListener;

class MarkRatedListener implements OnRatingListener {

    final BrowserActivity activity;

    MarkRatedListener(BrowserActivity activity) {
        this.activity = activity;
    }

    /**
     * Any rating action marks the app as rated, whatever the rating value.
     */
    public final void onRating(OnRatingListener.RatingAction action, float rating) {
        PrefsHelper.putBoolean("rated", true);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The listener has no state, so nothing is written.
     */
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
