/*
 * Checks that parseVideos keeps only the video addresses of a page and resolves relative ones
 * against FVDMWebView.pageUrl. It also checks that each result carries the file name and the page
 * title. A repeated video link, an ordinary page link, a sound file and an image all give no
 * result.
 */
package com.fast.video.downloader.manager.webview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** parseVideos: the videos of a page, resolved against the page that the find-videos button fetched. */
@RunWith(RobolectricTestRunner.class)
public class FindersParseTest {

    @Test
    public void parseVideosFindsVideosAndLeavesOtherLinks() {
        // parseVideos takes only the HTML, so the base address for relative links comes from this
        // static field and must be set before the call.
        FVDMWebView.pageUrl = "http://127.0.0.1:8080/dir/page.html";
        String html = "<html><head><title>Clips</title></head><body>"
                + "<video src='clip.mp4'></video>"
                + "<video controls><source src='/media/talk.webm'></video>"
                + "<a href='http://127.0.0.1:8080/files/movie.avi'>movie</a>"
                + "<a href='clip.mp4'>same clip</a>"
                + "<a href='other.html'>a page</a><a href='song.mp3'>a song</a>"
                + "<img src='cover.jpg'></body></html>";

        List<String> found = new ArrayList<>();
        for (FVDMWebView.Item item : FVDMWebView.parseVideos(html)) {
            found.add(item.url + " " + item.name + " " + item.title);
        }

        // 'clip.mp4' against /dir/page.html gives /dir/clip.mp4, while '/media/talk.webm' starts
        // at the host root. The name is the file name without its extension, and every item takes
        // the page's title, Clips.
        assertEquals(List.of(
                "http://127.0.0.1:8080/dir/clip.mp4 clip Clips",
                "http://127.0.0.1:8080/media/talk.webm talk Clips",
                "http://127.0.0.1:8080/files/movie.avi movie Clips"), found);
    }
}
