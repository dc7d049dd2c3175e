// Stand-in for the rate-me library's RateMeDialog: a DialogFragment, built in code, that shows the
// app's name and a row of stars. Rate hands the picked rating to the OnRatingListener, then opens
// the app's store page for a high rating, or a feedback mail for a low one when the dialog has a
// feedback address; Not now only closes it.
package com.androidsx.rateme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RateMeDialog extends DialogFragment {

    /**
     * The dialog's settings, in the order the constructor takes them. The fields start at the
     * defaults: lineDividerColor at -1 means "the header background colour".
     */
    public static class Builder {
        /** Package name, for the store page. */
        public String appPackageName;
        /** App name, shown in the header. */
        public String appName;
        public int headerBackgroundColor;
        public int headerTextColor = Color.WHITE;
        public int bodyBackgroundColor = Color.WHITE;
        public int bodyTextColor = 0xFF212121;
        /** Whether a low rating opens a feedback mail to feedbackEmail. */
        public boolean feedbackByEmailEnabled;
        public String feedbackEmail;
        /** The stand-in has no share button. */
        public boolean showShareButton;
        /** Icon drawable resource shown in the header; 0 for none. */
        public int appIconResId;
        /** Colour of the line under the header; -1 takes headerBackgroundColor. */
        public int lineDividerColor = -1;
        public int rateButtonBackgroundColor;
        public int rateButtonTextColor = Color.WHITE;
        /** Background of a pressed button; 0 keeps the normal one. */
        public int rateButtonPressedBackgroundColor;
        /** Stars picked when the dialog opens. */
        public int defaultStarsSelected;
        // The stand-in has no close or share icons to colour.
        public int iconCloseColor;
        public int iconShareColor;
        /** The stand-in enables Rate only once a star is picked. */
        public boolean showOKButtonByDefault;
        /** Told the picked rating. */
        public OnRatingListener onRatingListener;

        public Builder(String appPackageName, String appName) {
            this.appPackageName = appPackageName;
            this.appName = appName;
        }
    }

    /** Lowest rating that opens the store page. */
    private static final int HIGH_RATING = 4;

    /**
     * Used by the framework when it recreates the dialog; the settings come back from the
     * arguments.
     */
    public RateMeDialog() {
    }

    /**
     * This stub never stores showShareButton, iconCloseColor, iconShareColor or
     * showOKButtonByDefault, so they change nothing here. The library's dialog uses them for its
     * share icon, its close icon and whether OK shows before a star is picked.
     */
    public RateMeDialog(String appPackageName, String appName, int headerBackgroundColor,
                        int headerTextColor, int bodyBackgroundColor, int bodyTextColor,
                        boolean feedbackByEmailEnabled, String feedbackEmail, boolean showShareButton,
                        int appIconResId, int lineDividerColor, int rateButtonBackgroundColor,
                        int rateButtonTextColor, int rateButtonPressedBackgroundColor,
                        int defaultStarsSelected, int iconCloseColor, int iconShareColor,
                        boolean showOKButtonByDefault, OnRatingListener onRatingListener) {
        Bundle args = new Bundle();
        args.putString("appPackageName", appPackageName);
        args.putString("appName", appName);
        args.putInt("headerBackgroundColor", headerBackgroundColor);
        args.putInt("headerTextColor", headerTextColor);
        args.putInt("bodyBackgroundColor", bodyBackgroundColor);
        args.putInt("bodyTextColor", bodyTextColor);
        args.putBoolean("feedbackByEmailEnabled", feedbackByEmailEnabled);
        args.putString("feedbackEmail", feedbackEmail);
        args.putInt("appIconResId", appIconResId);
        args.putInt("lineDividerColor", lineDividerColor == -1 ? headerBackgroundColor : lineDividerColor);
        args.putInt("rateButtonBackgroundColor", rateButtonBackgroundColor);
        args.putInt("rateButtonTextColor", rateButtonTextColor);
        args.putInt("rateButtonPressedBackgroundColor", rateButtonPressedBackgroundColor);
        args.putInt("defaultStarsSelected", defaultStarsSelected);
        args.putParcelable("onRatingListener", onRatingListener);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        String appName = args.getString("appName");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(args.getInt("bodyBackgroundColor"));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(args.getInt("headerBackgroundColor"));
        if (args.getInt("appIconResId") != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(args.getInt("appIconResId"));
            int size = (int) (40 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = pad;
            header.addView(icon, iconParams);
        }
        TextView title = new TextView(context);
        title.setText(appName);
        title.setTextSize(20);
        title.setTextColor(args.getInt("headerTextColor"));
        header.addView(title);
        root.addView(header);

        View line = new View(context);
        line.setBackgroundColor(args.getInt("lineDividerColor"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * density)));

        TextView message = new TextView(context);
        message.setText("If you enjoy " + appName + ", please take a moment to rate it.");
        message.setTextColor(args.getInt("bodyTextColor"));
        message.setPadding(pad, pad, pad, 0);
        root.addView(message);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(args.getInt("defaultStarsSelected"));
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        starsParams.topMargin = pad;
        starsParams.bottomMargin = pad;
        root.addView(ratingBar, starsParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button later = button(context, "Not now", args);
        final Button rate = button(context, "Rate", args);
        rate.setEnabled(ratingBar.getRating() > 0);
        buttons.addView(later, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(rate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                rate.setEnabled(rating > 0);
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rated(context, args, ratingBar.getRating());
            }
        });

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return dialog;
    }

    /** Both buttons, Rate and Not now, take the rate button's colours. */
    private static Button button(Context context, String text, Bundle args) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(args.getInt("rateButtonTextColor"));
        int color = args.getInt("rateButtonBackgroundColor");
        int pressedColor = args.getInt("rateButtonPressedBackgroundColor");
        if (color != 0) {
            StateListDrawable background = new StateListDrawable();
            if (pressedColor != 0) {
                background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
            }
            background.addState(new int[0], new ColorDrawable(color));
            button.setBackground(background);
        }
        return button;
    }

    /**
     * Tells the listener first, so the rating counts even when no app can open the page or mail.
     */
    private void rated(Context context, Bundle args, float rating) {
        Intent intent = null;
        OnRatingListener.RatingAction action;
        if (rating >= HIGH_RATING) {
            action = OnRatingListener.RatingAction.HIGH_RATING_OPENED_STORE;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString("appPackageName")));
        } else if (args.getBoolean("feedbackByEmailEnabled") && args.getString("feedbackEmail") != null) {
            action = OnRatingListener.RatingAction.LOW_RATING_OPENED_FEEDBACK;
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("feedbackEmail")));
            intent.putExtra(Intent.EXTRA_SUBJECT, args.getString("appName"));
        } else {
            action = OnRatingListener.RatingAction.LOW_RATING;
        }
        OnRatingListener listener = args.getParcelable("onRatingListener");
        if (listener != null) {
            listener.onRating(action, rating);
        }
        RateMeDialogTimer.rated(context);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (action == OnRatingListener.RatingAction.HIGH_RATING_OPENED_STORE) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + args.getString("appPackageName"))));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        }
        dismiss();
    }
}
