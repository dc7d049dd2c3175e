/*
 * Holds application-wide static settings: a debug flag, identifier strings and the logging entry
 * points that App calls throughout.
 */
package com.fast.video.downloader.manager;

/**
 * This class configures your application-wide configurations.
 */
public class AppConfig {

    public static final String TAG = AppConfig.class.getSimpleName();

    /**
     * App passes this flag to the Fabric builder as its debuggable setting.
     */
    public static boolean debug = true;

    public static String appIdOne = "YOUR_APP_ID_1";
    public static String appIdTwo = "YOUR_APP_ID_2";
    public static String adUnitIdOne = "YOUR_AD_UNIT_ID_1";
    public static String adUnitIdTwo = "YOUR_AD_UNIT_ID_2";
    public static void logMessage(String tag, String message) {

    }
    public static void log(String message) {

    }
}
