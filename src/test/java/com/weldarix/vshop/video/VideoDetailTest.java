/*
 * Tests the video detail screen against the stub server's store: playback, product and subtitle
 * windows along the timeline, cart and wish actions on the product strip, related videos, likes
 * and sharing. VideoFixture opens the screen, moves playback with playAt, and gives marked(detail,
 * i) for product row i. The helpers here read the next started screen's name, whether the current
 * user's server wishes include a goods hashid, and the like icon's resource id. Within a test,
 * guest checks come before ServerRule.login, since the checks after it depend on the logged-in
 * state.
 */
package com.weldarix.vshop.video;

import static com.weldarix.vshop.video.VideoFixture.marked;
import static com.weldarix.vshop.video.VideoFixture.openDetail;
import static com.weldarix.vshop.video.VideoFixture.playAt;
import static com.weldarix.vshop.video.VideoFixture.player;
import static com.weldarix.vshop.video.VideoFixture.productRow;
import static com.weldarix.vshop.video.VideoFixture.products;
import static com.weldarix.vshop.video.VideoFixture.store;
import static com.weldarix.vshop.video.VideoFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.widget.HorizontalListView;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;
import com.weldarix.vshop.util.MisiHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    /**
     * Returns the name of the next started screen; the test checks for null when a tap must start
     * nothing.
     */
    private static String started(VideoDetailActivity detail) {
        return VideoFixture.screen(shadowOf(detail).getNextStartedActivity());
    }

    private static boolean inWishes(String hashid) {
        // The wish must belong to the user MisiHelper reports and have type "goods"; a product
        // wish with the same hashid does not count.
        for (Store.Wish w : store().user(MisiHelper.getuser().getDetial().getHashid()).wishes) {
            if (w.hashid.equals(hashid) && w.type.equals("goods")) {
                return true;
            }
        }
        return false;
    }

    private static int likeIcon(VideoDetailActivity detail) {
        // Index 0 is the left compound drawable, where the like icon sits.
        Drawable left = ((TextView) detail.findViewById(R.id.play_like)).getCompoundDrawables()[0];
        return shadowOf(left).getCreatedFromResId();
    }

    @Test
    public void watchPlaysTheVideoAndFollowsItsProductsAndSubtitles() {
        Store.Video v = store().video("v01");
        VideoDetailActivity detail = openDetail("v01");
        assertEquals(v.high_play_url, shadowOf(player(detail).getvideoview()).getVideoURIString());
        assertTrue(player(detail).getvideoview().isPlaying());
        assertEquals(String.valueOf(v.likes), text(detail, R.id.play_like));
        assertEquals(String.valueOf(v.comments.size()), text(detail, R.id.comment));
        assertEquals(v.products.size(), products(detail).getCount());

        Store.Mark sub = v.subtitles.get(0);
        // Playback is moved to the middle of the first subtitle's window. For example, a window
        // from 2000 to 4000 gives 3000.
        playAt(detail, (int) (sub.start_time + sub.end_time) / 2);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subtitle).getVisibility());
        assertEquals(sub.content, text(detail, R.id.subtitle));

        Store.Mark second = v.products.get(1);
        // At the middle of the second product's window, only row 1 is marked, and the subtitle is
        // expected to be hidden at that time.
        playAt(detail, (int) (second.start_time + second.end_time) / 2);
        assertTrue(marked(detail, 1));
        assertFalse(marked(detail, 0));
        assertEquals(View.GONE, detail.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void aPausedVideoStaysPausedWhenThePlayerReportsInfo() throws Exception {
        VideoDetailActivity detail = openDetail("v01");
        android.widget.VideoView view = player(detail).getvideoview();
        player(detail).getView().findViewById(R.id.pause).performClick();
        assertFalse(view.isPlaying());
        // Reflection reads VideoView's private info listener, so the test can deliver a
        // buffering-end event as the media player would. A video the user paused must not resume
        // on that event.
        Field info = android.widget.VideoView.class.getDeclaredField("mOnInfoListener");
        info.setAccessible(true);
        ((MediaPlayer.OnInfoListener) info.get(view)).onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertFalse(view.isPlaying());
    }

    @Test
    public void productsGoToTheCartAndTheWishListAndOpenWhenOnSale() {
        VideoDetailActivity detail = openDetail("v01");
        productRow(detail, 0).findViewById(R.id.wishes).performClick();
        assertEquals("LoginAcitivty", started(detail));

        ServerRule.login();
        // The badge is expected at 1 right after one add, which assumes the cart is empty when
        // this test starts.
        productRow(detail, 0).findViewById(R.id.addcart).performClick();
        TextView badge = (TextView) ((ViewGroup) detail.findViewById(R.id.shopingcart).getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        String g = store().video("v01").products.get(0).hashid;
        // The wish state is recorded first, and two clicks must flip it and then restore it, so
        // the test holds whether g starts wished or not.
        boolean before = inWishes(g);
        productRow(detail, 0).findViewById(R.id.wishes).performClick();
        ServerRule.await(() -> inWishes(g) != before);
        productRow(detail, 0).findViewById(R.id.wishes).performClick();
        ServerRule.await(() -> inWishes(g) == before);

        // Item 0 is on sale and opens the product screen with both the hashid and the "item"
        // extra. Item 2 starts nothing and shows a toast instead.
        products(detail).performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(g, open.getStringExtra("hashid"));
        assertEquals(g, ((goodsModel) open.getSerializableExtra("item")).getHashid());
        products(detail).performItemClick(null, 2, 2);
        assertEquals(null, started(detail));
        assertEquals("该商品暂未销售", VideoFixture.toast());
    }

    @Test
    public void relatedVideosShowAndOpenAnother() {
        VideoDetailActivity detail = openDetail("v01");
        HorizontalListView related = (HorizontalListView) detail.findViewById(R.id.videos);
        ServerRule.await(() -> related.getVisibility() == View.VISIBLE);
        assertTrue(related.getAdapter().getCount() > 0);
        String first = ((VideoModels) related.getAdapter().getItem(0)).getHashid();
        assertNotEquals("v01", first);
        // Opening a related video starts it by hashid and finishes the current detail screen.
        related.performItemClick(null, 0, 0);
        assertEquals(first, shadowOf(detail).getNextStartedActivity().getStringExtra("hashid"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void likeAndUnlikeNeedALoginAndReachTheServer() {
        VideoDetailActivity guest = openDetail("v02");
        guest.findViewById(R.id.play_like).performClick();
        assertEquals("LoginAcitivty", started(guest));

        String me = ServerRule.login().getDetial().getHashid();
        Store.Video v = store().video("v02");
        VideoDetailActivity detail = openDetail("v02");
        // The starting state is read from the store, so the expectations cover both cases. For
        // example, 5 likes not yet liked become 6 with the highlight icon, and 5 already liked
        // become 4 with the white icon.
        boolean liked = v.liked_by.contains(me);
        int likes = v.likes;
        assertEquals(liked ? R.drawable.like_highlight : R.drawable.like_white, likeIcon(detail));
        detail.findViewById(R.id.play_like).performClick();
        // The label and icon change at once on click, before the server is reached; the store
        // change is awaited afterwards.
        assertEquals(String.valueOf(liked ? likes - 1 : likes + 1), text(detail, R.id.play_like));
        assertEquals(liked ? R.drawable.like_white : R.drawable.like_highlight, likeIcon(detail));
        ServerRule.await(() -> v.liked_by.contains(me) != liked);
        assertEquals(liked ? likes - 1 : likes + 1, v.likes);

        // A freshly opened screen must show the server's new state. Its click then returns both
        // the label and the store to the original count.
        VideoDetailActivity again = openDetail("v02");
        assertEquals(liked ? R.drawable.like_white : R.drawable.like_highlight, likeIcon(again));
        assertEquals(String.valueOf(v.likes), text(again, R.id.play_like));
        again.findViewById(R.id.play_like).performClick();
        assertEquals(String.valueOf(likes), text(again, R.id.play_like));
        ServerRule.await(() -> v.liked_by.contains(me) == liked);
        assertEquals(likes, v.likes);
    }

    @Test
    public void shareHandsTheVideosTitlePlayUrlAndCoverToTheShareSheet() {
        VideoDetailActivity detail = openDetail("v01");
        detail.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Store.Video v = store().video("v01");
        // The shared text is the title, a space, the high play URL, a newline, then the cover
        // image.
        assertEquals(v.title + " " + v.high_play_url + "\n" + v.cover_img, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void productAndSubtitleWindowsExcludeTheirBounds() {
        Store.Mark product = store().video("v01").products.get(0);
        Store.Mark sub = store().video("v01").subtitles.get(1);
        VideoDetailActivity detail = openDetail("v01");
        View subtitle = detail.findViewById(R.id.subtitle);
        // Windows are open at both ends. For a product window from 1000 to 5000: 1000 is not
        // marked, 1001 is marked, and 5000 marks neither row.
        playAt(detail, (int) product.start_time);
        assertFalse(marked(detail, 0));
        playAt(detail, (int) product.start_time + 1);
        assertTrue(marked(detail, 0));
        playAt(detail, (int) product.end_time);
        assertFalse(marked(detail, 0) || marked(detail, 1));

        // Subtitle 1 follows the same rule: hidden at its start time, shown one unit later, and
        // hidden again at its end time.
        playAt(detail, (int) sub.start_time);
        assertEquals(View.GONE, subtitle.getVisibility());
        playAt(detail, (int) sub.start_time + 1);
        assertEquals(sub.content, text(detail, R.id.subtitle));
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        playAt(detail, (int) sub.end_time);
        assertEquals(View.GONE, subtitle.getVisibility());
    }
}
