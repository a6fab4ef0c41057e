/*
 * Drives the recording screen, both recording in parts and importing a local file, and checks that
 * it hands over to the video editor only once 15 s are reached. Recording and importing finish on
 * other threads, so the tests poll with ServerRule.await and read started screens from the
 * recorder's shadow. Each test first resets the app's static state, and the class waits for
 * pending server requests after each test.
 */
package com.weldarix.vshop.videoedit;

import static com.weldarix.vshop.videoedit.MakeFixture.fresh;
import static com.weldarix.vshop.videoedit.MakeFixture.toast;
import static com.weldarix.vshop.videoedit.MakeFixture.video;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.ui.video.videorecorder.ui.MediaRecorderActivity;
import com.yixia.camera.model.MediaObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Issue 11, jobs 1 and 2: record a video in parts, or import one of 15 s or more, into the editor. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    private static String title(Activity a) {
        // The title bar shows the recording clock as hh:mm:ss, for example "00:00:15".
        return MakeFixture.text(a.findViewById(R.id.title_text));
    }

    /** Waits for the screen to open the editor (encoding and the chooser work on other threads). */
    private static Intent editorOpened(ShadowActivity screen) {
        // A one-element array lets the polling lambda store the intent it reads, because a lambda
        // can only capture effectively final locals. Each poll takes the next started screen off
        // the shadow's queue until one appears.
        Intent[] opened = new Intent[1];
        ServerRule.await(() -> (opened[0] = screen.getNextStartedActivity()) != null);
        assertEquals(VideoEditActivity.class.getName(), opened[0].getComponent().getClassName());
        return opened[0];
    }

    @Test
    public void recordsPartsAndEncodesIntoTheEditorOnceFifteenSecondsAreReached() throws Exception {
        fresh();
        ServerRule.awaitToken();
        FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class).setup().get();
        View camera = tabs.findViewById(R.id.fragment_search_title).findViewById(R.id.title_right_menu);
        camera.performClick();
        // Without a login, the camera button starts the login screen instead of the recorder.
        assertEquals(LoginAcitivty.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        ServerRule.login();
        camera.performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MediaRecorderActivity.class.getName(), open.getComponent().getClassName());

        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, open).setup().get();
        View end = recorder.findViewById(R.id.end);
        recorder.findViewById(R.id.rec).performClick();
        assertEquals(View.VISIBLE, end.getVisibility());
        assertFalse(end.isClickable());
        // The clock runs in real time here, so the test waits for the first second before pausing.
        ServerRule.await(() -> title(recorder).equals("00:00:01"));
        recorder.findViewById(R.id.pause).performClick();
        ServerRule.await(() -> true);
        // addCount advances the clock one second at a time, so the test does not have to wait 14
        // real seconds.
        while (!title(recorder).equals("00:00:14")) {
            recorder.addCount();
        }
        assertFalse(end.isClickable());
        // Up to 14 s the end button is dimmed to half alpha and takes no clicks. At 15 s it
        // becomes clickable at full alpha.
        assertEquals(0.5f, end.getAlpha(), 0);
        recorder.addCount();
        assertEquals("00:00:15", title(recorder));
        assertTrue(end.isClickable());
        assertEquals(1f, end.getAlpha(), 0);

        recorder.findViewById(R.id.play).performClick();
        end.performClick();
        Intent editor = editorOpened(shadowOf(recorder));
        assertTrue(new File(editor.getStringExtra("output")).isFile());
        assertTrue(new File(editor.getStringExtra("thumb")).length() > 0);
        // Two parts are expected: the one begun with rec and the one begun with play before
        // ending.
        assertEquals(2, ((MediaObject) editor.getSerializableExtra("extra_media_object")).getMediaParts().size());
    }

    @Test
    public void theClockStopsWhenTheScreenGoesAway() throws Exception {
        fresh();
        ActivityController<MediaRecorderActivity> screen = Robolectric.buildActivity(MediaRecorderActivity.class).setup();
        screen.get().findViewById(R.id.rec).performClick();
        screen.pause();
        // A real 1.5 s pause on the test thread. It would have given the clock a second if the
        // clock had kept running after the screen paused.
        Thread.sleep(1500);
        ServerRule.await(() -> true);
        assertEquals("00:00:00", title(screen.get()));
    }

    @Test
    public void aPickedVideoWithoutDurationIsTurnedAway() throws Exception {
        fresh();
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
        File file = new File(recorder.getFilesDir(), "no-duration.mp4");
        // The file is registered with no duration metadata, so it is refused as too short.
        Files.write(file.toPath(), new byte[64]);
        recorder.findViewById(R.id.local_file).performClick();
        ShadowActivity shadow = shadowOf(recorder);
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ServerRule.await(() -> "视频时长过短".equals(toast()));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void importsALocalVideoOfFifteenSecondsOrMore() throws Exception {
        fresh();
        ServerRule.login();
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(recorder);
        // 14999 ms falls one millisecond short of the 15 s minimum, while 15000 ms is accepted.
        String[] files = {video("short.mp4", 14999, true), video("long.mp4", 15000, true)};
        for (String file : files) {
            recorder.findViewById(R.id.local_file).performClick();
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            assertEquals("video/*", pick.intent.getType());
            assertEquals(295, pick.requestCode);
            // A start for result also counts as an ordinary started screen. Taking it off this
            // queue means the later null check sees only the editor being opened.
            shadow.getNextStartedActivity();
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file))));
            if (file == files[0]) {
                ServerRule.await(() -> "视频时长过短".equals(toast()));
                assertNull(shadow.getNextStartedActivity());
            }
        }
        Intent editor = editorOpened(shadow);
        // The imported file is handed to the editor by its own path as the output.
        assertEquals(files[1], editor.getStringExtra("output"));
        assertTrue(new File(editor.getStringExtra("thumb")).length() > 0);
    }
}
