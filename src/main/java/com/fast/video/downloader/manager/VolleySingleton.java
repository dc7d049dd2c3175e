/*
 * Declares only a private static field of its own type, which starts as null.
 */
package com.fast.video.downloader.manager;

public class VolleySingleton {

    private static VolleySingleton instance = null;

}
