package com.weldarix.vshop.videoedit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.service.UploadService;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.video.edit.ChoiceProductActivity;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.widget.SeekBar.BookmarkSeekbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.Store;

/** Shared steps of the making-videos tests: a fresh app, local videos, the editor, the picker, my videos. */
final class MakeFixture {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private MakeFixture() {
    }

    /** Robolectric keeps static state between tests: start as a fresh app (new bus, empty local tables). */
    static void fresh() throws Exception {
        OPEN.clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DraftsDaoHelper.getInstance().deleteAll();
        uploadqueueDaoHelper.getInstance().deleteAll();
        uploadqueuefailedDaoHelper.getInstance().deleteAll();
    }

    static Store.User begin() throws Exception {
        fresh();
        return store().user(ServerRule.login().getDetial().getHashid());
    }

    static Store store() {
        return ServerRule.SERVER.store();
    }

    static List<Store.Video> videosOf(Store.User u) {
        List<Store.Video> out = new ArrayList<>();
        synchronized (store()) {
            store().videos.stream().filter(v -> v.owner.equals(u.hashid)).forEach(out::add);
        }
        return out;
    }

    static void dropVideos() {
        synchronized (store()) {
            store().videos.removeIf(v -> v.title.startsWith("mk "));
        }
    }

    /** A local file the device's player and metadata reader know as a video of that length (mp4: with an mp4 header). */
    static String video(String name, int ms, boolean mp4) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(mp4 ? new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'} : "not a video".getBytes());
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        return f.getPath();
    }

    /** Opens a screen as the app starts it, first closing the screens that have finished, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        for (ActivityController<?> c : OPEN) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        OPEN.add(Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup());
        return screen.cast(OPEN.get(OPEN.size() - 1).get());
    }

    /** The editor, once its surface is up and the player prepared. */
    static VideoEditActivity editor(Intent intent) {
        VideoEditActivity editor = open(VideoEditActivity.class, intent);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) editor.findViewById(R.id.surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        idle(400);
        return editor;
    }

    static BookmarkSeekbar timeline(Activity editor) {
        return (BookmarkSeekbar) editor.findViewById(R.id.timeline);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays for the given time, then pauses. */
    static void play(Activity editor, int ms) {
        editor.findViewById(R.id.play).performClick();
        idle(ms);
        editor.findViewById(R.id.pause).performClick();
        idle(100);
    }

    /** A button of the hint popup over the timeline's thumb (wid_hint_sub, wid_hint_pro). */
    static TextView hint(Activity editor, int id) throws Exception {
        Field popup = timeline(editor).getHintDelegate().getClass().getSuperclass().getDeclaredField("mPopupView");
        popup.setAccessible(true);
        return (TextView) ((View) popup.get(timeline(editor).getHintDelegate())).findViewById(id);
    }

    /** Types the title into the title bar's field and confirms it from the keyboard. */
    static void title(Activity editor, String title) {
        EditText field = (EditText) editor.findViewById(R.id.title_search_et);
        field.setText(title);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** 下一步 and the menu item at that position (0 存为草稿, 1 直接发布). */
    static void menu(Activity editor, int item) {
        BookmarkSeekbar timeline = timeline(editor);
        // by now the screen has drawn the marks, which fills their rects (Robolectric does not draw)
        timeline.draw(new Canvas(Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.title_right_menu).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(item).performClick();
        idle(100);
    }

    /** The product picker the editor started, after a search. */
    static ChoiceProductActivity picker(Activity editor, String keyword) {
        ChoiceProductActivity picker = open(ChoiceProductActivity.class, shadowOf(editor).getNextStartedActivity());
        search(picker, keyword);
        return picker;
    }

    static void search(ChoiceProductActivity picker, String keyword) {
        EditText field = (EditText) picker.findViewById(R.id.title_search_product);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static ListView rows(ChoiceProductActivity picker) {
        return ((PullToRefreshListView) picker.findViewById(R.id.list)).getRefreshableView();
    }

    /** A 2 s subtitle "字幕" and the first product found for 面膜, 1 s apart; returns the product's hashid. */
    static String marks(Activity editor, boolean productFirst) throws Exception {
        String product = null;
        for (int i = 0; i < 2; i++) {
            play(editor, 1000);
            if ((i == 0) == productFirst) {
                hint(editor, R.id.wid_hint_pro).performClick();
                ChoiceProductActivity picker = picker(editor, "面膜");
                rows(picker).performItemClick(null, 1, 0);
                product = ((ProductModel) rows(picker).getItemAtPosition(1)).getHashid();
            } else {
                hint(editor, R.id.wid_hint_sub).performClick();
                ((EditText) editor.findViewById(R.id.editText)).setText("字幕");
                editor.findViewById(R.id.ok).performClick();
                play(editor, 2000);
                hint(editor, R.id.wid_hint_sub).performClick();
            }
        }
        return product;
    }

    /** My videos, once its first page is shown. */
    static MyVideoActivity myVideos() {
        MyVideoActivity my = open(MyVideoActivity.class, new Intent());
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(100);
        return my;
    }

    static ListView list(MyVideoActivity my) {
        return ((PullToRefreshListView) my.findViewById(R.id.list)).getRefreshableView();
    }

    /** Row i of my videos as the list shows it (below the list's header). */
    static View row(MyVideoActivity my, int i) {
        return list(my).getChildAt(i + 1 - list(my).getFirstVisiblePosition());
    }

    /** The row's delete, confirmed. */
    static void delete(MyVideoActivity my, int i) {
        row(my, i).findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认是否删除该视频", text(confirm.findViewById(R.id.tv_dialog_cart_tilte)));
        confirm.findViewById(R.id.dialog_button_left).performClick();
        ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(100);
    }

    /** Runs the upload service with the intent the app last started it with, as the system would. */
    static void upload() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
    }

    static List<uploadqueue> queue() {
        return uploadqueueDaoHelper.getInstance().getAllData();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The latest toast's text, plain or with an icon (MisiHelper.toast_custom). */
    static String toast() {
        View v = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return v != null ? text(v, R.id.core_toast_text) : ShadowToast.getTextOfLatestToast();
    }
}
