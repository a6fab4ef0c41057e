package com.weldarix.vshop.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.video.videodetails.FragmentVideoPlay;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** Opens the video screens as the app does and plays the device's player to a position. */
final class VideoFixture {
    private VideoFixture() {
    }

    static Store store() {
        return ServerRule.SERVER.store();
    }

    static List<Store.Video> publicVideos() {
        return store().videos.stream().filter(v -> "normal".equals(v.status)).collect(Collectors.toList());
    }

    /** Opens the detail screen of a video and waits until its detail has been shown. */
    static VideoDetailActivity openDetail(String hashid) {
        ServerRule.awaitToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("hashid", hashid);
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        String title = store().video(hashid).title;
        ServerRule.await(() -> title.equals(title(detail)));
        return detail;
    }

    /** The title on the screen's title bar (the related videos' rows carry the same id). */
    static String title(VideoDetailActivity detail) {
        return text((View) detail.findViewById(R.id.share).getParent(), R.id.title);
    }

    static FragmentVideoPlay player(VideoDetailActivity detail) {
        return (FragmentVideoPlay) detail.getSupportFragmentManager().findFragmentById(R.id.video_fragment);
    }

    /** The device's player (Robolectric's VideoView shadow) reaches the position; the player's next tick reads it. */
    static void playAt(VideoDetailActivity detail, int ms) {
        android.widget.VideoView view = player(detail).getvideoview();
        shadowOf(view).setDuration(store().video(detail.getIntent().getStringExtra("hashid")).duration * 1000);
        view.seekTo(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    static ListView products(VideoDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.product_list);
    }

    /** A product row as the list draws it. */
    static View productRow(VideoDetailActivity detail, int i) {
        ListView list = products(detail);
        return list.getAdapter().getView(i, null, list);
    }

    static boolean marked(VideoDetailActivity detail, int i) {
        return productRow(detail, i).findViewById(R.id.left).getVisibility() == View.VISIBLE;
    }

    /** The class name of a started screen, or null when none started. */
    static String screen(Intent started) {
        return started == null ? null : started.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, plain or with an icon (MisiHelper.toast_custom). */
    static String toast() {
        View custom = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        boolean withIcon = custom != null && custom.findViewById(R.id.core_toast_text) != null;
        return withIcon ? text(custom, R.id.core_toast_text) : ShadowToast.getTextOfLatestToast();
    }
}
