/*
 * Turns a URL into a launch of an external activity. The URL is parsed as an intent URI. If
 * nothing resolves it but a package is named, the code opens a store search for that package.
 * Otherwise it strips any explicit component and selector and launches the intent. Ordinary web,
 * file and inline URLs are handed off only when some handler declares both data authorities and
 * paths. The activity taken from the controller at construction serves every package query and
 * launch. The result is true only when something was started.
 */
package com.fast.video.downloader.manager.helper.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.fast.video.downloader.manager.webview.WebController;

import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class IntentUtils {
    static final Pattern URL_PATTERN = Pattern.compile(
            "(?i)((?:http|https|file):\\/\\/|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
    private final Activity activity;

    public IntentUtils(WebController controller) {
        activity = controller.getActivity();
    }

    public final boolean startIntentForUrl(WebView view, String url) {
        Intent intent;
        try {
            // Accepts "intent:" URIs with their extras as well as plain URLs, which become a VIEW
            // intent on that data.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }

        final ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            // A package named in the URI leads to a store search for it.
            final String packageName = intent.getPackage();
            if (packageName != null) {
                final Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pname:" + packageName));
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    activity.startActivity(i);
                    return true;
                } catch (ActivityNotFoundException e) {
                    // No store app is installed either.
                    return false;
                }
            } else {
                return false;
            }
        }

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clears any component or selector named in the URL, so only browsable activities can be
        // chosen.
        intent.setComponent(null);
        intent.setSelector(null);

        if (view != null) {
            intent.putExtra(activity.getPackageName() + ".Origin", 1);
        }

        try {
            boolean matches = URL_PATTERN.matcher(url).matches();
            if (!matches || hasDataHandler(intent)) {
                // Request code -1 asks for no result. The call returns false when this app itself
                // is the best match, so the caller can load the URL in place.
                if (activity.startActivityIfNeeded(intent, -1)) {
                    return true;
                }
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean hasDataHandler(Intent intent) {
        final PackageManager pm = activity.getPackageManager();
        final List<ResolveInfo> list = pm.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);

        if (list == null || list.isEmpty()) {
            return false;
        }

        for (final ResolveInfo info : list) {
            final IntentFilter filter = info.filter;
            // Both counts must be non-zero, so a filter that names only a scheme or host does not
            // count as a data handler.
            if (filter != null && filter.countDataAuthorities() != 0 &&
                    filter.countDataPaths() != 0) {
                return true;
            }
        }

        return false;
    }
}
