/*
 * Holds one recent-files group and orders groups by age threshold. Equality and hashing both use
 * category, threshold and folder name, so the label and file list don't count.
 */
package com.fast.video.downloader.manager.model;

import java.util.ArrayList;

/**
 * A group of recent files on the file manager's home screen: files of one category, in one folder,
 * modified within the same age threshold. FileJsonHelper saves and loads these.
 */
public class Type implements Comparable<Type> {

    public int id;
    /**
     * The group's label, a relative time such as "2 hours ago".
     */
    public String date;
    /**
     * The age threshold in milliseconds that the group's files fall under; smaller is newer.
     */
    public long duration;
    /**
     * Name of the folder holding the files.
     */
    public String parent;
    /**
     * The category from Util.getDataCategory, for example "DATA_IMAGE".
     */
    public String type;
    public ArrayList<String> files;

    /**
     * Groups are the same when category, age threshold and folder match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Type)) return false;
        Type other = (Type) o;
        return duration == other.duration && equal(type, other.type) && equal(parent, other.parent);
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Folds the long into an int by xoring its high and low halves, as Long.hashCode does.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        return result;
    }

    /**
     * Newest first: the group with the smaller age threshold comes first.
     */
    @Override
    public int compareTo(Type other) {
        // Compares rather than subtracting, because casting a long difference to int could
        // overflow or flip its sign. For example, 5 against 9 gives -1.
        return duration < other.duration ? -1 : (duration == other.duration ? 0 : 1);
    }

    static boolean equal(String a, String b) {
        // Null-tolerant string comparison, also used by FileType: null matches only null.
        return a == null ? b == null : a.equals(b);
    }
}
