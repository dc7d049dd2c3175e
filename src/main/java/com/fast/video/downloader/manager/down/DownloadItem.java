/*
 * Holds one download's state in public mutable fields, which the list adapter reads directly. It
 * also lets the record travel between Android components through a Parcel. Identity depends only
 * on the URL, so two records with the same url are equal whatever their status, progress or sizes.
 * The nested comparators sort lists of records by file name, by status then timestamp, or by
 * timestamp alone.
 */
package com.fast.video.downloader.manager.down;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class DownloadItem implements Parcelable {
    public long downloadId;
    /**
     * A type tag such as "DATA_VIDEO" or "DATA_IMAGE". The adapter picks the row icon from it. A
     * null or unrecognised tag gets the generic download icon.
     */
    public String dataType;

    /**
     * download status
     */
    public String status;
    /**
     * The directory only. The adapter locates the saved file as path + File.separator + fileName +
     * extension.
     */
    public String path;
    public String fileName;
    /**
     * extension used to save the downloaded file
     */
    public String extension;
    /**
     * progress in %
     */
    public int progress;
    public String url;
    /**
     * Ordering key for the date comparators, and the tie-break in StatusAscComparator.
     */
    public long timestamp;
    /**
     * total file size in bytes
     */
    public long totalSize;
    /**
     * downloaded data size in bytes
     */
    public long downloadedSize;

    public DownloadItem() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        DownloadItem that = (DownloadItem) obj;

        // Only url decides equality, so List.indexOf and List.remove(Object) locate a record by
        // its URL even when its status or progress has changed.
        return url.equals(that.url);
    }

    /**
     * From the URL, as equals.
     */
    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DownloadItem{");
        sb.append("filename='").append(fileName).append('\'');
        sb.append(", id='").append(downloadId).append('\'');
        sb.append(", type='").append(dataType).append('\'');
        sb.append(", status='").append(status).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", ext='").append(extension).append('\'');
        sb.append(", progress=").append(progress);
        sb.append(", url='").append(url).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel stores values by position, so this write order must match the read order in the
        // Parcel constructor exactly. A new field has to be added at the same place in both.
        dest.writeLong(downloadId);
        dest.writeString(dataType);
        dest.writeString(status);
        dest.writeString(path);
        dest.writeString(fileName);
        dest.writeString(extension);
        dest.writeInt(progress);
        dest.writeString(url);
        dest.writeLong(timestamp);

        dest.writeLong(totalSize);
        dest.writeLong(downloadedSize);
    }

    /**
     * Used only by CREATOR to rebuild a record. It reads fields in the same order writeToParcel
     * wrote them.
     */
    protected DownloadItem(Parcel in) {
        downloadId = in.readLong();
        dataType = in.readString();
        status = in.readString();
        path = in.readString();
        fileName = in.readString();
        extension = in.readString();
        progress = in.readInt();
        url = in.readString();
        timestamp = in.readLong();
        totalSize = in.readLong();
        downloadedSize = in.readLong();
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
    /**
     * Swaps the arguments of a case-insensitive name compare, so names sort from Z to A.
     */
    public static class NameDescComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DownloadItem e1 = (DownloadItem) o1;
            DownloadItem e2 = (DownloadItem) o2;
            return e2.fileName.compareToIgnoreCase(e1.fileName);
        }
    }
    public static class NameAscComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DownloadItem e1 = (DownloadItem) o1;
            DownloadItem e2 = (DownloadItem) o2;
            return e1.fileName.compareToIgnoreCase(e2.fileName);
        }
    }
    /**
     * Sorts completed downloads last and in-progress ones just before them. All other statuses
     * come first, ordered by timestamp. Two records with the same status are also ordered by
     * timestamp. For example, QUEUED(t=5), IN_PROGRESS(t=1) and COMPLETED(t=0) sort as QUEUED,
     * IN_PROGRESS, COMPLETED.
     */
    public static class StatusAscComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DownloadItem e1 = (DownloadItem) o1;
            DownloadItem e2 = (DownloadItem) o2;
            int ret;
            if (e1.status.equals(e2.status)) {
                // Long.compareTo is used instead of subtracting the timestamps, so widely
                // separated values cannot overflow into the wrong sign.
                ret = Long.valueOf(e1.timestamp).compareTo(e2.timestamp);
            } else if (e1.status.equals("STATUS_COMPLETED")) {
                ret = 1;
            } else if (e2.status.equals("STATUS_COMPLETED")) {
                ret = -1;
            } else if (e1.status.equals("STATUS_IN_PROGRESS")) {
                ret = 1;
            } else if (e2.status.equals("STATUS_IN_PROGRESS")) {
                ret = -1;
            } else {
                ret = Long.valueOf(e1.timestamp).compareTo(e2.timestamp);
            }
            return ret;
        }
    }
    /**
     * Puts the newest timestamp first by swapping the compare arguments.
     */
    public static class DateDescComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DownloadItem e1 = (DownloadItem) o1;
            DownloadItem e2 = (DownloadItem) o2;
            return Long.valueOf(e2.timestamp).compareTo(e1.timestamp);
        }
    }
    public static class DateAscComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            DownloadItem e1 = (DownloadItem) o1;
            DownloadItem e2 = (DownloadItem) o2;
            return Long.valueOf(e1.timestamp).compareTo(e2.timestamp);
        }
    }
}
