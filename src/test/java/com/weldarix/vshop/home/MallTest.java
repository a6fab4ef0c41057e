/*
 * Exercises the mall tab and the screens it opens. Every test but the countdown one starts from
 * openMall, which waits until the server's hot goods are shown. Expected values come from the
 * shared stub store, so tests that edit a stage put it back in a finally block. The countdown test
 * builds its screen directly and compares the shown time with one computed from the clock in
 * GMT+8.
 */
package com.weldarix.vshop.home;

import static com.weldarix.vshop.home.MallFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.common.homeproductview.HomePrductView;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.common.searchresult.SearchResultActivity;
import com.weldarix.vshop.ui.home.homeonscale.HomeOnscaleActivity;
import com.weldarix.vshop.ui.home.homeshopviews.HomeShopView;
import com.weldarix.vshop.ui.home.shan.shanActivity;
import com.weldarix.vshop.ui.home.special.SpecialScaleActivity;
import com.weldarix.vshop.ui.video.videodetails.VideoDetailActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;

/** Issue 5: the mall home, its banners and search, the flash sale, the beauty sales and one special sale. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    private static HomeShopView shop(FragmentTabActivity tabs) {
        return (HomeShopView) tabs.findViewById(R.id.Shop_view);
    }

    /**
     * Flash-sale goods in store order, the order the home section and the flash-sale screen are
     * expected to follow.
     */
    private static List<Store.Goods> shans() {
        return store().goods.stream().filter(g -> g.type.equals("shan")).collect(Collectors.toList());
    }

    @Test
    public void mallHomeShowsTheServersSectionsAndPullingDownReloads() {
        FragmentTabActivity tabs = openMall();
        HomeShopView shop = shop(tabs);
        assertEquals(store().posters.size(), ((ViewPager) shop.findViewById(R.id.viewPager_Advert)).getAdapter().getCount());
        List<Store.Goods> shans = shans();
        // The home section shows the first three flash-sale titles, and the third one's price with
        // a ¥ prefix.
        assertEquals(Arrays.asList(shans.get(0).title, shans.get(1).title, shans.get(2).title, "¥" + shans.get(2).price),
                Arrays.asList(text(shop, R.id.shan1_text), text(shop, R.id.shan2_text), text(shop, R.id.shan3_text),
                        text(shop, R.id.shan3_price)));
        for (Store.Stage s : store().stages) {
            assertTrue(shows(tabs, s.title));
        }
        assertTrue(shows(tabs, title("g07")));

        Store.Stage stage = store().stages.get(0);
        String was = stage.title;
        try {
            // Renaming the first stage on the server makes the refresh visible.
            // pullToRefresh(true) must accept the pull, and the home must then show the new title
            // and no longer the old one.
            stage.title = "冬日暖心专场";
            assertTrue(shop.pullToRefresh(true));
            ServerRule.await(() -> shows(tabs, "冬日暖心专场") && !shows(tabs, was));
        } finally {
            stage.title = was;
        }
    }

    @Test
    public void aPosterTapOpensWhatItsTypeNames() {
        FragmentTabActivity tabs = openMall();
        ViewPager pager = (ViewPager) shop(tabs).findViewById(R.id.viewPager_Advert);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < store().posters.size(); i++) {
            // Jumps without animation, then waits until a page sits at the pager's scroll offset
            // before clicking it.
            pager.setCurrentItem(i, false);
            ServerRule.await(() -> shownPage(pager) != null);
            shownPage(pager).performClick();
            Intent next = shadowOf(tabs).getNextStartedActivity();
            // A poster that starts no screen is recorded by its latest toast text. One that does
            // is recorded by the started class and its scaleid extra, or its hashid when there is
            // no scaleid.
            opened.add(next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName() + " "
                    + next.getExtras().get(next.hasExtra("scaleid") ? "scaleid" : "hashid"));
        }
        // The store's four posters are expected to give, in order, a toast, a video, a product and
        // a special sale with scaleid 1.
        assertEquals(Arrays.asList("全场满99元包邮", VideoDetailActivity.class.getName() + " v01",
                ProductDetailActivity.class.getName() + " g01", SpecialScaleActivity.class.getName() + " 1"), opened);
    }

    /**
     * The page whose left edge equals the pager's horizontal scroll is the one in view. This
     * returns null while no laid-out page lines up, for example right after setCurrentItem.
     */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.isLaidOut() && page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void aKeywordTypedInTheHomeTitleOpensItsResults() {
        FragmentTabActivity tabs = openMall();
        EditText field = (EditText) tabs.findViewById(R.id.title_search_et);
        // Focusing the field turns the right title button into 取消; the search action key then
        // starts the results for the typed keyword.
        field.requestFocus();
        assertEquals("取消", text(tabs, R.id.title_right_menu));
        field.setText("面霜");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = follow(tabs, SearchResultActivity.class).get();
        ServerRule.await(() -> goodsTitles(results).equals(Arrays.asList(title("g01"), title("g02"))));
    }

    @Test
    public void flashSaleListsItsGoodsWithNotYetOnSaleAndSoldOutMasks() {
        FragmentTabActivity tabs = openMall();
        shop(tabs).getOn_shan_more().performClick();
        shanActivity shan = follow(tabs, shanActivity.class).get();
        // Expected rows: goods not yet on sale get 明日开抢 even when also sold out, sold-out goods
        // get 已售罄, and others get nothing.
        List<String> wanted = shans().stream().map(g -> g.title + (g.is_saling == 0 ? " 明日开抢"
                : g.is_soldout == 1 ? " 已售罄" : "")).collect(Collectors.toList());
        ServerRule.await(() -> goodsTitles(shan).size() == wanted.size());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < wanted.size(); i++) {
            View row = ((HomePrductView) shan.findViewById(R.id.Video_view)).getmRecycleView().getChildAt(i);
            // Each row's titles joined by spaces, plus the mask text only when the mask is
            // visible, since texts returns nothing for a hidden view.
            shown.add(String.join(" ", texts(row, R.id.text_view)) + (texts(row, R.id.view_mask_text).isEmpty()
                    ? "" : " " + text(row, R.id.view_mask_text)));
        }
        assertEquals(wanted, shown);
        // Makes sure the store holds both masked cases, so the comparison above cannot pass with
        // neither.
        assertTrue(wanted.contains(title("g13") + " 已售罄") && wanted.contains(title("g14") + " 明日开抢"));
    }

    @Test
    public void flashSaleCountsDownToTheNextTenOClockInChina() {
        ServerRule.awaitToken();
        shanActivity shan = Robolectric.buildActivity(shanActivity.class).setup().get();
        for (int tick = 0; tick < 2; tick++) {
            ((TextView) shan.findViewById(R.id.time_text)).setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ZonedDateTime now = ZonedDateTime.now(ZoneId.of("GMT+8"));
            ZonedDateTime ten = now.withHour(10).withMinute(0).withSecond(0).withNano(0);
            // Seconds to the next 10:00 in GMT+8. At 09:59:30 that is 30; at exactly 10:00:00, ten
            // is not after now, so the target is the next day and the result is 86400.
            long left = Duration.between(now, ten.isAfter(now) ? ten : ten.plusDays(1)).getSeconds();
            String[] hms = text(shan, R.id.time_text).split(":");
            long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
            // Two seconds of slack cover the gap between the screen's tick and this clock read;
            // minutes and seconds must each stay below 60.
            assertTrue(text(shan, R.id.time_text) + " for " + left + " s", Math.abs(shown - left) <= 2
                    && Integer.parseInt(hms[1]) < 60 && Integer.parseInt(hms[2]) < 60);
        }
    }

    @Test
    public void beautySalesListTheStagesAndATapOpensOne() {
        FragmentTabActivity tabs = openMall();
        shop(tabs).getOn_sacle_more().performClick();
        HomeOnscaleActivity onscale = follow(tabs, HomeOnscaleActivity.class).get();
        Store.Stage stage = store().stages.get(1);
        ServerRule.await(() -> shows(onscale, stage.title));
        // Rows live in the list inside the pull-to-refresh wrapper, so the tap goes to
        // getRefreshableView.
        tapRow(((PullToRefreshListView) onscale.findViewById(R.id.listview)).getRefreshableView(), stage.title);
        SpecialScaleActivity special = follow(onscale, SpecialScaleActivity.class).get();
        // The sale screen gets the stage id as an int scaleid extra and then shows the stage's
        // title.
        assertEquals(stage.id, special.getIntent().getIntExtra("scaleid", 0));
        ServerRule.await(() -> text(special, R.id.title_text).equals(stage.title));
    }

    @Test
    public void specialSaleShowsItsTitlePromotionPageAndGoodsPageByPage() {
        FragmentTabActivity tabs = openMall();
        Store.Stage stage = store().stages.get(2);
        List<String> kept = stage.goods;
        try {
            // Twelve goods make two pages, of ten and two, so one pull-up is needed for the rest.
            stage.goods = Arrays.asList("g18", "g01", "g02", "g03", "g04", "g05", "g06", "g07", "g08", "g09", "g10", "g11");
            List<String> all = stage.goods.stream().map(MallFixture::title).collect(Collectors.toList());
            tapRow(shop(tabs).getSaleListView(), stage.title);
            SpecialScaleActivity special = follow(tabs, SpecialScaleActivity.class).get();
            HomePrductView view = (HomePrductView) special.findViewById(R.id.Video_view);
            ServerRule.await(() -> goodsTitles(special).equals(all.subList(0, 10)));
            assertEquals(stage.title, text(special, R.id.title_text));
            assertEquals(stage.promotion_content_url, shadowOf(view.getWeb()).getLastLoadedUrl());
            ServerRule.pullUp(view);
            ServerRule.await(() -> goodsTitles(special).equals(all));
            // A second pull-up finds no goods beyond the twelve and leaves the list unchanged.
            ServerRule.pullUp(view);
            assertEquals(all, goodsTitles(special));
            assertFalse(view.pullToRefresh(false));
        } finally {
            stage.goods = kept;
        }
    }
}
