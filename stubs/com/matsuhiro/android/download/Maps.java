/*
 * Stand-in for the task registry of the com.matsuhiro.android.download engine, which no registry
 * serves: running DownloadTasks keyed by download id. Both names hold the same map.
 */
package com.matsuhiro.android.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Maps {
    public static final Map<Long, DownloadTask> progressDownloadTaskMap = new ConcurrentHashMap<Long, DownloadTask>();
    public static final Map<Long, DownloadTask> a = progressDownloadTaskMap;
}
