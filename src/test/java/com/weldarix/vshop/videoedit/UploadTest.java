/*
 * Robolectric tests that publish edited videos through the app's local upload queue and upload
 * service, then check the records the stub server keeps in stubserver.Store. Each upload test
 * calls begin, fills the queue (by publishing from VideoEditActivity or by adding rows directly)
 * and calls upload. It then polls with ServerRule.await until the store and the queue both reach
 * the expected state. Of the helpers, publish drives the editor, uploaded finds the server record
 * that carries marks, and sent checks that record. One test only checks the form body StringUtil
 * builds from a queue row.
 */
package com.weldarix.vshop.videoedit;

import static com.weldarix.vshop.videoedit.MakeFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.uploadqueue;
import com.weldarix.vshop.dao.uploadqueueDaoHelper;
import com.weldarix.vshop.dao.uploadqueuefailed;
import com.weldarix.vshop.dao.uploadqueuefailedDaoHelper;
import com.weldarix.vshop.model.Bookmark;
import com.weldarix.vshop.service.UploadService;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.StringUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** Issue 11, jobs 5 and 7: publishing through the upload queue and the upload service; retrying a failed upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        // Waits for requests still in flight before dropVideos runs, so a late upload from this
        // test cannot reach the store after the cleanup.
        ServerRule.awaitRequests();
        dropVideos();
    }

    /** Opens the editor on the video file, titles and marks it, and publishes it; returns the product's hashid. */
    private static String publish(String path, String title, boolean productFirst) throws Exception {
        VideoEditActivity editor = editor(new Intent().putExtra("output", path).putExtra("thumb", "t.jpg"));
        title(editor, title);
        String product = marks(editor, productFirst);
        // Menu item 1 publishes and item 0 saves a draft, as VideoEditTest's draft tests show.
        menu(editor, 1);
        assertTrue(editor.isFinishing());
        return product;
    }

    /**
     * Returns the first of my videos with this title that has at least one subtitle or product, or
     * null. A record with the title but no marks yet is skipped, so an await on this passes only
     * once the marks have reached the store too.
     */
    private static Store.Video uploaded(Store.User me, String title) {
        for (Store.Video v : videosOf(me)) {
            if (v.title.equals(title) && v.subtitles.size() + v.products.size() > 0) {
                return v;
            }
        }
        return null;
    }

    private static void sent(Store.Video v, String product) {
        // Exactly one record with this title must exist across the whole store, so an upload or
        // retry that created a second record fails here.
        assertEquals(1, store().videos.stream().filter(other -> other.title.equals(v.title)).count());
        assertEquals("verifying", v.status);
        assertEquals(1, v.subtitles.size());
        assertEquals("字幕", v.subtitles.get(0).content);
        assertTrue(v.subtitles.get(0).end_time > v.subtitles.get(0).start_time);
        assertEquals(product, v.products.get(0).hashid);
        assertTrue(v.products.get(0).start_time > 0);
    }

    /** Waits until my videos has reloaded after the last upload and shows it first, as being checked. */
    private static void awaitReloaded(MyVideoActivity my) {
        ServerRule.await(() -> {
            idle(100);
            // Row 0 must exist and read 审核中 (under review); the check is polled because the list
            // reloads asynchronously after the upload lands.
            return row(my, 0) != null && "审核中".equals(text(row(my, 0), R.id.stata_common));
        });
    }

    @Test
    public void publishedVideosUploadInQueueOrderWithProgressAndMarks() throws Exception {
        Store.User me = begin();
        String product = publish(video("p1.mp4", 20000, true), "mk 发布一", false);
        // The first publish starts uploading at once (正在上传, uploading), and the second is told it
        // is queued (正在队列中).
        assertEquals("您的视频正在上传，请到我的视频中查看具体进度", toast());
        String product2 = publish(video("p2.mp4", 20000, true), "mk 发布二", true);
        assertEquals("您的视频正在队列中，请到我的视频中查看具体进度", toast());
        // Only the queue head is flagged as uploading; the second row waits with false.
        assertEquals(Arrays.asList(true, false), Arrays.asList(queue().get(0).getIsupload(), queue().get(1).getIsupload()));

        MyVideoActivity my = myVideos();
        assertEquals("上传中...", text(row(my, 0), R.id.stata_common));
        assertEquals("等待上传", text(row(my, 1), R.id.stata_common));
        // This SeekBar reference is kept and read after the first upload, so the row's progress
        // bar must be updated in place.
        SeekBar progress = (SeekBar) row(my, 0).findViewById(R.id.upload_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        upload();
        ServerRule.await(() -> uploaded(me, "mk 发布一") != null && queue().size() == 1);
        sent(uploaded(me, "mk 发布一"), product);
        assertTrue(progress.getProgress() > 0);
        assertTrue(queue().get(0).getIsupload());
        assertEquals("mk 发布二", queue().get(0).getTitle());
        upload();
        ServerRule.await(() -> uploaded(me, "mk 发布二") != null && queue().isEmpty());
        sent(uploaded(me, "mk 发布二"), product2);
        awaitReloaded(my);
        assertEquals("mk 发布二", text(row(my, 0), R.id.title));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aClipAboveTheBlockThresholdIsStoredOnceWithItsMarks() throws Exception {
        Store.User me = begin();
        String path = video("big.mp4", 20000, true);
        // Opened in append mode, the stream adds 600 * 1024 = 614400 zero bytes after the clip,
        // which makes the file large enough to cross the block threshold the test is named for.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(new byte[600 * 1024]);
        }
        String product = publish(path, "mk 大视频", false);
        upload();
        ServerRule.await(() -> uploaded(me, "mk 大视频") != null && queue().isEmpty());
        sent(uploaded(me, "mk 大视频"), product);
        // The stored bytes equal the whole file, so the blocks were joined in order with none lost
        // or repeated.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), uploaded(me, "mk 大视频").file);
    }

    @Test
    public void refusedUploadGoesToTheFailedListAndItsRetryUploadsWithItsMarks() throws Exception {
        Store.User me = begin();
        // Built with false, this clip is one the stub server refuses, so the first upload fails.
        String product = publish(video("r1.mp4", 20000, false), "mk 重试", false);
        upload();
        ServerRule.await(() -> "上传失败".equals(toast()));
        assertTrue(queue().isEmpty());
        MyVideoActivity my = myVideos();
        assertEquals("mk 重试", text(row(my, 0), R.id.title));
        assertEquals(View.VISIBLE, row(my, 0).findViewById(R.id.upload_state).getVisibility());

        // Rewrites the same path with an acceptable clip before the retry, so the retry reads the
        // new file.
        video("r1.mp4", 20000, true);
        row(my, 0).findViewById(R.id.upload_state).performClick();
        assertEquals("您的视频正在上传，请到我的视频中查看具体进度", toast());
        assertEquals(0, uploadqueuefailedDaoHelper.getInstance().getTotalCount());
        upload();
        ServerRule.await(() -> uploaded(me, "mk 重试") != null && queue().isEmpty());
        sent(uploaded(me, "mk 重试"), product);
        awaitReloaded(my);
    }

    @Test
    public void detailsBodyTellsSubtitlesFromProductsByTheirMarkRow() {
        // The second argument is the mark row: 1 for a subtitle and 0 for a product, which is how
        // the body tells the two apart.
        Bookmark sub = new Bookmark(1000, 1);
        sub.setContent("你 好&");
        sub.setEndtime(3000);
        Bookmark pro = new Bookmark(4000, 0);
        pro.setContent("g02");
        pro.setEndtime(6000);
        Gson gson = new Gson();
        uploadqueue q = new uploadqueue(null, gson.toJson(Arrays.asList(sub, pro)),
                gson.toJson(Arrays.asList(new Rect(10, 0, 40, 20), new Rect(50, 25, 90, 50))), "u", "p", "t", "标题 一", "", "0", true);
        String body = StringUtil.put_video_subandpro(Collections.singletonList(q));
        // Worked example: the title is URL-encoded as UTF-8 with its space as +, and the & in the
        // content becomes %26. Each mark's index is its position in the combined list, so the only
        // product is products[1], not products[0]. A product carries product_hashid instead of
        // content, and the rects add nothing to the body.
        assertEquals("msh_access_token=" + CacheHelper.getString("access_token", "", false)
                + "&data[videos][details][title]=%E6%A0%87%E9%A2%98+%E4%B8%80"
                + "&data[videos][subtitles][0][start_time]=1000&data[videos][subtitles][0][end_time]=3000"
                + "&data[videos][subtitles][0][content]=%E4%BD%A0+%E5%A5%BD%26"
                + "&data[videos][products][1][start_time]=4000&data[videos][products][1][end_time]=6000"
                + "&data[videos][products][1][product_hashid]=g02", body);
    }

    /** With the network down, the token request fails; then, with the upload host down, the upload: each goes to the failed list and the queue goes on. */
    @Test
    public void uploadsFailingForTheNetworkGoToTheFailedListAndTheQueueGoesOn() throws Exception {
        Store.User me = begin();
        String file = video("n1.mp4", 20000, true);
        for (String title : new String[]{"mk 断网一", "mk 断网二"}) {
            // queue().isEmpty() is true only for the first add, so the first row becomes the
            // uploading head and the second row waits.
            uploadqueueDaoHelper.getInstance().addData(new uploadqueue(null, "[]", "[]", me.hashid, file, file, title, "", "0", queue().isEmpty()));
        }
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .putExtra("output", file).putExtra("title", "mk 断网一"));
        String api = System.getProperty("vshop.api");
        String host = System.getProperty("vshop.upload");
        try {
            System.setProperty("vshop.api", "http://127.0.0.1:1/api");
            upload();
            ServerRule.await(() -> queue().size() == 1 && queue().get(0).getIsupload());
            // The API is restored before the upload host is broken, so the second row fails at the
            // upload step rather than at the token request.
            System.setProperty("vshop.api", api);
            System.setProperty("vshop.upload", "http://127.0.0.1:1");
            upload();
            ServerRule.await(() -> queue().isEmpty());
        } finally {
            System.setProperty("vshop.api", api);
            System.setProperty("vshop.upload", host);
        }
        assertEquals("上传失败", toast());
        List<uploadqueuefailed> failed = uploadqueuefailedDaoHelper.getInstance().getAllData();
        assertEquals(Arrays.asList("mk 断网一", "mk 断网二"), Arrays.asList(failed.get(0).getTitle(), failed.get(1).getTitle()));
    }
}
