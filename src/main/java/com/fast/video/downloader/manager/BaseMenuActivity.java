/*
 * Base activity for screens that share the navigation drawer. onCreate starts the Facebook SDK on
 * API 15 and above, sets up a +1 button when the layout has one, initialises StartApp and logs the
 * screen to Answers. onResume and onPause turn app-event logging on and off. A subclass calls
 * initDrawer once its layout is in place; it wires the toolbar, the drawer arrow animated by
 * DrawerLocker, an ActionBarDrawerToggle, and a menu that acts on the current activity when it is
 * already the right type, or else starts StartActivity, AddActivity or StartFMActivity with an
 * extra saying what to show.
 */
package com.fast.video.downloader.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fast.video.downloader.manager.filemanager.activities.StartFMActivity;
import com.fast.video.downloader.manager.helper.MyIntents;
import com.fast.video.downloader.manager.view.CustomTextView;
import com.fast.video.downloader.manager.webview.DrawerArrowDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.PlusOneButton;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.List;

public class BaseMenuActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    int requestCode = 999;

    public DrawerLayout drawerLayout;
    Toolbar toolbar;
    /**
     * Set by initDrawer and used for instanceof checks and for starting intents; rateApp and
     * shareText dereference it, so they need initDrawer to have run first.
     */
    Activity activity;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    private PlusOneButton plusOneButton;
    private DrawerArrowDrawable drawerArrow;



    @Override
    public void onResume() {
        super.onResume();

        // ICE_CREAM_SANDWICH is API 14, so this strict comparison enables logging from API 15 on,
        // matching the checks in onPause and onCreate.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            AppEventsLogger.deactivateApp(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            FacebookSdk.sdkInitialize(getApplicationContext());
        }


        plusOneButton = (PlusOneButton) findViewById(R.id.plus);
        String storeUrl = "https://market.android.com/details?id=" + App.context.getPackageName();
        // The null check covers layouts without this view; initDrawer looks the button up again in
        // the drawer header.
        if(plusOneButton!=null)
            plusOneButton.initialize(storeUrl, 9988);

        StartAppSDK.init(this, AppConfig.appIdOne, AppConfig.appIdTwo, true);
        // Return ads are switched off right after StartApp is initialised with the ids from
        // AppConfig.
        StartAppSDK.enableReturnAds(false);

        // Each subclass is logged under its own simple class name, all with the same content id.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(getClass().getSimpleName())
                .putContentType("Activity")
                .putContentId("1"));

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppConfig.log("onConnectionFailed:" + result);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        AppConfig.log("onActivityResult: requestCode="+requestCode+", resultCode=" + resultCode);
        // On any result, whatever the request and result codes, featured.png is deleted from the
        // download directory if it exists.
        String appFolderPath = App.getDownloadDirPath(App.context);
        File featureImage = new File(appFolderPath, "featured.png");
        if(featureImage.exists()){
            featureImage.delete();
        }


    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // drawerToggle stays null when the subclass never called initDrawer, hence the check.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(drawerToggle!=null)
            drawerToggle.syncState();
    }

    /**
     * Requires a content view that contains browser_drawer, toolbar and navigationView, since
     * these are dereferenced without checks (toolbar through getSupportActionBar). Sets up the
     * drawer, the toolbar icon and title, menu handling, the toggle and the header texts.
     */
    public final void initDrawer(final Activity activity) {
        // navigation drawer

        this.activity = activity;
        drawerLayout = (DrawerLayout) findViewById(R.id.browser_drawer);
        drawerLayout.setDrawerListener(new DrawerLocker());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Translucent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setSupportActionBar(toolbar);
        // White arrow used as the toolbar's navigation icon; DrawerLocker drives its progress and
        // flip as the drawer slides.
        drawerArrow = new DrawerArrowDrawable(getResources());
        drawerArrow.paint.setColor(getResources().getColor(R.color.white));
        drawerArrow.invalidateSelf();

        if(toolbar!=null) {

            // The default up and home affordances are turned off; the drawer arrow replaces them,
            // and its click opens the start drawer.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationIcon(drawerArrow);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(Gravity.START);
                }
            });
        }

        getSupportActionBar().setTitle(getResources().getString(R.string.string_app_name));
        navigationView = (NavigationView) findViewById(R.id.navigationView);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Each tap flips the item's checked state before the drawer closes.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);
                drawerLayout.closeDrawers();

                // Handle navigation view item clicks here.
                int id = menuItem.getItemId();

                switch (id) {
                    case R.id.home: {
                        // Inside BrowserActivity the home view is shown in place; from any other
                        // screen StartActivity is started.
                        if(activity instanceof BrowserActivity) {
                            if(BaseMenuActivity.this.drawerLayout!=null)
                                BaseMenuActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                            ((BrowserActivity) activity).showHome();
                        }else {
                            Intent intent = new Intent(activity, StartActivity.class);
                            activity.startActivity(intent);
                        }

                        break;
                    }

                    case R.id.download: {
                        if (activity instanceof BrowserActivity) {
                            if (BaseMenuActivity.this.drawerLayout != null)
                                BaseMenuActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                            ((BrowserActivity) activity).showDownloads();

                        }else {

                            Intent intent = new Intent(activity, StartActivity.class);
                            // The "downloads" extra asks StartActivity to open on the downloads
                            // view.
                            intent.putExtra("downloads", true);
                            activity.startActivity(intent);
                        }
                        break;

                    }

                    case R.id.add:{

                        Intent intent = new Intent(activity, AddActivity.class);
                        activity.startActivity(intent);
                        break;
                    }

                    case R.id.history:{
                        // StartActivity shows history itself; elsewhere the openHistory extra asks
                        // it to do so on start. Bookmarks below follow the same pattern.
                        if(activity instanceof StartActivity){
                            ((StartActivity)activity).showHistory();
                        }
                        else{
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra(MyIntents.openHistory, true);
                            activity.startActivity(intent);
                        }
                        break;
                    }

                    case R.id.bookmarks:{
                        if(activity instanceof StartActivity){
                            ((StartActivity)activity).showBookmarks();
                        }
                        else{
                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra(MyIntents.openBookmarks, true);
                            activity.startActivity(intent);
                        }
                        break;
                    }

                    case R.id.file_manager: {
                        // Already in the file manager, only the drawer is closed; otherwise
                        // StartFMActivity is started.
                        if (activity instanceof StartFMActivity) {
                            if (BaseMenuActivity.this.drawerLayout != null)
                                BaseMenuActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                        }else {


                            Intent intent = new Intent(activity, StartFMActivity.class);
                            intent.putExtra("downloads", true);
                            activity.startActivity(intent);
                        }
                        break;

                    }

                    case R.id.settings: {
                        if(activity instanceof StartActivity) {


                            // In StartActivity, settings are reached by opening the drawer at the
                            // end edge instead of the start one.
                            BaseMenuActivity.this.drawerLayout.openDrawer(Gravity.END);

                        }else {

                            Intent intent = new Intent(activity, StartActivity.class);
                            intent.putExtra(MyIntents.openSettings, true);
                            activity.startActivity(intent);
                        }
                        break;
                    }

                    case R.id.rate: {
                        rateApp();
                        break;
                    }

                    case R.id.share: {
                        String message = getResources().getString(R.string.invitation_message) + " " + getResources().getString(R.string.invitation_deep_link);
                        shareText(message);

                        break;
                    }

                    case R.id.like: {

                        // If no app can open the page URI, startActivity throws and the web page
                        // is opened in a browser instead.
                        try {
                            // get the Facebook app if possible
                            Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://page/000000000000000"));
                            startActivity(facebookIntent);
                        } catch (Exception e) {
                            // no Facebook app, revert to browser
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.facebook.com/ExampleApp")));
                        }

                        break;
                    }
                    case R.id.tweet: {
                        try {
                            Intent tweet = new Intent(Intent.ACTION_SEND);
                            tweet.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message) + " " + getResources().getString(R.string.invitation_deep_link));
                            tweet.setType("text/plain");
                            PackageManager pm = getPackageManager();
                            // Lists every activity that accepts plain-text ACTION_SEND and targets
                            // the first whose package starts with the Twitter app's name.
                            List<ResolveInfo> activityList = pm.queryIntentActivities(tweet, PackageManager.MATCH_DEFAULT_ONLY);
                            boolean found = false;
                            for (final ResolveInfo app : activityList) {
                                if (app.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    tweet.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                                    found = true;
                                    break;
                                }
                            }
                            // Without that app, a VIEW intent opens the web tweet page. Any
                            // exception in this block is swallowed, so the tap then does nothing.
                            if (!found) {
                                // no twitter installed, fallback
                                Intent fallbackTweet = new Intent();
                                fallbackTweet.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invitation_message) + " " + getResources().getString(R.string.invitation_deep_link));
                                fallbackTweet.setAction(Intent.ACTION_VIEW);
                                fallbackTweet.setData(Uri.parse("https://twitter.com/intent/tweet?text=message&via=example_account"));
                                startActivity(fallbackTweet);
                            } else
                                startActivity(tweet);


                        } catch (Exception e) {
                        }
                        break;
                    }

                    case R.id.feedback: {
                        BaseMenuActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                        feedbackIntent.setType("message/rfc822");
                        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@mail.example"});
                        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.string_app_name));
                        // A chooser lets the user pick the mail app; the subject is the app name.
                        activity.startActivity(Intent.createChooser(feedbackIntent, activity.getString(R.string.string_app_name)));
                        break;
                    }

                    case R.id.exit: {
                        // Finishes only this activity, not the whole task.
                        finish();

                        break;
                    }

                }
                // Returning true marks the tapped item as selected.
                return true;
            }
        });

        // Invalidating the options menu on open and close lets the menu be rebuilt for the
        // drawer's state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.string_open, R.string.string_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                BaseMenuActivity.this.invalidateOptionsMenu();
            }
        };

        // Add the drawer toggle as a DrawerListener next to DrawerLocker
        drawerLayout.addDrawerListener(drawerToggle);
        //setup header text
        View headerView = navigationView.getHeaderView(0);
        CustomTextView appName = (CustomTextView)headerView.findViewById(R.id.app);
        CustomTextView versionView = (CustomTextView)headerView.findViewById(R.id.ver);
        plusOneButton = (PlusOneButton) headerView.findViewById(R.id.plus);
        String storeUrl = "https://market.android.com/details?id=" + App.context.getPackageName();
        if(plusOneButton!=null)
            plusOneButton.initialize(storeUrl, 9988);

        if(appName!=null)
            appName.setText(getResources().getString(R.string.string_app_name));

        PackageManager pm = getPackageManager();

        if(versionView !=null) {
            try {
                versionView.setText("Version" + pm.getPackageInfo(getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // syncState is posted so it runs after the pending layout pass, once the toggle can read
        // the drawer's real state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                BaseMenuActivity.this.drawerToggle.syncState();
            }
        });

    }


    /**
     * Opens the start drawer only for android.R.id.home; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(Gravity.START);
                break;
        }

    }

    /**
     * Tries the store app's URI first; when no activity handles it, the Play Store web page for
     * the same package is opened.
     */
    public void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + activity.getPackageName()));
            activity.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName()));
            activity.startActivity(rateIntent);
        }
    }

    public void shareText(String message) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, App.context.getResources().getString(R.string.string_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // The chooser and the subject both use the share string, with message as the body.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.string_share)));
    }

    /**
     * Drives the drawer arrow from slide events with hysteresis. The flip turns on only at an
     * offset of 0.995 or more and off only at 0.005 or less, so it holds between those. Example:
     * opening through 0.5 leaves the flip off; reaching 0.996 turns it on; closing back through
     * 0.5 keeps it on until 0.005.
     */
    class DrawerLocker implements DrawerLayout.DrawerListener {
        private float slideOffset;
        private boolean locked;

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            this.slideOffset = slideOffset;
            if (slideOffset >= .995) {
                locked = true;
                drawerArrow.setFlip(locked);
            } else if (slideOffset <= .005) {
                locked = false;
                drawerArrow.setFlip(locked);
            }
            // The range check runs after the flip update, so an out-of-range offset above 1 has
            // already flipped the arrow before the exception is thrown.
            if (slideOffset > 1.0F || slideOffset < 0.0F) {
                throw new IllegalArgumentException("Value must be between 1 and zero inclusive!");
            }
            // The arrow's progress tracks the raw offset, 0 closed to 1 open; invalidateSelf
            // redraws it.
            drawerArrow.progress = slideOffset;
            drawerArrow.invalidateSelf();
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    }

}
