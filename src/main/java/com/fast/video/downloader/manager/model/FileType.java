/*
 * Holds one group of files for a category screen. Equality and hashing use category, folder name
 * and day only, so the id, time and file list don't count.
 */
package com.fast.video.downloader.manager.model;

import java.util.ArrayList;

/**
 * A group on a category screen of the file manager: files of one category, in one folder,
 * modified on the same day.
 */
public class FileType {

    public int id;
    /**
     * The day of modification as "dd-MM-yyyy".
     */
    public String date;
    /**
     * Last-modified time in milliseconds of the file that started the group.
     */
    public long duration;
    /**
     * Name of the folder holding the files.
     */
    public String parent;
    /**
     * The category from Util.getDataCategory, for example "DATA_VIDEO".
     */
    public String type;
    public ArrayList<String> files;

    /**
     * Groups are the same when category, folder and day match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileType)) return false;
        FileType other = (FileType) o;
        // Type.equal treats two nulls as equal, so groups that lack the same field still match.
        return Type.equal(type, other.type) && Type.equal(parent, other.parent) && Type.equal(date, other.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with null counting as 0, so equal groups get
        // equal hashes.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (parent != null ? parent.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        return result;
    }
}
