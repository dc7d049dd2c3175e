/*
 * Stand-in for the task registry of the com.matsuhiro.android.download engine, which no registry
 * serves: running DownloadTasks keyed by download id.
 */
package com.matsuhiro.android.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Maps {
    public static final Map<Long, DownloadTask> progressDownloadTaskMap = new ConcurrentHashMap<Long, DownloadTask>();
}
