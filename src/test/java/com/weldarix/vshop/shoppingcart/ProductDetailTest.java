/*
 * Robolectric tests that drive the product detail screen against a stub server, whose in-memory
 * Store holds the goods, videos, comments and wishes the screen loads. The server starts once for
 * the class. Each test runs between CartFixture.begin and CartFixture.end, and the end step first
 * awaits outstanding requests. The helpers videosOf and shown count what the store holds and what
 * a tab's list displays, so the assertions compare the screen with server data rather than with
 * fixed totals. The one test that adds videos to the shared store removes exactly those in a
 * finally block.
 */
package com.weldarix.vshop.shoppingcart;

import static com.weldarix.vshop.shoppingcart.CartFixture.cart;
import static com.weldarix.vshop.shoppingcart.CartFixture.cartRow;
import static com.weldarix.vshop.shoppingcart.CartFixture.click;
import static com.weldarix.vshop.shoppingcart.CartFixture.detail;
import static com.weldarix.vshop.shoppingcart.CartFixture.fragment;
import static com.weldarix.vshop.shoppingcart.CartFixture.hotList;
import static com.weldarix.vshop.shoppingcart.CartFixture.inWish;
import static com.weldarix.vshop.shoppingcart.CartFixture.row;
import static com.weldarix.vshop.shoppingcart.CartFixture.started;
import static com.weldarix.vshop.shoppingcart.CartFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.model.orderPrepareModel.PreparationsEntity.DetailsEntity;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailCommentFragment;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailVideoFragment;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailWebFragment;
import com.weldarix.vshop.ui.common.productdetail.ProductHeadFragment;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Issue 6, jobs 1-3 and 6: the product detail, add to cart, the wish toggle, buy now. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class, so every test shares one Store; any
        // store change a test makes must be undone or later tests see it.
        ServerRule.start();
    }

    @Before
    public void begin() throws Exception {
        CartFixture.begin();
    }

    @After
    public void end() {
        // Requests are awaited before CartFixture.end, so anything the test left in flight is
        // settled before the fixture's own end step runs.
        ServerRule.awaitRequests();
        CartFixture.end();
    }

    private static Store store() {
        return ServerRule.SERVER.store();
    }

    /**
     * Counts store videos whose status is "normal" and that carry a product mark with this hashid.
     * This is the count the video tab is expected to show. Example: two normal videos marked g01
     * plus one marked g01 with another status give 2.
     */
    private static long videosOf(String hashid) {
        return store().videos.stream().filter(v -> "normal".equals(v.status)
                && v.products.stream().anyMatch(m -> m.hashid.equals(hashid))).count();
    }

    /** The rows a tab's list shows (the comment list carries one header row). */
    private static int shown(ProductDetailActivity detail, Class<? extends Fragment> tab) {
        AdapterView<?> list = ((PullToRefreshAdapterViewBase<?>) fragment(detail, tab).getView()
                .findViewById(R.id.list)).getRefreshableView();
        // The instanceof test decides the subtraction. A ListView reporting 4 entries yields 3
        // rows, while any other AdapterView yields its full count.
        return list.getCount() - (list instanceof ListView ? 1 : 0);
    }

    /**
     * Clicks the hashid's row in the tab activity's hot list and returns the intent that click
     * started for ProductDetailActivity. Tests pass that intent to detail(...) to build the screen
     * as the list would open it.
     */
    private static Intent fromHotList(FragmentTabActivity tabs, String hashid) {
        click(hotList(tabs), hashid);
        return started(tabs, ProductDetailActivity.class);
    }

    private static int icon(View v, boolean top) {
        // With top true it reads compound drawable index 1, the top one in left, top, right,
        // bottom order; otherwise it reads the view's background. The resource id the drawable was
        // created from is what tests compare with R.drawable constants.
        return shadowOf(top ? ((TextView) v).getCompoundDrawables()[1] : v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void detailFromTheMallListShowsPicturesPricesVolumesAndItsThreeTabs() {
        Store.Goods g = store().goods("g01");
        Intent intent = fromHotList(CartFixture.mall(), "g01");
        // The list must hand the whole item over as the serializable "item" extra, not only an id.
        assertNotNull(intent.getSerializableExtra("item"));
        ProductDetailActivity detail = detail(intent);
        ProductHeadFragment head = fragment(detail, ProductHeadFragment.class);

        assertEquals(g.title, text(head, R.id.title));
        // The price is checked as an exact string. The official price is only checked to contain
        // "¥" plus the store value, so its surrounding wording may change.
        assertEquals("¥168.0", text(head, R.id.price));
        assertTrue(text(head, R.id.price_official).contains("¥" + g.price_official));
        assertNotNull(((ViewPager) head.getView().findViewById(R.id.pic_dgallery)).getAdapter());
        // The volume labels are the children of R.id.fl, checked in the order they were added.
        ViewGroup volumes = (ViewGroup) head.getView().findViewById(R.id.fl);
        assertEquals("50ml", ((TextView) volumes.getChildAt(0)).getText().toString());
        assertEquals("100ml", ((TextView) volumes.getChildAt(1)).getText().toString());

        View web = fragment(detail, ProductDetailWebFragment.class).getView().findViewById(R.id.wid_webview);
        assertEquals(g.introduction_url, shadowOf((WebView) web).getLastLoadedUrl());
        // Both lists load asynchronously, so the condition needs both counts at once. The video
        // tab must match videosOf("g01"), and the comment tab must match the size of g01's comment
        // list in the store.
        ServerRule.await(() -> shown(detail, ProductDetailVideoFragment.class) == videosOf("g01")
                && shown(detail, ProductDetailCommentFragment.class) == store().goods_comments.get("g01").size());
    }

    @Test
    public void addToCartFromTheListAndTheDetailAddsRowsAndTheBadgeCountsThem() {
        FragmentTabActivity tabs = CartFixture.mall();
        View hot = row(hotList(tabs), "g07");
        // The badge has no id of its own here. It is found as the second child of the cart icon's
        // parent, so a layout change there breaks this lookup.
        TextView badge = (TextView) ((ViewGroup) tabs.findViewById(R.id.shopingcart).getParent()).getChildAt(1);
        hot.findViewById(R.id.addcart).performClick();
        hot.findViewById(R.id.addcart).performClick();
        // Two clicks on the same row must merge into one cart row with count 2, not two rows.
        assertEquals(2, cartRow("g07").getCount());
        assertEquals("2", badge.getText().toString());

        detail(fromHotList(tabs, "g03")).findViewById(R.id.addcart).performClick();
        // After g03 is added from the detail screen, there are two rows (g07 and g03), but the
        // badge shows 3. The badge is the sum of counts, 2 + 1, not the number of rows.
        assertEquals(2, cart().size());
        assertEquals(1, cartRow("g03").getCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void wishToggleInTheListAndOnTheDetailChangesTheServersWishListAndTheIcon() {
        // Both goods are taken off the server user's wishes first, so each first click must add
        // the wish and each second click must remove it.
        CartFixture.serverUser().wishes.removeIf(w -> w.hashid.equals("g04") || w.hashid.equals("g11"));
        FragmentTabActivity tabs = CartFixture.mall();
        View wishes = row(hotList(tabs), "g11").findViewById(R.id.wishes);
        wishes.performClick();
        ServerRule.await(() -> inWish("g11"));
        // A list row shows its wish state as its background, while the detail screen shows it as
        // the top compound drawable, each with its own pair of drawables.
        assertEquals(R.drawable.wish_list_highlight, icon(wishes, false));
        wishes.performClick();
        ServerRule.await(() -> !inWish("g11"));
        assertEquals(R.drawable.wish_list, icon(wishes, false));

        View wish = detail(fromHotList(tabs, "g04")).findViewById(R.id.addwish);
        wish.performClick();
        ServerRule.await(() -> inWish("g04"));
        assertEquals(R.drawable.like_highlight, icon(wish, true));
        wish.performClick();
        ServerRule.await(() -> !inWish("g04"));
        assertEquals(R.drawable.like, icon(wish, true));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void buyNowPreparesOneLineAndOpensTheOrderConfirmationWithItOnEveryPress() {
        ProductDetailActivity detail = detail(new Intent().putExtra("hashid", "g03"));
        // Pressing twice checks that a second buy-now press again prepares a single line and
        // starts the confirmation screen, just as the first press did.
        for (int press = 0; press < 2; press++) {
            detail.findViewById(R.id.buy).performClick();
            // The confirmation screen is started only after the prepare step completes, so
            // started(...) is read only once a next started activity exists.
            ServerRule.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
            Intent confirm = started(detail, ConfirmOrderActivity.class);
            // The goods extra is a serialized list cast without a type check, which is why the
            // method suppresses unchecked warnings.
            List<ShoppingCart> goods = (List<ShoppingCart>) confirm.getSerializableExtra("goods");
            assertEquals(1, goods.size());
            assertEquals("g03", goods.get(0).getHashid());
            assertEquals(1, goods.get(0).getCount());
            DetailsEntity details = (DetailsEntity) confirm.getSerializableExtra("ordetails");
            // The items price is compared as the formatted string from the prepare step, with two
            // decimals.
            assertEquals("89.00", details.getItems_price());
            assertEquals(1, details.getItems_amount());
        }
    }

    @Test
    public void relatedVideosPageOnWithAPullUp() {
        List<Store.Video> added = new ArrayList<>();
        try {
            // Tops the store up until 13 normal videos are marked g10, so a first page of 10
            // leaves 3 for the pull-up. Every added video is kept in the list so that finally
            // removes exactly those.
            while (videosOf("g10") < 13) {
                // The "normal" status matters, because videosOf counts only normal videos.
                Store.Video v = store().addVideo("u9001", "g10 video " + added.size(), "normal");
                Store.Mark m = new Store.Mark();
                m.hashid = "g10";
                v.products.add(m);
                added.add(v);
            }
            ProductDetailActivity detail = detail(new Intent().putExtra("hashid", "g10"));
            // The first page holds 10 videos. After one pull-up, 10 + 3 = 13 must show.
            ServerRule.await(() -> shown(detail, ProductDetailVideoFragment.class) == 10);
            ServerRule.pullUp((PullToRefreshBase<?>) fragment(detail, ProductDetailVideoFragment.class).getView().findViewById(R.id.list));
            assertEquals(13, shown(detail, ProductDetailVideoFragment.class));
        } finally {
            // Only the videos this test added are removed; the videos the store started with stay.
            store().videos.removeAll(added);
        }
    }

    @Test
    public void aDetailPageOfOtherGoodsOpenedOverAnotherLeavesItItsOwnTabs() {
        ProductDetailActivity g05 = detail(new Intent().putExtra("hashid", "g05"));
        Fragment comments = fragment(g05, ProductDetailCommentFragment.class);
        // Waiting for the comment tab's empty text means g05's loads have finished before a second
        // detail screen opens over it.
        ServerRule.await(() -> "还没有人评论哦,快来抢沙发吧".equals(text(comments, R.id.base_empty_text)));
        ProductDetailActivity g01 = detail(new Intent().putExtra("hashid", "g01"));
        ServerRule.await(() -> shown(g01, ProductDetailVideoFragment.class) == videosOf("g01")
                && shown(g01, ProductDetailCommentFragment.class) == store().goods_comments.get("g01").size());
        CartFixture.frame();
        // After g01's screen has loaded its own tabs, g05's tabs must still hold g05's web page
        // and no rows. This shows that the second screen's data did not reach the first screen's
        // fragments.
        View web = fragment(g05, ProductDetailWebFragment.class).getView().findViewById(R.id.wid_webview);
        assertEquals(store().goods("g05").introduction_url, shadowOf((WebView) web).getLastLoadedUrl());
        // Zero relies on the store having no normal videos and no comments for g05, as the empty
        // text awaited above shows for comments.
        assertEquals(0, shown(g05, ProductDetailVideoFragment.class));
        assertEquals(0, shown(g05, ProductDetailCommentFragment.class));
    }

    @Test
    public void theFlashSaleCountdownStopsWithItsScreen() {
        // The screen is built through a controller rather than detail(...), so the test can drive
        // pause, stop and destroy itself. The "type" extra "shan" is what selects the countdown
        // screen here.
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("hashid", "g12").putExtra("type", "shan")).setup().windowFocusChanged(true);
        TextView time = (TextView) c.get().findViewById(R.id.time_text);
        // The test waits for the title, drains requests, then advances the main looper one second,
        // so the countdown has written to its label before it is checked.
        ServerRule.await(() -> text(c.get(), R.id.title).length() > 0);
        ServerRule.awaitRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(time.length() > 0);
        c.pause().stop().destroy();
        // After destroy, the label is cleared and the looper is advanced two more seconds. A
        // countdown still running would write the label again, so an empty label shows that it
        // stopped.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", time.getText().toString());
    }
}
