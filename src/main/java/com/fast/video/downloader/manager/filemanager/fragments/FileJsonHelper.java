/*
 * Keeps a JSON object in App.fileManagerFile that maps each Type's id, as a string, to one entry
 * object. saveType reads the whole file, adds or replaces one entry and writes everything back
 * with four-space indentation. loadTypes turns every entry back into a Type and sorts the list.
 * clear writes an empty object. Both readers go through readJson, so an absent file counts as
 * empty and an unreadable one makes the call do nothing.
 */
package com.fast.video.downloader.manager.filemanager.fragments;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.helper.util.Util;
import com.fast.video.downloader.manager.model.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileJsonHelper {

    static String TAG = "JsonHelper";

    public static void saveType(Type type) {
        String previousJson = readJson();
        // A file that can't be read is left as is, rather than overwritten with this type alone.
        if (previousJson == null) return;
        JSONObject jObjectNew = new JSONObject();
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(previousJson);
            JSONArray jArray = new JSONArray(type.files);
            jObjectNew.put("_id", type.id);
            // The stored key names do not match the fields they hold ("data_download_url" holds
            // date, "dash" holds duration); loadTypes reads the same keys back, so any rename must
            // change both methods together.
            jObjectNew.put("data_download_url", type.date);
            jObjectNew.put("dash", type.duration);
            jObjectNew.put(".json", type.parent);
            jObjectNew.put("data_type", type.type);
            jObjectNew.put("data_path", jArray);

            // Keying by String.valueOf(type.id) means saving a Type whose id is already stored
            // replaces the earlier entry instead of adding a second one.
            jObject.put(String.valueOf(type.id), jObjectNew);
        } catch (JSONException e) {
        }

        // If the stored text failed to parse, jObject is still null here; the NullPointerException
        // is caught, so nothing is written and the old file stays.
        try {
            Util.writeStringToFile(App.fileManagerFile, jObject.toString(4));
        } catch (JSONException | NullPointerException e) {
        }
    }

    public static void clear() {
        try {
            JSONObject jObject = new JSONObject("{}");
            Util.writeStringToFile(App.fileManagerFile, jObject.toString(4));

        } catch (Exception e) {
            AppConfig.log("FileJsonHelper exception in clear " + e);
        }
    }

    /**
     * Returns "{}" when the file is absent, and null when it cannot be read.
     */
    private static String readJson() {
        // An absent file starts as an empty object, so the first save creates it with a single
        // entry.
        String previousJson = "{}";
        if (App.fileManagerFile.exists()) {
            try {
                previousJson = Util.readFileToString(App.fileManagerFile);
            } catch (IOException e) {
                previousJson = null;
            }
        }
        return previousJson;
    }

    public static ArrayList<Type> loadTypes() {
        String previousJson = readJson();
        AppConfig.logMessage("FileJson Helper", "previous json " + previousJson);
        ArrayList<Type> types = new ArrayList<>();
        // A file that can't be read gives no types and is kept.
        if (previousJson == null) return types;
        try {
            JSONObject allTypes = new JSONObject(previousJson);
            Iterator<String> keys = allTypes.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = allTypes.getJSONObject(key);
                Type type = new Type();
                // Each get call throws JSONException when its key is missing or has the wrong
                // type; one bad entry ends the loop, the file is deleted below, and only the types
                // read before it are returned.
                type.duration = jsonObject.getLong("dash");
                type.parent = jsonObject.getString(".json");
                type.type = jsonObject.getString("data_type");
                type.date = jsonObject.getString("data_download_url");
                type.id = jsonObject.getInt("_id");

                JSONArray jsonarray = jsonObject.getJSONArray("data_path");
                ArrayList<String> paths = new ArrayList<>();

                for (int i = 0; i < jsonarray.length(); i++) {
                    paths.add(jsonarray.getString(i));
                }
                type.files = paths;
                types.add(type);

            }

        } catch (JSONException e) {
            AppConfig.logMessage("JsonHelper", "" + e.getMessage());
            // Unreadable stored JSON: drop the file
            App.fileManagerFile.delete();
        }
        // Sorting uses Type's own ordering, so callers do not depend on the key order of the
        // stored object.
        Collections.sort(types);
        return types;
    }

}
