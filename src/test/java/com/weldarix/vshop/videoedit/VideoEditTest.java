/*
 * Robolectric tests that drive VideoEditActivity through the MakeFixture helpers. They cover
 * entering a title, adding subtitle and product marks on the timeline as playback advances, and
 * choosing products in ChoiceProductActivity from the stub server's goods. They also cover
 * rebuilding the player when its surface is recreated, and saving drafts through DraftsDaoHelper
 * and reopening them from MyVideoActivity. The private fields mp and bookmarkPaint are read by
 * reflection, so renaming either breaks these tests. After each test the class waits for the
 * server's outstanding requests.
 */
package com.weldarix.vshop.videoedit;

import static com.weldarix.vshop.videoedit.MakeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.drafts;
import com.weldarix.vshop.model.Bookmark;
import com.weldarix.vshop.model.ProductModel;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.video.edit.ChoiceProductActivity;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.widget.SeekBar.BookmarkSeekbar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Issue 11, jobs 3 and 4: the editor's title, subtitles and products; saving and reopening drafts. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    /**
     * PullToRefreshListView adds a header row at position 0, so picker rows are read from 1; the
     * editor's own product list is read from 0.
     */
    private static String hashid(ListView list, int position) {
        return ((ProductModel) list.getItemAtPosition(position)).getHashid();
    }

    @Test
    public void editsTitleSubtitlesAndProducts() throws Exception {
        begin();
        VideoEditActivity editor = editor(new Intent().putExtra("output", video("e1.mp4", 30000, true)));
        TextView sure = (TextView) editor.findViewById(R.id.title_right_menu);
        // Focusing the title field switches the right menu to 确定 (confirm); it turns to 下一步 (next)
        // once a title is accepted.
        editor.findViewById(R.id.title_search_et).requestFocus();
        assertEquals("确定", text(sure));
        sure.performClick();
        assertEquals("标题不能为空", toast());
        ((EditText) editor.findViewById(R.id.title_search_et)).setText("mk 我的妆容");
        sure.performClick();
        assertEquals("mk 我的妆容", text(editor.findViewById(R.id.title_text)));
        assertEquals("下一步", text(sure));

        play(editor, 2000);
        hint(editor, R.id.wid_hint_sub).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editsub).getVisibility());
        ((EditText) editor.findViewById(R.id.editText)).setText("大家好");
        editor.findViewById(R.id.ok).performClick();
        play(editor, 2000);
        // While a subtitle is open the hint reads 结束字幕 (end subtitle); tapping it closes the
        // subtitle and the hint returns to 添加字幕 (add subtitle).
        assertEquals("结束字幕", text(hint(editor, R.id.wid_hint_sub)));
        hint(editor, R.id.wid_hint_sub).performClick();
        play(editor, 1000);
        assertEquals("添加字幕", text(hint(editor, R.id.wid_hint_sub)));
        assertEquals(View.GONE, editor.findViewById(R.id.editsub).getVisibility());
        // marks is read again after later picks and deletes, so getBookmarks must return the
        // timeline's live list, not a copy.
        List<Bookmark> marks = timeline(editor).getBookmarks();
        assertEquals("大家好", marks.get(0).getContent());
        // The mark sits where the hint was tapped, after the first 2000 ms of play, within 200 ms.
        assertEquals(2000, marks.get(0).getTime_milsec(), 200);

        hint(editor, R.id.wid_hint_pro).performClick();
        ChoiceProductActivity picker = picker(editor, "补水");
        // getCount() includes the header row, hence the minus one. The counts are 3 matches for
        // 补水, 10 on the first page of an empty search, and every good after one pull up.
        assertEquals(3, rows(picker).getCount() - 1);
        search(picker, "无此商品");
        search(picker, "");
        assertEquals(10, rows(picker).getCount() - 1);
        ServerRule.pullUp((PullToRefreshListView) picker.findViewById(R.id.list));
        assertEquals(store().goods.size(), rows(picker).getCount() - 1);
        // Position 12 is adapter row 11 after the header, hence goods.get(11).
        rows(picker).performItemClick(null, 12, 0);
        ListView list = (ListView) editor.findViewById(R.id.list);
        assertEquals(store().goods.get(11).hashid, hashid(list, 0));
        assertEquals(store().goods.get(11).hashid, marks.get(1).getContent());
        assertEquals(0, marks.get(1).mark_state);
        Field paint = BookmarkSeekbar.class.getDeclaredField("bookmarkPaint");
        paint.setAccessible(true);
        int productMark = ((Paint) paint.get(timeline(editor))).getColor();
        assertEquals(0xFF, Color.alpha(productMark));
        // The product mark is drawn fully opaque and in a colour other than c11.
        assertNotEquals(editor.getResources().getColor(R.color.c11), productMark);

        play(editor, 500);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit_pro).getVisibility());
        row.findViewById(R.id.edit_pro).performClick();
        ChoiceProductActivity other = picker(editor, "面膜");
        // Picking again replaces the product in both the list and its mark instead of adding a
        // second one.
        rows(other).performItemClick(null, 1, 0);
        assertEquals(1, list.getCount());
        assertEquals(hashid(rows(other), 1), hashid(list, 0));
        assertEquals(hashid(rows(other), 1), marks.get(1).getContent());
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_pro).performClick();
        assertEquals(0, list.getCount());
        // Deleting the product removes its mark, and the subtitle mark stays.
        assertEquals(1, marks.size());
    }

    @Test
    public void aSurfaceCreatedAgainReleasesTheOldPlayer() throws Exception {
        fresh();
        VideoEditActivity editor = editor(new Intent().putExtra("output", video("e2.mp4", 20000, true)));
        Field mp = VideoEditActivity.class.getDeclaredField("mp");
        mp.setAccessible(true);
        MediaPlayer old = (MediaPlayer) mp.get(editor);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) editor.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // Iterates over a copy, since the callbacks may change the holder's list while they run.
        // Destroying and recreating the surface makes the editor build a new player.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) {
            cb.surfaceDestroyed(holder);
            cb.surfaceCreated(holder);
        }
        idle(400);
        assertNotSame(old, mp.get(editor));
        // END is the state a MediaPlayer enters on release(), so the old player was released, not
        // just replaced.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
    }

    @Test
    public void draftIsSavedReopenedFromMyVideosAndLeavesWhenPublished() throws Exception {
        begin();
        String path = video("d1.mp4", 20000, true);
        VideoEditActivity editor = editor(new Intent().putExtra("output", path).putExtra("thumb", path));
        title(editor, "mk 草稿一");
        String product = marks(editor, false);
        menu(editor, 0);
        assertEquals("已成功加入草稿箱", toast());

        MyVideoActivity my = myVideos();
        assertEquals("草稿箱", text(row(my, 0), R.id.stata_common));
        assertEquals("mk 草稿一", text(row(my, 0), R.id.title));
        list(my).performItemClick(row(my, 0), 1, 0);
        editor = editor(shadowOf(my).getNextStartedActivity());
        // The reopened draft's title comes back as the field's hint, not its text.
        assertEquals("mk 草稿一", ((EditText) editor.findViewById(R.id.title_search_et)).getHint().toString());
        List<Bookmark> marks = timeline(editor).getBookmarks();
        assertEquals(2, marks.size());
        assertEquals("字幕", marks.get(0).getContent());
        // Marks return in order, subtitle then product, and the product also refills the editor's
        // list.
        assertEquals(product, marks.get(1).getContent());
        assertEquals(product, hashid((ListView) editor.findViewById(R.id.list), 0));

        title(editor, "mk 草稿二");
        menu(editor, 0);
        // Saving the reopened draft updates it (已成功修改草稿箱) instead of adding a second row.
        assertEquals("已成功修改草稿箱", toast());
        List<drafts> all = DraftsDaoHelper.getInstance().getAllData();
        assertEquals(1, all.size());
        assertEquals("mk 草稿二", all.get(0).getTitle());
        menu(editor, 1);
        // Publishing a reopened draft deletes it and puts the new title on the queue.
        assertEquals(0, DraftsDaoHelper.getInstance().getTotalCount());
        assertEquals("mk 草稿二", queue().get(0).getTitle());
    }

    @Test
    public void aNewDraftKeepsItsOwnRowWhenSavedAgain() throws Exception {
        String me = begin().hashid;
        for (String t : new String[]{"mk 旧一", "mk 旧二"}) {
            DraftsDaoHelper.getInstance().addData(new drafts(null, "[]", "[]", me, "x", "x", t, "[]"));
        }
        // Deleting the first old draft leaves one row the editor must not touch. Saving its own
        // draft twice must update only the row its first save made, so two rows remain.
        DraftsDaoHelper.getInstance().deleteData(((drafts) DraftsDaoHelper.getInstance().getAllData().get(0)).getId());
        VideoEditActivity editor = editor(new Intent().putExtra("output", video("d2.mp4", 20000, true)));
        title(editor, "mk 新一");
        menu(editor, 0);
        title(editor, "mk 新二");
        menu(editor, 0);
        List<drafts> all = DraftsDaoHelper.getInstance().getAllData();
        assertEquals(2, all.size());
        assertEquals("mk 旧二", all.get(0).getTitle());
        assertEquals("mk 新二", all.get(1).getTitle());
    }
}
