/*
 * Stores download records as one JSON object in App.dataFile, keyed by each record's _id written
 * as a decimal string. Each method works on its own fresh copy of the file: it reads the whole
 * text through readJson, parses it, changes or reads the object in memory, and the saving and
 * removing methods then write the whole object back with 4-space indentation. No parsed state is
 * kept between calls. getAllItems turns each stored record into a DownloadItem and works out a
 * whole-number percent progress from the stored byte counts.
 */
package com.fast.video.downloader.manager.down;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;
import com.fast.video.downloader.manager.helper.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

	/**
	 * Log tag passed to AppConfig.logMessage by getAllItems.
	 */
	static String tag = "JsonHelper";
	
	/**
	 * Copies the listed fields out of item into a new record. If the stored text does not parse,
	 * jsonObject stays null, the NullPointerException catch below is reached, and the file is not
	 * written. If item lacks any of these fields, the old object is written back unchanged.
	 */
	public static void saveItem(JSONObject item) {
		String json = readJson();
		JSONObject jsonObject = null;
		JSONObject valueObject = new JSONObject();
		try {
			jsonObject = new JSONObject(json);
			jsonObject.optJSONObject(String.valueOf(item.getLong("_id")));
			valueObject.put("_id",item.getLong("_id"));
			valueObject.put("data_download_url",item.getString("data_download_url"));
			valueObject.put("dash",item.getString("dash"));
			valueObject.put(".json",item.getString(".json"));
			valueObject.put("data_type",item.getString("data_type"));
			valueObject.put("data_path",item.getString("data_path"));
			valueObject.put("data_status",item.getString("data_status"));
			valueObject.put("data_downloaded",item.getLong("data_downloaded"));
			valueObject.put("data_total",item.getLong("data_total"));
			// The timestamp is the time of saving; any timestamp inside item is ignored.
			valueObject.put("data_timestamp",System.currentTimeMillis());
			// Replaces any earlier record with this id as a whole, so stored fields not copied
			// above are dropped.
			jsonObject.put(String.valueOf(item.getLong("_id")),valueObject);
		} 
		catch (JSONException e) { }
		try {
			// Indent of 4 spaces; a null jsonObject from a failed parse lands in the
			// NullPointerException catch.
			String finStr = jsonObject.toString(4);
			Util.writeStringToFile(App.dataFile, finStr);
		} catch(JSONException | NullPointerException e) {}
	}
	/**
	 * Builds the same record layout as saveItem from separate arguments. fileName goes under
	 * "dash" and extension under ".json", the keys getAllItems reads them back from.
	 */
	public static void saveItemValues(long id,String url, String fileName , String extension , String dataType, String path, String status, long downloaded, long total) {
		String json = readJson();
		JSONObject jsonObject = null;
		JSONObject valueObject = new JSONObject();
		try {
			jsonObject = new JSONObject(json);
			jsonObject.optJSONObject(String.valueOf(id));
			valueObject.put("_id",id);
			valueObject.put("data_download_url",url);
			valueObject.put("dash",fileName);
			valueObject.put(".json",extension);
			valueObject.put("data_type",dataType);
			valueObject.put("data_path",path);
			valueObject.put("data_status",status);
			valueObject.put("data_downloaded",downloaded);
			valueObject.put("data_total",total);
			valueObject.put("data_timestamp",System.currentTimeMillis());
			jsonObject.put(String.valueOf(id),valueObject);
		} 
		catch (JSONException e) { }
		try {
			String finStr = jsonObject.toString(4);
			Util.writeStringToFile(App.dataFile, finStr);
		} catch(JSONException | NullPointerException e) {}
	}
	/**
	 * Returns the stored record, or null when the id is absent or the file does not parse. The
	 * object comes from a fresh parse, so changing it does not touch the file until it is saved
	 * again.
	 */
	public static JSONObject getItem(long id) {
		String json = readJson();
		JSONObject jsonObject = null,requiredObject = null;
		try {
			jsonObject = new JSONObject(json);
			if(jsonObject.has(String.valueOf(id))) {
				requiredObject = jsonObject.getJSONObject(String.valueOf(id));
			}
		} 
		catch (JSONException e) { }
		return requiredObject;
	}
	/**
	 * Removing an id that is not stored changes nothing, but the object is still written back to
	 * the file.
	 */
	public static void removeItem(long id) {
		String json = readJson();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			jsonObject.remove(String.valueOf(id));
		} 
		catch (JSONException e) { }
		try {
			String finStr = jsonObject.toString(4);
			Util.writeStringToFile(App.dataFile, finStr);
		} catch(JSONException | NullPointerException e) {}
	}
	/**
	 * Falls back to "{}" when the file is missing or reading throws IOException, so callers always
	 * get text they can parse.
	 */
	public static String readJson() {
		String json = "{}";
		if(App.dataFile.exists()) {
			try {
				json = Util.readFileToString(App.dataFile);
			} catch (IOException e) { }
		}
		return json;
	}
	public static ArrayList<DownloadItem> getAllItems() {
		String json = readJson();
		JSONObject jsonObject = null;
		ArrayList<DownloadItem> resultList = new ArrayList<>();
		try {
			jsonObject = new JSONObject(json);
			Iterator<String> iterator = jsonObject.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				try {
					JSONObject obj = jsonObject.getJSONObject(key);
					float prog = 0f;
					// Progress is worked out only when both counts are positive, which avoids
					// dividing by zero. The product is taken in long before the float division.
					// For example, 250 of 1000 gives 25000 / 1000 = 25.0, and 1 of 3 gives 100 / 3
					// = 33.33.
					if(obj.getLong("data_downloaded") > 0 && obj.getLong("data_total") > 0) {
						prog = (float) (obj.getLong("data_downloaded") * 100) / obj.getLong("data_total");
					}
				
					DownloadItem item = new DownloadItem();
					item.downloadId = obj.getLong("_id");
					item.downloadedSize = obj.getLong("data_downloaded");
					item.url = obj.getString("data_download_url");
					item.totalSize = obj.getLong("data_total");
					item.fileName = obj.getString("dash");
					item.extension = obj.getString(".json");
					item.dataType = obj.getString("data_type");
					item.path = obj.getString("data_path");
					// The cast truncates, so 33.33 becomes 33.
					item.progress = (int) prog;
					item.timestamp = obj.getLong("data_timestamp");
					item.status = obj.getString("data_status");
					resultList.add(item);
				} catch (JSONException e) {
					// A bad record is left out of the list and kept in the file; the others are listed.
					AppConfig.logMessage(tag,e.getMessage()+"");
				}
			}
		} 
		catch (JSONException e) { 
			// Only the outer parse can fail here. The file is deleted so that the next readJson
			// starts again from "{}", and the returned list is empty.
			AppConfig.logMessage(tag,e.getMessage()+"");
			App.dataFile.delete();
		}
		return resultList;
	}

}
