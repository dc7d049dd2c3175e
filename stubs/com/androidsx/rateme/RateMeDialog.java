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
import android.content.res.ColorStateList;
import android.graphics.Color;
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
     * The dialog's settings, in the order the constructor takes them. The Builder's constructor
     * sets the defaults: k at -1 means "the header colour c".
     */
    public static class Builder {
        /** Package name, for the store page. */
        public String a;
        /** App name, shown in the header. */
        public String b;
        /** Header background colour. */
        public int c;
        /** Body background colour. */
        public int d = Color.WHITE;
        /** Star colour; 0 keeps the theme's. */
        public int e;
        /** Header text colour. */
        public int f = Color.WHITE;
        /** Whether a low rating opens a feedback mail to h. */
        public boolean g;
        /** Feedback mail address. */
        public String h;
        /** Whether the header shows the icon j. */
        public boolean i;
        /** Icon drawable resource. */
        public int j;
        /** Colour of the line under the header; -1 takes c. */
        public int k = -1;
        /** Rate button colour. */
        public int l;
        /** Body text colour. */
        public int m = 0xFF212121;
        /** Not now button colour. */
        public int n;
        /** Stars picked when the dialog opens. */
        public int o;
        /** Lowest rating that opens the store page. */
        public int p = 4;
        /** Whether Back and a touch outside close the dialog. */
        public boolean q = true;
        /** Message above the stars; null for the default one. */
        public String r;
        /** Told the picked rating. */
        public OnRatingListener s;

        public Builder(String packageName, String appName) {
            this.a = packageName;
            this.b = appName;
        }
    }

    private static final String[] INT_KEYS = {"c", "d", "e", "f", "j", "k", "l", "m", "n", "o", "p"};

    /**
     * Used by the framework when it recreates the dialog; the settings come back from the
     * arguments.
     */
    public RateMeDialog() {
    }

    public RateMeDialog(String a, String b, int c, int d, int e, int f, boolean g, String h,
                        boolean i, int j, int k, int l, int m, int n, int o, int p, boolean q,
                        String r, OnRatingListener s) {
        Bundle args = new Bundle();
        args.putString("a", a);
        args.putString("b", b);
        int[] ints = {c, d, e, f, j, k == -1 ? c : k, l, m, n, o, p};
        for (int index = 0; index < INT_KEYS.length; index++) {
            args.putInt(INT_KEYS[index], ints[index]);
        }
        args.putBoolean("g", g);
        args.putString("h", h);
        args.putBoolean("i", i);
        args.putBoolean("q", q);
        args.putString("r", r);
        args.putParcelable("s", s);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(getArguments().getBoolean("q", true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        String appName = args.getString("b");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(args.getInt("d"));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(args.getInt("c"));
        if (args.getBoolean("i") && args.getInt("j") != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(args.getInt("j"));
            int size = (int) (40 * density);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.rightMargin = pad;
            header.addView(icon, iconParams);
        }
        TextView title = new TextView(context);
        title.setText(appName);
        title.setTextSize(20);
        title.setTextColor(args.getInt("f"));
        header.addView(title);
        root.addView(header);

        View line = new View(context);
        line.setBackgroundColor(args.getInt("k"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (2 * density)));

        TextView message = new TextView(context);
        String text = args.getString("r");
        message.setText(text != null ? text : "If you enjoy " + appName + ", please take a moment to rate it.");
        message.setTextColor(args.getInt("m"));
        message.setPadding(pad, pad, pad, 0);
        root.addView(message);

        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setRating(args.getInt("o"));
        if (args.getInt("e") != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(args.getInt("e")));
        }
        LinearLayout.LayoutParams starsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starsParams.gravity = Gravity.CENTER_HORIZONTAL;
        starsParams.topMargin = pad;
        starsParams.bottomMargin = pad;
        root.addView(ratingBar, starsParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button later = button(context, "Not now", args.getInt("n"));
        final Button rate = button(context, "Rate", args.getInt("l"));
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

    private static Button button(Context context, String text, int color) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        if (color != 0) {
            button.setBackgroundColor(color);
        }
        return button;
    }

    /**
     * Tells the listener first, so the rating counts even when no app can open the page or mail.
     */
    private void rated(Context context, Bundle args, float rating) {
        Intent intent = null;
        OnRatingListener.RatingAction action;
        if (rating >= args.getInt("p")) {
            action = OnRatingListener.RatingAction.HIGH_RATING_OPENED_STORE;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.getString("a")));
        } else if (args.getBoolean("g") && args.getString("h") != null) {
            action = OnRatingListener.RatingAction.LOW_RATING_OPENED_FEEDBACK;
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + args.getString("h")));
            intent.putExtra(Intent.EXTRA_SUBJECT, args.getString("b"));
        } else {
            action = OnRatingListener.RatingAction.LOW_RATING;
        }
        OnRatingListener listener = args.getParcelable("s");
        if (listener != null) {
            listener.a(action, rating);
        }
        RateMeDialogTimer.rated(context);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (action == OnRatingListener.RatingAction.HIGH_RATING_OPENED_STORE) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + args.getString("a"))));
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        }
        dismiss();
    }
}
