/*
 * Runs the my-videos screen against the stub server with rows seeded straight into the local
 * upload-queue, failed-upload and drafts tables and into the server's store. The fixture opens
 * each screen and waits for it, and the tests then read rows through the list's adapter or its
 * visible children. The list's position 0 is a header, so a row's list position is one more than
 * its index. After each test, the runner waits for pending requests and drops every server video
 * whose title starts with "mk ", which covers every video seeded here.
 */
package com.weldarix.vshop.videoedit;

import static com.weldarix.vshop.videoedit.MakeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.DraftsDaoHelper;
import com.weldarix.vshop.dao.drafts;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailed;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.model.VideoModel;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

/** Issue 11, job 6: my videos lists the queue, failed uploads, drafts and the server's videos; opens and deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    /**
     * Statuses the server videos cycle through; a video's status is found here and its index picks
     * the label in LABEL.
     */
    private static final String[] STATUS = {"verifying", "formatting", "refused", "normal"};
    /**
     * Has no label for "normal" (index 3), so only the first three statuses are looked up.
     */
    private static final String[] LABEL = {"审核中", "转码中", "审核未通过"};

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
        dropVideos();
    }

    @Test
    public void listsLocalRowsThenServerVideosByStatusPagesOpensAndDeletes() throws Exception {
        Store.User me = begin();
        String file = video("m1.mp4", 20000, true);
        uploadqueueDaoHelper.getInstance().addData(new uploadqueue(null, "[]", "[]", me.hashid, file, file, "mk 队列", "", "0", true));
        uploadqueuefailedDaoHelper.getInstance().addData(new uploadqueuefailed(null, "[]", "[]", me.hashid, file, file, "mk 失败", "", "0", false));
        DraftsDaoHelper.getInstance().addData(new drafts(null, "[]", "[]", me.hashid, file, file, "mk 草稿", "[]"));
        synchronized (store()) {
            for (int i = 0; i < 12; i++) {
                store().addVideo(me.hashid, "mk 视频" + i, STATUS[i % 4]);
            }
        }
        List<Store.Video> mine = videosOf(me);

        MyVideoActivity my = myVideos();
        // Three local rows plus a first page of ten server videos; the header is subtracted.
        assertEquals(3 + 10, list(my).getAdapter().getCount() - 1);
        assertEquals("上传中...", text(row(my, 0), R.id.stata_common));
        assertEquals(View.VISIBLE, row(my, 1).findViewById(R.id.upload_state).getVisibility());
        assertEquals("草稿箱", text(row(my, 2), R.id.stata_common));
        // Adapter positions 4 to 7 are the first four server videos, right after the header and
        // the three local rows. A status of "verifying" gives index 0 in STATUS and so the label
        // 审核中.
        for (int i = 0; i < 4; i++) {
            View shown = list(my).getAdapter().getView(4 + i, null, list(my));
            String status = mine.get(i).status;
            assertEquals(mine.get(i).title, text(shown, R.id.title));
            assertEquals(status.equals("normal") ? View.VISIBLE : View.GONE, shown.findViewById(R.id.play).getVisibility());
            if (!status.equals("normal")) {
                assertEquals(LABEL[Arrays.asList(STATUS).indexOf(status)], text(shown, R.id.stata_common));
            }
        }
        ((PullToRefreshListView) my.findViewById(R.id.list)).pullToRefresh(false);
        // Once a second page has arrived, every one of the user's videos is listed, up to 20. For
        // the 12 seeded here that is 3 + 12 = 15 rows.
        ServerRule.await(() -> list(my).getAdapter().getCount() - 1 == 3 + Math.min(20, mine.size()));

        list(my).performItemClick(null, 4, 0);
        Intent opened = shadowOf(my).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(mine.get(0).hashid, opened.getStringExtra("hashid"));
        // Position 2 is the failed upload, and clicking it starts no screen.
        list(my).performItemClick(null, 2, 0);
        assertNull(shadowOf(my).getNextStartedActivity());

        list(my).performItemClick(null, 3, 0);
        assertEquals(VideoEditActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        // Row index 1 is the failed upload. Once it is gone, the draft moves up into row 1, as the
        // next assertion checks.
        delete(my, 1);
        assertEquals(0, uploadqueuefailedDaoHelper.getInstance().getTotalCount());
        assertEquals(1, DraftsDaoHelper.getInstance().getTotalCount());
        assertEquals("草稿箱", text(row(my, 1), R.id.stata_common));
        delete(my, 1);
        assertEquals(0, DraftsDaoHelper.getInstance().getTotalCount());
        // With both local rows deleted, row 1 is now the first server video, mine[0]. The wait
        // expects mine[1] to take its place at list position 2, just after the header and the
        // queue row.
        delete(my, 1);
        ServerRule.await(() -> list(my).getCount() > 2 && mine.get(1).title.equals(((VideoModel) list(my).getItemAtPosition(2)).getTitle()));
        idle(100);
        assertEquals(mine.get(1).title, text(row(my, 1), R.id.title));
        assertEquals(mine.size() - 1, videosOf(me).size());
        assertEquals("删除成功", toast());
    }

    /** The drafts and failed-uploads helpers look rows up by their own table's columns. */
    @Test
    public void draftAndFailedUploadLookupsFindTheirRows() throws Exception {
        fresh();
        drafts draft = new drafts(null, "[]", "[]", "u1", "l1.mp4", "l1.jpg", "mk 草稿", "[]");
        DraftsDaoHelper.getInstance().addData(draft);
        uploadqueuefailedDaoHelper failed = uploadqueuefailedDaoHelper.getInstance();
        failed.addData(new uploadqueuefailed(null, "[]", "[]", "u1", "l1.mp4", "l1.jpg", "mk 失败", "", "0", true));
        assertTrue(DraftsDaoHelper.getInstance().hasKey(String.valueOf(draft.getId())));
        // The failed-uploads helper finds its row by local file path and by user hashid.
        assertTrue(failed.hasKey("l1.mp4"));
        assertEquals(1, failed.getDataByKey("u1").size());
        assertEquals(1, failed.getUploaddraft().size());
    }

    @Test
    public void deletingAWaitingUploadDropsItFromTheQueue() throws Exception {
        Store.User me = begin();
        String file = video("m2.mp4", 20000, true);
        uploadqueueDaoHelper.getInstance().addData(new uploadqueue(null, "[]", "[]", me.hashid, file, file, "mk 等待", "", "0", false));
        MyVideoActivity my = myVideos();
        // A queue row whose last flag is false reads 等待上传, where the first test's row with the
        // flag true reads 上传中....
        assertEquals("等待上传", text(row(my, 0), R.id.stata_common));
        delete(my, 0);
        assertEquals(0, queue().size());
    }
}
