/*
 * Holds the fixed list of search URL prefixes. Most end in a query parameter; the entries that end
 * in "/" instead take the query as the last path segment.
 */
package com.fast.video.downloader.manager.helper.constants;

// Search URL prefixes; the search query is appended to each.
public class Constants {
    /**
     * Thirteen entries, kept in the order written; the first one also sets input and output
     * encoding to UTF-8 through its own parameters.
     */
    public static final String[] searchUrls = new String[] {
            "https://www.google.com/search?client=fvdm&ie=UTF-8&oe=UTF-8&q=",
            "http://www.bing.com/videos/search?q=",
            "http://search.yahoo.com/search/video?p=",
            "http://www.dailymotion.com/relevance/search/",
            "http://vimeo.com/m/search?q=",
            "http://v.sogou.com/v?query=",
            "http://video.baidu.com/v?word=",
            "http://www.metacafe.com/videos_about/",
            "http://m.pandora.tv/?c=search&ref=mgnb&lot=search4&query=",
            "http://video.fc2.com/movie_search.php?keyword=",
            "http://m.soundcloud.com/tracks/search?q=",
            "http://nicovideo.jp/search/",
            "https://www.yandex.com/video/search?text="
    };
}
