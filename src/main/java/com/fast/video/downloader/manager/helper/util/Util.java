/*
 * Static helpers for the downloader, covering folder and file handling, extension lists and file
 * classification, URL checks, MediaStore lookups and small bitmap transforms. The extension
 * getters build a new list on each call. getDataCategory and findMatchingExtension walk those
 * lists in a fixed order: audio, video, document, image, then archive. getMediaContentUri produces
 * the URI string that deleteFromMediaStore takes. addPadding relies on dpToPx; the other helpers
 * are independent and keep no state.
 */
package com.fast.video.downloader.manager.helper.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.fast.video.downloader.manager.App;
import com.fast.video.downloader.manager.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility class for commonly used functions.
 */
public class Util {

	/**
	 * Creates a hidden .thumbs folder in the external cache and the download folder that App
	 * names, each only when it is absent. mkdirs also creates any missing parents.
	 */
	public static void createThumbnailDirectories() {
		final File thumbsDir = new File(App.context.getExternalCacheDir() + File.separator + ".thumbs" + File.separator);
		AppConfig.log("Util init thumbs ic_file exists " + thumbsDir.exists());
		if (!thumbsDir.exists()) {
			thumbsDir.mkdirs();
		}
		// Create DownloadDir
		final File downloadDir = new File(App.getDownloadDirPath(App.context));
		AppConfig.log(" Util init thumbs ic_file exists " + downloadDir.exists());
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
	}

	/**
	 * Returns a new bitmap 4 dp larger in each dimension, with the source drawn at half the pad.
	 * At density 2 the pad is 8 px, so a 100x50 source becomes 108x58 drawn at (4,4), leaving a 4
	 * px transparent border.
	 */
	public static Bitmap addPadding(Bitmap src) {

		int pad = dpToPx(4);
		Bitmap paddedBitmap = Bitmap.createBitmap(
				src.getWidth() + pad,
				src.getHeight() + pad,
				Bitmap.Config.ARGB_8888
		);

		Canvas canvas = new Canvas(paddedBitmap);
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		canvas.drawBitmap(src, pad / 2, pad / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		return paddedBitmap;
	}


	public static String[] splitBySeparator(String listString) {

		// split takes a regex, so | and $ are escaped to match the literal separator.
		// "a|$|SEPARATOR|$|b" gives [a, b], and trailing empty pieces are dropped.
		return listString.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
	}

	public static int dpToPx(int dp) {

		// Adding 0.5 before the int cast rounds to nearest: 4 dp at density 2.625 is 10.5, which
		// becomes 11 rather than 10.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String getDomainName(String url){
		URI uri;
		try {
			uri = new URI(url);
		} catch (final URISyntaxException e) {
			return url;
		}

		final String domain = uri.getHost();
		if (domain == null) {
			return url;
		}

		return domain.startsWith("www.") ? domain.substring(4) : domain;

	}

	/**
	 * EXTRA_EMAIL and EXTRA_CC take string arrays, so each single address is wrapped in a
	 * one-element array.
	 */
	public static Intent createEmailIntent(String emailId, String subject, String msgBody, String carbonCopy){
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
		emailIntent.putExtra(Intent.EXTRA_TEXT, msgBody);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_CC, new String[]{carbonCopy});
		emailIntent.setType("message/rfc822");
		return emailIntent;

	}

	public static ArrayList<String> getExtensionsWithoutImages() {
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.addAll(getAudioExtensions());
		extensions.addAll(getVideoExtensions());
		extensions.addAll(getDocumentExtensions());
		extensions.addAll(getArchiveExtensions());
		extensions.addAll(getTorrentExtensions());
		extensions.add(".apk");

		return extensions;
	}

	public static ArrayList<String> getAllExtensions() {
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.addAll(getAudioExtensions());
		extensions.addAll(getVideoExtensions());
		extensions.addAll(getDocumentExtensions());
		extensions.addAll(getImageExtensions());
		extensions.addAll(getArchiveExtensions());
		extensions.addAll(getTorrentExtensions());
		extensions.add(".apk");

		return extensions;
	}

	/**
	 * MimeTypeMap expects the extension without its leading dot; an unknown extension gives null.
	 */
	public static String getMimeType(String fileExt) {
		final MimeTypeMap mime = MimeTypeMap.getSingleton();
		return mime.getMimeTypeFromExtension(fileExt);
	}

	/**
	 * The HEAD request fetches only headers, and getInputStream is what sends it. The length is
	 * read as an int, -1 when the header is absent, and any IOException also gives -1. finally
	 * disconnects on both paths.
	 */
	public static long getContentLength(URL url) {
		int fileSize = -1;
		HttpURLConnection urlConnection = null;

		try {
		    urlConnection = (HttpURLConnection) url.openConnection();
		    urlConnection.setRequestMethod("HEAD");
		    urlConnection.getInputStream();
		    fileSize = urlConnection.getContentLength();
		} catch (IOException e) {
			return -1;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return fileSize;
	}


	/**
	 * Matching runs both ways, so "mp4" and ".mp4" both hit ".mp4". The first hit wins, so an
	 * extension listed under both audio and video, such as .wmv, is classed as audio. An empty
	 * string is contained in every entry and returns DATA_AUDIO.
	 */
	public static String getDataCategory(String fileExt) {
		for (String extension: getAudioExtensions()) {
			if (extension.contains(fileExt) || fileExt.contains(extension)) return "DATA_AUDIO";
		}

		for (String extension: getVideoExtensions()) {
			if (extension.contains(fileExt) || fileExt.contains(extension)) return "DATA_VIDEO";
		}

		for (String extension: getDocumentExtensions()) {
			if (extension.contains(fileExt) || fileExt.contains(extension)) return "DATA_DOC";
		}

		for (String extension: getImageExtensions()) {
			if (extension.contains(fileExt) || fileExt.contains(extension)) return "DATA_IMAGE";
		}

		for (String extension: getArchiveExtensions()) {
			if (extension.contains(fileExt) || fileExt.contains(extension)) return "DATA_ZIP";
		}

		// Reached only when no list matched; the APK extension is accepted with or without its
		// dot.
		if (fileExt.equals(".apk") || fileExt.equals("apk") ) return "DATA_APK";

		return "DATA_OTHER";
	}

	/**
	 * Checks only whether the input contains an entry, so "clip.mp4?x=1" yields ".mp4". The first
	 * hit in list order wins, so ".mpeg" yields ".mpe", which is listed earlier. No match gives
	 * ".temp".
	 */
	public static String findMatchingExtension(String fileExt) {
		for (String extension: getAudioExtensions()) {
			if (fileExt.contains(extension)) return extension;
		}

		for (String extension: getVideoExtensions()) {
			if (fileExt.contains(extension)) return extension;
		}

		for (String extension: getDocumentExtensions()) {
			if (fileExt.contains(extension)) return extension;
		}

		for (String extension: getImageExtensions()) {
			if (fileExt.contains(extension)) return extension;
		}

		for (String extension: getArchiveExtensions()) {
			if (fileExt.contains(extension)) return extension;
		}

		if (fileExt.equals(".apk") || fileExt.equals("apk") ) return ".apk";

		return ".temp";
	}

	/**
	 * A fresh list per call lets callers change the result without affecting later calls.
	 * Duplicate entries are kept as written.
	 */
	public static ArrayList<String> getAudioExtensions() {
		String[] ext;

		ext = new String[] {
				".aac", ".aif", ".aifc", ".funk", ".gsd", ".gsm", ".it", ".jam", ".la", ".lam", ".lma", ".m2a", ".m3u", ".mid", ".midi", ".mod", ".mp2", ".mp3",
				".mpa", ".m1a", ".mpga", ".my", ".oga", ".ogg", ".ogx", ".pfunk", ".ra", ".ram", ".ra", ".rmi", ".rmm", ".rmp", ".rnx", ".rv", ".s3m",
				".sid", ".snd", ".ssm", ".mpa", ".voc", ".vox", ".vqf", ".wav", ".wma",
				".264", ".wmv", ".f4v", ".f4p", ".f4a", ".f4b", ".xm"
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i < ext.length; i++) {
				extensions.add(ext[i]);
			}
		}
		return extensions;
	}

	public static ArrayList<String> getVideoExtensions() {
		String[] ext;

		ext = new String[] {
				".afl", ".mp4", ".asf", ".asx", ".avi", ".dif", ".dl", ".dv", ".fli", ".gl",
				".isu", ".m1v", ".m2v", ".mov", ".moov", ".movie", ".m4v", ".mpe", ".mpeg",
				".mpg", ".mv", ".ogv", "ogx", ".qt", ".qtc", ".rm", ".scm", ".viv",
				".flv", ".vivo", ".vos", ".wmv", ".xmz", ".xsr", ".264", ".wmv",
				".3g2", ".3gp", ".3gp2", ".3gpp", ".3gpp2", ".3mm", ".3p2"
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i < ext.length; i++) {
				extensions.add(ext[i]);
			}
		}
		return extensions;
	}

	public static ArrayList<String> getDocumentExtensions() {
		String[] ext;

		ext = new String[] {
				".txt", ".log", ".xml", ".ini", ".lrc", ".doc", ".ppt", ".docx", ".pptx", ".xsl", ".xslx", ".pdf"
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i < ext.length; i++) {
				extensions.add(ext[i]);
			}
		}
		return extensions;
	}

	public static ArrayList<String> getArchiveExtensions() {
		String[] ext;

		ext = new String[] {
				".zip", ".rar", ".mtz", ".7z", ".gz", ".tar.gz", ".zipx"
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i < ext.length; i++) {
				extensions.add(ext[i]);
			}
		}
		return extensions;
	}


	public static ArrayList<String> getImageExtensions() {
		String[] ext;

		ext = new String[] {
				".jpg", ".jpeg", ".gif", ".png", ".bmp", ".wbmp", ".psd", ".tif", ".yuv", ".eps", ".svg"
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i < ext.length; i++) {
				extensions.add(ext[i]);
			}
		}
		return extensions;
	}

	/**
	 * The loop adds ext[0] once per element; with a single entry that is just ".torrent".
	 */
	public static ArrayList<String> getTorrentExtensions() {
		String[] ext;

		ext = new String[] {
				".torrent",
		};

		ArrayList<String> extensions = new ArrayList<String>();
		if (extensions.size() == 0) {
			for (int i = 0; i <= ext.length - 1; i++) {
				extensions.add(ext[0]);
			}
		}
		return extensions;
	}

	/**
	 * The video sites the app names (seeded bookmarks, search list), matched as substrings of a
	 * copied link; the search engines are left out.
	 */
	public static ArrayList<String> getSupportedSites() {
		String[] sites = new String[] {
				"facebook.com", "instagram.com", "dailymotion.com", "vimeo.com", "metacafe.com", "liveleak.com",
				"funnyordie.com", "vuclip.com", "pandora.tv", "fc2.com", "soundcloud.com", "nicovideo.jp"
		};
		// Copying into an ArrayList makes the result resizable, unlike the fixed-size
		// Arrays.asList view.
		return new ArrayList<String>(java.util.Arrays.asList(sites));
	}


	/**
	 * scanFile works asynchronously, so this returns before the files are indexed. Paths and MIME
	 * types pair up by index, and the completion callback does nothing.
	 */
	public static void scanMediaFiles(Context context, String[] path, String[] mimeType) {
		MediaScannerConnection.scanFile(context, path, mimeType,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public final void onScanCompleted(final String path, final Uri uri) {

					}
				}
		);
	}

	public static String formatFileSize(long fileSize, boolean iec) {
		String bytes;
		if (fileSize < 1000){
			bytes = fileSize + " B";
		}

		else {
			// Decimal units: unit is the floor of log base 1000 of the size and picks k, M, G, T,
			// P or E. 1,500,000 gives unit 2, so the output is "1.5 MB". String.format uses the
			// default locale, so the decimal mark can be a comma.
			int unit = (int)(Math.log(fileSize) / Math.log(1000));
			String prefix = "" + ("kMGTPE").charAt(unit - 1);
			double fSize = fileSize / Math.pow(1000, unit);
			bytes = String.format("%.1f %sB", fSize, prefix);
		}
		// Unknown (-1) and empty sizes are shown as "-"
		return fileSize == -1 || fileSize == 0 ? "-" : bytes;
	}

	/**
	 * Replaces each of twelve characters with an underscore, so "a:b?.mp4" becomes "a_b_.mp4";
	 * dots and all other characters are kept.
	 */
	public static String sanitizeFileName(String fileName){
		return fileName.replace('?', '_').
				replace(':', '_').
				replace('/', '_').
				replace('*', '_').
				replace('|', '_').
				replace('<', '_').
				replace('>', '_').
				replace('"', '_').
				replace('[', '_').
				replace(']', '_').
				replace('+', '_').
				replace('\'', '_');
	}

	/**
	 * FilenameUtils takes the text after the last separator and drops the extension, so
	 * ".../clip.mp4" gives "clip". getFileExtension returns "mp4" without the dot, and a query
	 * string after it stays attached.
	 */
	public static String getFileBaseName(String fileUrl) {
		return FilenameUtils.getBaseName(fileUrl);
	}

	public static String getFileExtension(String fileUrl) {
		return FilenameUtils.getExtension(fileUrl);
	}

	/**
	 * Removes the internal cache directory and its contents and swallows any exception.
	 * deleteRecursive gives up at the first entry it cannot delete.
	 */
	public static void clearCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteRecursive(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Depth-first: children go before their directory, since a non-empty directory cannot be
	 * deleted. Null input returns false.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			for (String child : fileOrDirectory.list()) {
				boolean success = deleteRecursive(new File(fileOrDirectory, child));
				if (!success) {
					return false;
				}
			}
		}
		// The directory is now empty so delete it
		return fileOrDirectory != null && fileOrDirectory.delete();
	}

	/**
	 * Encodes as UTF-8 and replaces any existing file content. A ByteArrayInputStream reports its
	 * full remaining length from available(), so one read fills the buffer. IOExceptions are
	 * ignored.
	 */
	public static void writeStringToFile(File file, String string) {
		try {
			final InputStream inputStream = new ByteArrayInputStream(string.getBytes("UTF-8"));
			final OutputStream outputStream = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				outputStream.write(buffer);
				inputStream.close();
			} finally {
				outputStream.close();
			}
		} catch (IOException ignored) {}
	}


	/**
	 * Returns null when the file is missing. Otherwise every line, including the last, ends with
	 * '\n', so "a\r\nb" on disk reads back as "a\nb\n".
	 */
	public static String readFileToString(File file) throws IOException {
		String fileContent = null;
		if (file.exists()) {
			StringBuilder text = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			br.close();
			fileContent = text.toString();
		}
		return fileContent;
	}

 	public static boolean isValidUrl(String url) {
		URL u;
		try {
			u = new URL(url);
		} catch (MalformedURLException e) {
			return false;
		}
		
		try {
			u.toURI();
		} catch (URISyntaxException e) {
			return false;
		}
		
		return true;
	}


	/**
	 * Deletes whatever a content URI string names, such as one returned by getMediaContentUri;
	 * null is ignored.
	 */
	public static void deleteFromMediaStore(final Context context, final String uri) {
		if (uri != null) {
			Uri contentUri = Uri.parse(uri);
			context.getContentResolver().delete(contentUri, null, null);
		}
	}

	/**
	 * Finds the MediaStore row whose data column matches the absolute path. It returns the table
	 * URI plus "/" and the row id, so id 42 in the video table gives that URI ending in "/42".
	 */
	public static String getMediaContentUri(File file, ContentResolver contentResolver) {
		String absoluteFilePath = file.getAbsolutePath();
		String returnId = null;

		String idField = "_id";
		String[] columnProjection = {idField};
		String columnLikeMatch = MediaStore.Files.FileColumns.DATA;
		Uri uriMedia = null;

		// Only these extensions choose a media table. Finding no row, or any exception, leaves the
		// result null.
		String fileExt = FilenameUtils.getExtension(absoluteFilePath).toLowerCase(Locale.ENGLISH);
		if (fileExt.equals("mp4") || fileExt.equals("3gp") || fileExt.equals("webm")) {
			uriMedia = MediaStore.Video.Media.getContentUri("external");
			columnProjection[0] = MediaStore.Video.Media._ID;
			columnLikeMatch = MediaStore.Video.Media.DATA;
		}
		else if (fileExt.equals("mp3") || fileExt.equals("ogg") || fileExt.equals("aac") || fileExt.equals("m4a")) {
			uriMedia = MediaStore.Audio.Media.getContentUri("external");
			columnProjection[0] = MediaStore.Audio.Media._ID;
			columnLikeMatch = MediaStore.Audio.Media.DATA;
		} else if (fileExt.equals("flv")) {
			return null;
		}

		try {
			// The path is bound as the LIKE argument rather than spliced into the SQL text, and no
			// wildcards are added around it.
			Cursor cursor = contentResolver.query(uriMedia, columnProjection, columnLikeMatch + " LIKE ?", new String[]{absoluteFilePath}, null );
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(columnProjection[0]);
				long idFile = cursor.getLong(columnIndex);

				returnId = uriMedia + "/" + idFile;
			}

			cursor.close();
		} catch (Exception ignored) {}

		return returnId;
	}


	/**
	 * Each RGB channel is multiplied by color's matching channel divided by 255; the add value 1
	 * affects only blue, and alpha is unchanged. Color 0xFF0000 keeps red, zeroes green and leaves
	 * blue at 1.
	 */
	public static Bitmap applyColorFilter(Bitmap sourceBitmap, int color)
	{
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		ColorFilter filter = new LightingColorFilter(color, 1);
		p.setColorFilter(filter);

		Canvas canvasResult = new Canvas(resultBitmap);
		canvasResult.drawBitmap(sourceBitmap, 0, 0, p);

		return resultBitmap;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is drawn
	 * at its intrinsic size, so one reporting -1 makes createBitmap throw.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		} else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			int left = 0;
			int top = 0;
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(left, top, left + width, top + height);
			drawable.draw(canvas);
		}
		return bitmap;
	}
}
