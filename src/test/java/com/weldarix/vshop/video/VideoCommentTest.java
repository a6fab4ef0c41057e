/*
 * Tests the video comment screen against the stub server: the first page of comments, posting as a
 * guest and then as a logged-in user, and paging in both directions. Counts and the first comment
 * are read past the list's header and footer views. pull starts a refresh in one direction and
 * then waits until children 0 and 2 of the pull-to-refresh view are GONE. It returns whether the
 * pull started at all, and a false result is how the tests see that pulling that way is switched
 * off.
 */
package com.weldarix.vshop.video;

import static com.weldarix.vshop.video.VideoFixture.openDetail;
import static com.weldarix.vshop.video.VideoFixture.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.commentsModel;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.video.videodetails.VideoCommentActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoCommentTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    private static int rows(ListView list) {
        // Rows are the adapter count minus the header and footer views, so only comments are
        // counted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String firstContent(ListView list) {
        // The first comment sits at the index right after the header views.
        return ((commentsModel) list.getItemAtPosition(list.getHeaderViewsCount())).getContent();
    }

    /** Pulls, then waits until the list's loading label has gone (the refresh completed). */
    private static boolean pull(PullToRefreshListView ptr, boolean fromStart) {
        boolean started = ptr.pullToRefresh(fromStart);
        // Both child 0 and child 2 must be GONE before the refresh counts as finished; checking
        // only one would let the test continue too early.
        ServerRule.await(() -> ptr.getChildAt(0).getVisibility() == View.GONE && ptr.getChildAt(2).getVisibility() == View.GONE);
        return started;
    }

    @Test
    public void commentsListAndAPostedOneComesFirst() {
        Store.Video v = store().video("v04");
        VideoDetailActivity detail = openDetail("v04");
        detail.findViewById(R.id.comment).performClick();
        VideoCommentActivity screen = Robolectric.buildActivity(VideoCommentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // The first page holds at most 10 comments, so a video with fewer shows them all.
        ServerRule.await(() -> rows(list) == Math.min(10, v.comments.size()));
        assertEquals(v.comments.get(0).content, firstContent(list));

        // The text mixes non-ASCII characters with +, &, = and %, all of which must reach the
        // server unchanged, as checked against the stored comment below.
        String words = "好看 a+b&c=1 100%";
        EditText et = (EditText) screen.findViewById(R.id.et);
        et.setText(words);
        screen.findViewById(R.id.evaluate).performClick();
        // The first press happens while logged out, so the login screen starts instead of a post;
        // the name is compared exactly as VideoFixture.screen reports it.
        assertEquals("LoginAcitivty", VideoFixture.screen(shadowOf(screen).getNextStartedActivity()));

        userModel me = ServerRule.login();
        screen.findViewById(R.id.evaluate).performClick();
        // After login, the same press posts the comment. The new comment must show first in the
        // list and be stored at index 0 under the user's hashid, and the input field must be
        // cleared.
        ServerRule.await(() -> words.equals(firstContent(list)));
        assertEquals(words, v.comments.get(0).content);
        assertEquals(me.getDetial().getHashid(), v.comments.get(0).user);
        assertEquals("评论成功", VideoFixture.toast());
        assertEquals("", et.getText().toString());
    }

    @Test
    public void pagingStopsAtAnEmptyPageUntilPulledDown() {
        Store.Video v = store().video("v12");
        // Pads v12 to at least 11 comments, so there are two pages: 10 rows, then at least 1 more.
        while (v.comments.size() < 11) {
            Store.Comment c = new Store.Comment();
            c.user = "u9002";
            c.nickname = "化妆师阿May";
            c.content = "第" + v.comments.size() + "条";
            c.create_time = "2015-10-12 10:00:00";
            v.comments.add(c);
        }
        ServerRule.awaitToken();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoCommentActivity.class).putExtra("hashid", "v12");
        VideoCommentActivity screen = Robolectric.buildActivity(VideoCommentActivity.class, open).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.list);
        ListView list = ptr.getRefreshableView();
        ServerRule.await(() -> rows(list) == 10);

        // Each pull-up that starts loads one more page, and the loop ends when an empty page has
        // switched pull-up off.
        while (pull(ptr, false)) {
            // pulls up page after page until an empty one turns pull-up off
        }
        assertEquals(v.comments.size(), rows(list));
        assertFalse(ptr.pullToRefresh(false));
        // A pull-down restarts at page one (10 rows) and switches pull-up back on. The next
        // pull-up then shows min(20, size) rows; with 11 comments that is 11.
        assertTrue(pull(ptr, true));
        assertEquals(10, rows(list));
        assertTrue(pull(ptr, false));
        assertEquals(Math.min(20, v.comments.size()), rows(list));
    }
}
