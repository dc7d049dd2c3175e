/*
 * Drives AddActivity under Robolectric. One helper builds the activity through resume with a given
 * intent, and another fills the URL and name fields and clicks OK. One test checks that OK starts
 * AppService with the URL and the edited name and then finishes. The other checks that bad input
 * only shows a toast and starts nothing.
 */
package com.fast.video.downloader.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fast.video.downloader.manager.helper.MyIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** AddActivity: a download added by hand, or with the URL and name another screen passes. */
@RunWith(RobolectricTestRunner.class)
public class AddActivityTest {

    private static AddActivity open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // App's own starts
        // setup runs create, start and resume, so the fields already hold what the intent passed.
        return Robolectric.buildActivity(AddActivity.class, intent).setup().get();
    }

    private static void type(AddActivity activity, String url, String name) {
        ((EditText) activity.findViewById(R.id.add_url)).setText(url);
        ((EditText) activity.findViewById(R.id.add_name)).setText(name);
        // One click per call, and each call can replace the previous toast, so the caller reads
        // the toast straight after.
        activity.findViewById(R.id.add_ok).performClick();
    }

    @Test
    public void okStartsAppServiceWithTheUrlAndName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddActivity.class)
                .putExtra(MyIntents.url, "http://127.0.0.1:8080/v/clip.mp4").putExtra(MyIntents.name, "clip.mp4");
        AddActivity activity = open(intent);
        // The URL extra fills the field; the name is overwritten below, so the assertions show
        // that the field's text is sent, not the extra.
        assertEquals("http://127.0.0.1:8080/v/clip.mp4",
                ((EditText) activity.findViewById(R.id.add_url)).getText().toString());
        ((EditText) activity.findViewById(R.id.add_name)).setText("my clip");

        activity.findViewById(R.id.add_ok).performClick();

        // This is the service that OK started, since open cleared the ones started before.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        assertEquals(MyIntents.serviceAction, service.getAction());
        assertEquals("http://127.0.0.1:8080/v/clip.mp4", service.getStringExtra(MyIntents.url));
        assertEquals("my clip", service.getStringExtra(MyIntents.name));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesAnInvalidUrlOrAnEmptyName() {
        // the drawer's "add" opens it with no extras
        AddActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), AddActivity.class));
        assertEquals("", ((EditText) activity.findViewById(R.id.add_url)).getText().toString());

        type(activity, "not a url", "clip");
        assertEquals(activity.getString(R.string.add_invalid_url), ShadowToast.getTextOfLatestToast());
        // A name of a single space counts as empty.
        type(activity, "http://127.0.0.1:8080/v/clip.mp4", " ");
        assertEquals(activity.getString(R.string.add_empty_name), ShadowToast.getTextOfLatestToast());

        // Neither attempt started a service or closed the screen.
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(activity.isFinishing());
    }
}
