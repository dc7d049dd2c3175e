// Stand-in for the rate-me library's OnRatingListener: RateMeDialog calls onRating(action, rating) once the
// user has picked a rating and pressed Rate. Parcelable, because the dialog keeps it in its
// arguments.
package com.androidsx.rateme;

import android.os.Parcelable;

public interface OnRatingListener extends Parcelable {

    /**
     * What the dialog did with the rating: a rating at or above the store threshold opens the
     * app's store page; a lower one opens a feedback mail when the dialog has a feedback address.
     */
    enum RatingAction {
        HIGH_RATING_OPENED_STORE,
        LOW_RATING_OPENED_FEEDBACK,
        LOW_RATING
    }

    void onRating(RatingAction action, float rating);
}
