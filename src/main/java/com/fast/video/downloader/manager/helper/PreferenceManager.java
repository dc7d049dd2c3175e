/*
 * Wraps the private "settings" SharedPreferences file behind static typed getters, each returning
 * the stored value or a fixed default, and static setters that write with apply. The static
 * preferences field is set only in the private constructor, so getInstance must have run once
 * before any getter or setter, or they hit a null field. All keys come from the nested Name class
 * and share the "fadm_" prefix.
 */
package com.fast.video.downloader.manager.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fast.video.downloader.manager.App;

public class PreferenceManager {

    /**
     * Created lazily, and creating it is what loads the shared preferences field.
     */
    private static PreferenceManager instance;
    private static SharedPreferences preferences;

    /**
     * The first call reads App.context, so that context must already be set.
     */
    public static PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }


    public static String getHomePage() {
        // Falls back to "about:home" until a home page is stored.
        return preferences.getString(Name.HOMEPAGE, "about:home");
    }

    private PreferenceManager() {
        preferences = App.context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isBlockImages() {
        return preferences.getBoolean(Name.BLOCKIMAGES, false);
    }

    public static boolean isThirdParty() {
        return preferences.getBoolean(Name.THIRDPARTY, false);
    }

    public static boolean isCacheEnabled() {
        return preferences.getBoolean(Name.CACHE, false);
    }

    public static boolean isClearCookiesOnExit() {
        return preferences.getBoolean(Name.CLEARCOOKIESEXIT, false);
    }

    public static boolean isClearHistoryOnExit() {
        return preferences.getBoolean(Name.CLEARHISTORYEXIT, false);
    }

    public static boolean isColorMode() {
        return preferences.getBoolean(Name.COLORMODE, false);
    }

    public static String getDownloadDirectory() {
        // The default is the standard Downloads folder name from Environment, not an absolute
        // path.
        return preferences.getString(Name.DOWNLOAD, Environment.DIRECTORY_DOWNLOADS);
    }

    public static int getEnableFlash() {
        return preferences.getInt(Name.ENABLEFLASH, 0);
    }

    public static boolean isGoogleSearchSuggestions() {
        return preferences.getBoolean(Name.GOOGLESEARCHSUGGESTIONS, true);
    }

    public static boolean isCheckClipboard() {
        return preferences.getBoolean(Name.CHECKCLIPBOARD, true);
    }

    public static boolean isHideStatus() {
        return preferences.getBoolean(Name.HIDESTATUS, false);
    }

    public static boolean isLocation() {
        return preferences.getBoolean(Name.LOCATION, false);
    }


    public static String getMemory() {
        // Returns an empty string when nothing has been stored.
        return preferences.getString(Name.MEMORY, "");
    }

    public static boolean isOverviewMode() {
        return preferences.getBoolean(Name.OVERVIEWMODE, true);
    }

    public static boolean isNewWindows() {
        return preferences.getBoolean(Name.NEWWINDOWS, true);
    }

    public static int getRenderMode() {
        return preferences.getInt(Name.RENDERMODE, 0);
    }

    public static boolean isRestoreClosed() {
        return preferences.getBoolean(Name.RESTORECLOSED, true);
    }

    public static boolean isPasswords() {
        return preferences.getBoolean(Name.PASSWORDS, true);
    }

    public static int getSearch() {
        // Unlike most int settings here, this one defaults to 1 rather than 0.
        return preferences.getInt(Name.SEARCH, 1);
    }

    public static String getSearchUrl() {
        // The default ends with an empty q= parameter.
        return preferences.getString(Name.SEARCHURL, "https://www.google.com/search?client=fvdm&ie=UTF-8&oe=UTF-8&q=");
    }

    public static boolean isTextReflow() {
        return preferences.getBoolean(Name.TEXTREFLOW, false);
    }


    public static int getTextSize() {
        // Defaults to 3 when no size has been saved.
        return preferences.getInt(Name.TEXTSIZE, 3);
    }

    public static int getUrlContent() {
        return preferences.getInt(Name.URLCONTENT, 0);
    }

    public static boolean isDarkTheme() {
        return preferences.getBoolean(Name.DARKTHEME, false);
    }

    public static int getAgentChoose() {
        return preferences.getInt(Name.AGENTCHOOSE, 1);
    }

    public static String getUserAgentString(String defaultUserAgent) {
        // The caller supplies the fallback, so the WebView's own agent can be used until one is
        // stored.
        return preferences.getString(Name.USERAGENT, defaultUserAgent);
    }

    public static boolean isWideViewport() {
        return preferences.getBoolean(Name.WIDEVIEWPORT, true);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. The getters
     * only see values saved under the same key strings as those in Name.
     */
    public static void setBoolean(String name, boolean value) {
        preferences.edit().putBoolean(name, value).apply();
    }

    public static void setInt(String name, int value) {
        preferences.edit().putInt(name, value).apply();
    }

    public static void setString(String name, String value) {
        preferences.edit().putString(name, value).apply();
    }

    /**
     * Holds every preference key and cannot be instantiated.
     */
    static class Name {
        private Name() {
        }

        static final String USERAGENT = "fadm_userAgentString",
                BLOCKIMAGES = "fadm_blockimages",
                THIRDPARTY = "fadm_thirdParty",
                CACHE = "fadm_cache",
                CLEARCOOKIESEXIT = "fadm_clearCookiesExit",
                CLEARHISTORYEXIT = "fadm_clearHistoryExit",
                COLORMODE = "fadm_colorMode",
                DOWNLOAD = "fadm_download",
                ENABLEFLASH = "fadm_enableflash",
                GOOGLESEARCHSUGGESTIONS = "fadm_GoogleSearchSuggestions",
                CHECKCLIPBOARD = "fadm_checkclipboard",
                HIDESTATUS = "fadm_hidestatus",
                LOCATION = "fadm_location",
                MEMORY = "fadm_memory",
                OVERVIEWMODE = "fadm_overviewmode",
                NEWWINDOWS = "fadm_newwindows",
                RENDERMODE = "fadm_renderMode",
                RESTORECLOSED = "fadm_restoreclosed",
                PASSWORDS = "fadm_passwords",
                SEARCH = "fadm_search",
                SEARCHURL = "fadm_searchurl",
                TEXTREFLOW = "fadm_textreflow",
                TEXTSIZE = "fadm_textsize",
                URLCONTENT = "fadm_urlContent",
                DARKTHEME = "fadm_darkTheme",
                AGENTCHOOSE = "fadm_agentchoose",
                WIDEVIEWPORT = "fadm_wideviewport";

        /**
         * Declared apart from the other keys but read only by getHomePage.
         */
        static final String HOMEPAGE = "fadm_home";

    }
}
