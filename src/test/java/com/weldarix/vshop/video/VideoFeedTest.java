/*
 * Tests the video feed on the main tabs, its banner, and video search, against the stub server.
 * openFeed awaits the token, builds the tab activity into the tabs field, and waits for a
 * non-empty grid; tests read started intents from tabs, so openFeed or searchFromFeed must run
 * first. VideoFixture.publicVideos is the expected feed in its order. Tests that add videos remove
 * them in finally, and a test that points the API property elsewhere restores it in finally.
 */
package com.weldarix.vshop.video;

import static com.weldarix.vshop.video.VideoFixture.publicVideos;
import static com.weldarix.vshop.video.VideoFixture.screen;
import static com.weldarix.vshop.video.VideoFixture.store;
import static com.weldarix.vshop.video.VideoFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.common.searchresult.SearchVideoResultActivity;
import com.weldarix.vshop.ui.video.videopageviews.VideoPageView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    private FragmentTabActivity tabs;

    /** The main tabs open on tab 0, the video feed; waits for its first page. */
    private VideoPageView openFeed() {
        ServerRule.awaitToken();
        tabs = Robolectric.buildActivity(FragmentTabActivity.class).setup().get();
        VideoPageView page = (VideoPageView) tabs.findViewById(R.id.Video_view);
        ServerRule.await(() -> page.getGridView().getCount() > 0);
        return page;
    }

    @Test
    public void feedShowsPostersAndVideosAndPagesUntilAnEmptyPage() {
        VideoPageView page = openFeed();
        GridView grid = page.getGridView();
        List<Store.Video> all = publicVideos();
        // The first page holds min(10, size) videos.
        assertEquals(Math.min(10, all.size()), grid.getCount());
        // The cell is built through the adapter, so its labels can be read without scrolling the
        // grid.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(all.get(0).title, text(cell, R.id.priceTv));
        assertEquals(String.valueOf(all.get(0).likes), text(cell, R.id.count_likes));
        assertEquals(all.get(0).scene_name, text(cell, R.id.scene_name));
        assertEquals(store().posters.size(), page.getAtScrollViewPager().getAdapter().getCount());

        grid.performItemClick(null, 3, 3);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals("VideoDetailActivity", screen(open));
        assertEquals(all.get(3).hashid, open.getStringExtra("hashid"));

        // Each pull-up that starts is followed by waiting for the loading dialog to close. The
        // loop ends when pullToRefresh reports that pull-up is off.
        while (page.pullToRefresh(false)) {
            ServerRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(all.size(), grid.getCount());
        // Index 10 is the first item of the second page, so the pages must join in server order.
        assertEquals(all.get(10).hashid, ((VideoModels) grid.getItemAtPosition(10)).getHashid());
        assertFalse(page.pullToRefresh(false));
        // A pull-down resets the grid to the first page and switches pull-up back on.
        assertTrue(page.pullToRefresh(true));
        ServerRule.await(() -> grid.getCount() == Math.min(10, all.size()));
        assertTrue(page.pullToRefresh(false));
    }

    @Test
    public void aFailedPullDownKeepsTheShownVideos() {
        VideoPageView page = openFeed();
        int shown = page.getGridView().getCount();
        // The API property is pointed at port 1 on the loopback address so the refresh request
        // fails. finally restores the stub server's base plus "/api" for the tests that follow.
        System.setProperty("vshop.api", "http://127.0.0.1:1/api");
        try {
            assertTrue(page.pullToRefresh(true));
            ServerRule.await(() -> "网络错误".equals(VideoFixture.toast()));
        } finally {
            System.setProperty("vshop.api", ServerRule.SERVER.base() + "/api");
        }
        // After the failed pull-down, the grid keeps the count it had before.
        assertEquals(shown, page.getGridView().getCount());
    }

    @Test
    public void bannerTapsFollowThePosterType() {
        ViewPager pager = openFeed().getAtScrollViewPager();
        for (int i = 0; i < store().posters.size(); i++) {
            Store.Poster poster = store().posters.get(i);
            pager.setCurrentItem(i, false);
            // The looper is idled so the pager lays out the page just selected before the shown
            // child is looked for.
            shadowOf(Looper.getMainLooper()).idle();
            View shown = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                // The shown page is the child whose left edge equals the pager's scroll offset.
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                    shown = pager.getChildAt(c);
                }
            }
            shown.performClick();
            Intent open = shadowOf(tabs).getNextStartedActivity();
            // Type 101 starts nothing and shows the value as a toast. Type 401 opens
            // SpecialScaleActivity with the value parsed as an int scale id, so that value must be
            // numeric. Type 201 opens the video detail, and any other type opens the product
            // detail, both with the value as hashid.
            if (poster.type == 101) {
                assertNull(open);
                assertEquals(poster.value, VideoFixture.toast());
            } else if (poster.type == 401) {
                assertEquals("SpecialScaleActivity", screen(open));
                assertEquals(Integer.parseInt(poster.value), open.getIntExtra("scaleid", -1));
            } else {
                assertEquals(poster.type == 201 ? "VideoDetailActivity" : "ProductDetailActivity", screen(open));
                assertEquals(poster.value, open.getStringExtra("hashid"));
            }
        }
    }

    @Test
    public void aSearchPagesOnFromTheStartAndAfterAnEmptyResult() {
        // Adds 23 videos whose titles share one keyword. With search pages of 20, the first load
        // shows 20 and one pull-up shows 23, assuming no other title contains the keyword.
        for (int i = 0; i < 23; i++) {
            store().addVideo(store().users.get(0).hashid, "翻页 " + i, "normal");
        }
        try {
            SearchVideoResultActivity found = searchFromFeed("翻页");
            PullToRefreshGridView grid = (PullToRefreshGridView) found.findViewById(R.id.grid);
            GridView videos = grid.getRefreshableView();
            ServerRule.await(() -> videos.getCount() == 20);
            ServerRule.pullUp(grid);
            assertEquals(23, videos.getCount());
            // A search with no results followed by the first keyword again must restart paging,
            // giving 20 and then 23 once more.
            search(found.findViewById(R.id.title_search_ets), "没有这样的视频");
            ServerRule.await(() -> videos.getCount() == 0);
            search(found.findViewById(R.id.title_search_ets), "翻页");
            ServerRule.await(() -> videos.getCount() == 20);
            ServerRule.pullUp(grid);
            assertEquals(23, videos.getCount());
        } finally {
            store().videos.removeIf(v -> v.title.startsWith("翻页"));
        }
    }

    private static void search(View field, String keyword) {
        ((EditText) field).setText(keyword);
        ((EditText) field).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The video search results the feed's search field opens for the keyword. */
    private SearchVideoResultActivity searchFromFeed(String keyword) {
        openFeed();
        search(tabs.findViewById(R.id.title_search_et), keyword);
        // The feed's search field starts the results screen, which is then built from that started
        // intent.
        return Robolectric.buildActivity(SearchVideoResultActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
    }

    @Test
    public void searchByKeywordAndBrowseACategory() {
        SearchVideoResultActivity found = searchFromFeed("妆");
        GridView grid = ((PullToRefreshGridView) found.findViewById(R.id.grid)).getRefreshableView();
        // The expected count is the number of public videos whose titles contain the keyword.
        long matches = publicVideos().stream().filter(v -> v.title.contains("妆")).count();
        ServerRule.await(() -> grid.getCount() == matches);

        search(found.findViewById(R.id.title_search_ets), "没有这样的视频");
        View empty = found.findViewById(R.id.base_empty);
        ServerRule.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("还没有相关视频,等你来发布哦", text(empty, R.id.base_empty_text));
        assertEquals(0, grid.getCount());

        // Focusing the feed's search field switches the right menu to its cancel label and shows
        // the panel's parent.
        tabs.findViewById(R.id.title_search_et).requestFocus();
        assertEquals("取消", text(tabs, R.id.title_right_menu));
        ListView panel = (ListView) tabs.findViewById(R.id.searchhistory_lv);
        assertEquals(View.VISIBLE, ((View) panel.getParent()).getVisibility());
        // The first child of the first category is expected as the first tag in the panel's first
        // row.
        Store.Named daily = store().video_categories.get(0).children.get(0);
        View row = panel.getAdapter().getView(0, null, panel);
        ((ViewGroup) row.findViewById(R.id.fl)).getChildAt(0).performClick();
        Intent category = shadowOf(tabs).getNextStartedActivity();
        assertEquals(daily.id, category.getStringExtra("category_id"));
        SearchVideoResultActivity browse = Robolectric.buildActivity(SearchVideoResultActivity.class, category).setup().get();
        GridView videos = ((PullToRefreshGridView) browse.findViewById(R.id.grid)).getRefreshableView();
        // The category ids are compared as strings, since the intent carries the id as a string.
        long inCategory = publicVideos().stream().filter(v -> daily.id.equals(String.valueOf(v.category_id))).count();
        ServerRule.await(() -> videos.getCount() == inCategory);
        assertEquals(daily.name, text(browse, R.id.title_text));

        // Pressing the right menu hides the panel again.
        tabs.findViewById(R.id.title_right_menu).performClick();
        assertEquals(View.GONE, ((View) panel.getParent()).getVisibility());
    }
}
