/*
 * Measures total and free bytes for the internal data partition and for one external volume, and
 * records the mount root path of each. load prefers a mounted secondary volume found among the
 * app's external cache directories, accepts the primary one only when it is the sole entry and not
 * emulated, and otherwise falls back to Environment.getExternalStorageDirectory. getRootPath turns
 * any directory into its mount point by climbing parents while the reported total space stays the
 * same. Results live in public fields, and equals compares only the four byte counts.
 */
package com.fast.video.downloader.manager.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.fast.video.downloader.manager.helper.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MemoryInfo {

    private static String getExternalCachePath(final Context context) {
        final File[] cacheDirs = ContextCompat.getExternalCacheDirs(context);
        // Returns null when there are no cache directories, or when a single entry is null, not
        // mounted, or on emulated storage that shares space with internal memory.
        if (cacheDirs == null || cacheDirs.length == 0) {
            return null;
        }
        if (cacheDirs.length == 1) {
            if (cacheDirs[0] == null) {
                return null;
            }
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(cacheDirs[0]))) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Environment.isExternalStorageEmulated()) {
                return null;
            }
        }

        // With entries [primary, card] where the card is mounted, the result is the card's mount
        // root; if no secondary entry is mounted the list stays empty and null is returned.
        final List<String> cachePaths = new ArrayList<String>();
        if (cacheDirs.length == 1) {
            cachePaths.add(getRootPath(cacheDirs[0]));
        }
        // Secondary volumes only; the first entry counts solely when it is the only one
        for (int i = 1; i < cacheDirs.length; ++ i) {
            final File cacheDir = cacheDirs[i];
            if (cacheDir != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(cacheDir))) {
                cachePaths.add(getRootPath(cacheDirs[i]));
            }
        }
        if (cachePaths.isEmpty()) {
            return null;
        }
        return cachePaths.get(0);
    }

    /**
     * Climbs upward while each parent reports the same total space as the start, e.g. a cache
     * directory deep inside a card stops at the card root once the next parent lies on another
     * filesystem. Null input gives null.
     */
    private static String getRootPath(final File file) {
        if(file != null) {
            File path = file;
            final long totalSpace = path.getTotalSpace();
            while(true) {
                final File newPath = path.getParentFile();
                if (newPath == null || newPath.getTotalSpace() != totalSpace) {
                    break;
                }
                path = newPath;
            }
            return path.getAbsolutePath();
        }
        return null;
    }

    public static MemoryInfo load(final Context context) {
        long internalTotal;
        long internalFree;
        long externalTotal;
        long externalFree;
        // Internal figures always come from the data directory, while the external source is
        // chosen below.
        final StatFs intStatFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        String internalPath = getRootPath(Environment.getDataDirectory());
        StatFs extStatFs = null;
        String externalPath = null;
        final String externalCachePath = getExternalCachePath(context);
        if (externalCachePath != null) {
            final File externalCacheDir = new File(externalCachePath);
            if (externalCacheDir.exists()) {
                extStatFs = new StatFs(externalCacheDir.getAbsolutePath());
                externalPath = getRootPath(externalCacheDir);
            }
        }
        // Covers a null cache path and a path that no longer exists, so extStatFs is never null
        // past this point.
        if (extStatFs == null) {
            externalPath = getRootPath(Environment.getExternalStorageDirectory());
            extStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        // The long getters exist from API 18. Older releases return ints, which are widened before
        // multiplying: 2,000,000 blocks of 4096 bytes gives 8,192,000,000, well past the int
        // maximum of about 2.1 billion.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            internalTotal = intStatFs.getBlockCountLong() * intStatFs.getBlockSizeLong();
            internalFree = intStatFs.getAvailableBlocksLong() * intStatFs.getBlockSizeLong();
            externalTotal = extStatFs.getBlockCountLong() * extStatFs.getBlockSizeLong();
            externalFree = extStatFs.getAvailableBlocksLong() * extStatFs.getBlockSizeLong();
        } else {
            internalTotal = ((long) intStatFs.getBlockCount()) * intStatFs.getBlockSize();
            internalFree = ((long) intStatFs.getAvailableBlocks()) * intStatFs.getBlockSize();
            externalTotal = ((long) extStatFs.getBlockCount()) * extStatFs.getBlockSize();
            externalFree = ((long) extStatFs.getAvailableBlocks()) * extStatFs.getBlockSize();
        }
        return new MemoryInfo(externalTotal,
                externalFree,
                internalTotal,
                internalFree,
                internalPath,
                externalPath);
    }

    /**
     * Leaves every count at zero and both paths null, so fields can be filled in by hand.
     */
    public MemoryInfo() {
    }

    private MemoryInfo(final long externalTotal, final long externalFree, final long internalTotal, final long internalFree, final String internalPath, final String externalPath) {
        this.externalFree = externalFree;
        this.externalTotal = externalTotal;
        this.internalTotal = internalTotal;
        this.internalFree = internalFree;
        this.internalPath = internalPath;
        this.externalPath = externalPath;
    }
    public long externalFree;
    public long externalTotal;
    public long internalTotal;
    public long internalFree;
    public String internalPath;
    public String externalPath;

    @Override
    public final boolean equals(final Object o) {

        boolean result = false;

        if (this == o) {

            result = true;

        } else if ((o != null) && (getClass() == o.getClass())) {

            final MemoryInfo memory = (MemoryInfo)o;
            if (internalTotal != memory.internalTotal) {

            } else if (internalFree != memory.internalFree) {

            } else if (externalFree != memory.externalFree) {

            } else if (externalTotal != memory.externalTotal) {

            } else {

                result = true;
            }
        }
        return result;
    }
    @Override
    public final String toString() {
        return "MemoryInfo{" +
                "mExternalFree=" + Util.formatFileSize(externalFree, true) +
                ", mInternalTotal=" + Util.formatFileSize(internalTotal, true) +
                ", mInternalFree=" + Util.formatFileSize(internalFree, true) +
                ", mExternalTotal=" + Util.formatFileSize(externalTotal, true) +
                '}';
    }
}
