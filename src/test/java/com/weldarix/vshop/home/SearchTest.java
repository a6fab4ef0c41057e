/*
 * Tests the goods search screen, opened directly with the extras another screen would pass,
 * against expectations rebuilt from the stub store. page1 builds an expected first page: the first
 * ten matching goods in store order or in a given sort. awaitShown polls until the shown titles
 * equal such a list. Chips come from brand, category and effect extras and from picks on the
 * category screen delivered through newIntent; sorts come from the popup list under the sort
 * button.
 */
package com.weldarix.vshop.home;

import static com.weldarix.vshop.home.MallFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.category.CategotyActivity;
import com.weldarix.vshop.ui.common.homeproductview.HomePrductView;
import com.weldarix.vshop.ui.common.searchresult.SearchResultActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import stubserver.Store;

/** Issue 5: the goods search with its keyword, filter chips, sorts, grid/list switch and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    /**
     * Extras are taken as key, value pairs; an odd count runs past the end of the array and
     * throws.
     */
    private static ActivityController<SearchResultActivity> open(String... extras) {
        ServerRule.awaitToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
    }

    /** The first page's titles of the catalogue's goods that pass, in the order given (the seed's when null). */
    private static List<String> page1(Predicate<Store.Goods> filter, Comparator<Store.Goods> order) {
        List<Store.Goods> found = new ArrayList<>();
        for (Store.Goods g : store().goods) {
            if (filter.test(g)) {
                found.add(g);
            }
        }
        // List.sort is stable, so goods that tie under the order, such as two at the same price,
        // keep store order.
        if (order != null) {
            found.sort(order);
        }
        List<String> out = new ArrayList<>();
        // At most ten titles: a filter matching 3 goods gives 3, and one matching 12 gives the
        // first 10.
        for (Store.Goods g : found.subList(0, Math.min(10, found.size()))) {
            out.add(g.title);
        }
        return out;
    }

    private static void awaitShown(SearchResultActivity a, List<String> titles) {
        ServerRule.await(() -> goodsTitles(a).equals(titles));
    }

    private static void search(SearchResultActivity a, String keyword) {
        ((TextView) a.findViewById(R.id.title_search_ets)).setText(keyword);
        a.findViewById(R.id.search_magnifier_ivs).performClick();
    }

    private static ViewGroup chips(SearchResultActivity a) {
        return (ViewGroup) a.findViewById(R.id.filt_name);
    }

    @Test
    public void keywordsFindTheirGoodsAndAnEmptyFirstPageShowsTheNoDataText() {
        SearchResultActivity a = open("keywords", "面霜").get();
        assertEquals("面霜", text(a, R.id.title_search_ets));
        awaitShown(a, page1(g -> g.title.contains("面霜"), null));
        assertEquals(View.GONE, a.findViewById(R.id.null_data).getVisibility());

        // A keyword containing a space still finds one goods, g11.
        search(a, "spf50 60");
        awaitShown(a, Arrays.asList(title("g11")));

        // A keyword with no match must show the no-data text in place of the goods list, and the
        // next hit must hide it again.
        search(a, "无此商品");
        ServerRule.await(() -> a.findViewById(R.id.null_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.product_list).getVisibility());

        search(a, "口红");
        awaitShown(a, Arrays.asList(title("g07")));
        assertEquals(View.GONE, a.findViewById(R.id.null_data).getVisibility());
    }

    @Test
    public void filterChipsCanBeRemovedAndACategoryPickedHereJoinsThem() {
        ActivityController<SearchResultActivity> c = open("brandname", "碧泉", "brand_id", "2");
        SearchResultActivity a = c.get();
        assertEquals(Arrays.asList("碧泉"), texts(chips(a), 0));
        awaitShown(a, page1(g -> g.brand_id.equals("2"), null));

        // The category button opens the category screen. A pick there finishes that screen, and
        // the intent it starts is handed back to this same screen through newIntent, adding a chip
        // beside the brand.
        a.findViewById(R.id.category).performClick();
        CategotyActivity cat = follow(a, CategotyActivity.class).get();
        tapRow((ListView) cat.findViewById(R.id.category_sort), "品类");
        ListView cats = (ListView) cat.findViewById(R.id.category_cate_detial);
        ServerRule.await(() -> texts(cats, 0).contains("爽肤水"));
        tapRow(cats, "爽肤水");
        assertTrue(cat.isFinishing());
        c.newIntent(shadowOf(cat).getNextStartedActivity());
        assertEquals(Arrays.asList("碧泉", "爽肤水"), texts(chips(a), 0));
        awaitShown(a, page1(g -> g.brand_id.equals("2") && g.category_id.equals("12"), null));

        // Removing the first chip drops the brand filter and keeps the category one.
        chips(a).getChildAt(0).performClick();
        assertEquals(Arrays.asList("爽肤水"), texts(chips(a), 0));
        awaitShown(a, page1(g -> g.category_id.equals("12"), null));

        chips(a).getChildAt(0).performClick();
        // With the last chip gone the chip row hides and the whole catalogue comes back.
        assertEquals(View.GONE, chips(a).getVisibility());
        awaitShown(a, page1(g -> true, null));
    }

    @Test
    public void theFiveSortsOrderTheResultsAndTheListViewShowsThemToo() {
        SearchResultActivity a = open("effectname", "补水", "effect_id", "1").get();
        Predicate<Store.Goods> moist = g -> g.effect_id.equals("1");
        // Orders by popup position: the first, null, keeps store order, followed by price up,
        // price down, sales down and newest first.
        List<Comparator<Store.Goods>> orders = Arrays.asList(null,
                Comparator.comparingDouble((Store.Goods g) -> g.price),
                Comparator.comparingDouble((Store.Goods g) -> g.price).reversed(),
                Comparator.comparingInt((Store.Goods g) -> g.sales).reversed(),
                Comparator.comparing((Store.Goods g) -> g.time).reversed());
        List<String> labels = Arrays.asList("综合排序", "价格从低到高", "价格从高到低", "销量从高到低", "上新时间");
        awaitShown(a, page1(moist, null));
        // Walks the positions from last to first, so the first pick differs from the default and
        // the last one returns to it.
        for (int i = orders.size() - 1; i >= 0; i--) {
            a.findViewById(R.id.sort).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
            List<String> shown = new ArrayList<>();
            for (int j = 0; j < list.getAdapter().getCount(); j++) {
                shown.add(text(list.getAdapter().getView(j, null, list), R.id.tv_item_title));
            }
            assertEquals(labels, shown);
            // The click passes a null view and the position as id; the popup must close and the
            // button must take the picked label.
            list.performItemClick(null, i, i);
            assertFalse(popup.isShowing());
            assertEquals(labels.get(i), text(a, R.id.sort));
            awaitShown(a, page1(moist, orders.get(i)));
        }
        // Guards the data: if price order and sales order gave the same page, the sort checks
        // could pass without the sort being applied.
        assertNotEquals(page1(moist, orders.get(1)), page1(moist, orders.get(3)));

        RecyclerView goods = ((HomePrductView) a.findViewById(R.id.product_list)).getmRecycleView();
        // The switch leaves the grid layout and goes back again, each time with the same results.
        a.findViewById(R.id.listview_change).performClick();
        assertFalse(goods.getLayoutManager() instanceof GridLayoutManager);
        awaitShown(a, page1(moist, null));
        a.findViewById(R.id.listview_change).performClick();
        assertTrue(goods.getLayoutManager() instanceof GridLayoutManager);
        awaitShown(a, page1(moist, null));
    }

    @Test
    public void pullingUpLoadsTheNextPageUntilAnEmptyOneAndPullingDownOrANewSortStartsOver() {
        SearchResultActivity a = open().get();
        HomePrductView view = (HomePrductView) a.findViewById(R.id.product_list);
        List<String> all = new ArrayList<>();
        for (Store.Goods g : store().goods) {
            all.add(g.title);
        }
        // With no filter, one pull-up after the first page of ten shows the whole store, so the
        // store is expected to fit in two pages of ten.
        awaitShown(a, all.subList(0, 10));
        ServerRule.pullUp(view);
        awaitShown(a, all);
        ServerRule.pullUp(view);
        assertEquals(all, goodsTitles(a));
        assertFalse(view.pullToRefresh(false));

        // Pulling down starts again from the first page, and paging works again after it.
        assertTrue(view.pullToRefresh(true));
        awaitShown(a, all.subList(0, 10));
        ServerRule.pullUp(view);
        awaitShown(a, all);

        // After a pull-up past the end, choosing position 2, price high to low, must restart from
        // page one and let the next pull-up load the rest again.
        ServerRule.pullUp(view);
        a.findViewById(R.id.sort).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView)).performItemClick(null, 2, 2);
        awaitShown(a, page1(g -> true, Comparator.comparingDouble((Store.Goods g) -> g.price).reversed()));
        ServerRule.pullUp(view);
        ServerRule.await(() -> goodsTitles(a).size() == all.size());
    }

    @Test
    public void aRowReboundForOtherGoodsShowsTheirOwnSaleState() {
        SearchResultActivity a = open("keywords", "珍珠").get();
        RecyclerView list = ((HomePrductView) a.findViewById(R.id.product_list)).getmRecycleView();
        // This grey marks goods not yet on sale; the same row is later rebound to other goods and
        // must lose it.
        int grey = a.getResources().getColor(R.color.translucent_gray);
        awaitShown(a, Arrays.asList(title("g14")));
        View row = list.getChildAt(0);
        assertEquals("明日开抢", text(row, R.id.view_mask_text));
        assertEquals(grey, ((TextView) row.findViewById(R.id.text_view)).getCurrentTextColor());

        search(a, "喷雾");
        awaitShown(a, Arrays.asList(title("g13")));
        // The single row view is reused, so each rebind must set the mask and colours again rather
        // than keep the previous goods' state.
        assertSame(row, list.getChildAt(0));
        assertEquals(Arrays.asList("已售罄"), texts(row, R.id.view_mask_text));

        search(a, "口红");
        awaitShown(a, Arrays.asList(title("g07")));
        assertSame(row, list.getChildAt(0));
        assertEquals(View.GONE, row.findViewById(R.id.view_mask).getVisibility());
        assertNotEquals(grey, ((TextView) row.findViewById(R.id.text_view)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.pink1), ((TextView) row.findViewById(R.id.price)).getCurrentTextColor());
    }

    @Test
    public void aKeywordFromAnotherScreenKeepsTheChipsShownAndAFailedReloadEmptiesTheList() {
        ActivityController<SearchResultActivity> c = open("brandname", "碧泉", "brand_id", "2");
        SearchResultActivity a = c.get();
        awaitShown(a, page1(g -> g.brand_id.equals("2"), null));
        // A keyword arriving through newIntent keeps the brand chip, and the only row then shown
        // is g03.
        c.newIntent(new Intent().putExtra("keywords", "洁面"));
        assertEquals(Arrays.asList("碧泉"), texts(chips(a), 0));
        awaitShown(a, Arrays.asList(title("g03")));

        Store.Goods g = store().goods("g13");
        String was = g.title;
        try {
            // The shared store is edited only for this reload and restored in finally. After the
            // refresh the list must be empty, not still showing the earlier row.
            g.title = null;
            assertTrue(((HomePrductView) a.findViewById(R.id.product_list)).pullToRefresh(true));
            ServerRule.await(() -> goodsTitles(a).isEmpty());
        } finally {
            g.title = was;
        }
    }
}
