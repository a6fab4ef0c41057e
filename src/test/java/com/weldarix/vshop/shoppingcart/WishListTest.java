/*
 * Tests the wish tab of the cart screen, opened through the "type" extra the way the "my" page
 * opens it, against the stub server's wish list for the fixture user. Each test replaces that list
 * through openWishes. begin snapshots the list, and end restores it after requests are awaited, so
 * tests may clear and delete wishes without affecting one another. Rows are counted without the
 * list header, and whether a row is checked is read from the goodsModel item behind it. Page sizes
 * of 10 show in the counts: 10 on first load, then the rest after a pull-up.
 */
package com.weldarix.vshop.shoppingcart;

import static com.weldarix.vshop.shoppingcart.CartFixture.cart;
import static com.weldarix.vshop.shoppingcart.CartFixture.cartRow;
import static com.weldarix.vshop.shoppingcart.CartFixture.click;
import static com.weldarix.vshop.shoppingcart.CartFixture.inWish;
import static com.weldarix.vshop.shoppingcart.CartFixture.position;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.shoppingcart.FragmentWishs;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Issue 6, job 7: the wish list screen. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    /**
     * This is a copy of the user's wishes taken in begin. openWishes clears and refills the live
     * list in place, so the copy is what end restores from.
     */
    private List<Store.Wish> saved;

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @Before
    public void begin() throws Exception {
        CartFixture.begin();
        saved = new ArrayList<>(CartFixture.serverUser().wishes);
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
        CartFixture.end();
        // The list is restored in place with clear and addAll, so the store keeps the same list
        // object it had.
        CartFixture.serverUser().wishes.clear();
        CartFixture.serverUser().wishes.addAll(saved);
    }

    /** The wish tab of the cart screen (as the "my" page opens it), the server's wish list being these goods. */
    private static View openWishes(String... hashids) {
        List<Store.Wish> list = CartFixture.serverUser().wishes;
        list.clear();
        for (String h : hashids) {
            Store.Wish w = new Store.Wish();
            // A hashid starting with "p" becomes a "product" wish; any other becomes "goods". This
            // is how p01 in the paging test gets the product type.
            w.type = h.startsWith("p") ? "product" : "goods";
            w.hashid = h;
            list.add(w);
        }
        // "whishes" is passed exactly as spelled, since it is the value that selects the wish tab.
        ShoppingCartActivity screen = CartFixture.open(ShoppingCartActivity.class, new Intent().putExtra("type", "whishes"));
        return CartFixture.fragment(screen, FragmentWishs.class).getView();
    }

    private static PullToRefreshListView wishes(View tab) {
        return (PullToRefreshListView) tab.findViewById(R.id.wish_product_list);
    }

    /** Rows shown, without the list's header row. */
    private static int rows(View tab) {
        // The header row is always counted by the ListView, so one is subtracted; an empty tab
        // gives 0.
        return wishes(tab).getRefreshableView().getCount() - 1;
    }

    private static boolean checked(ListView list, String hashid) {
        return ((goodsModel) list.getItemAtPosition(position(list, hashid))).getIschecked();
    }

    @Test
    public void afterADeleteAtTheEndOfTheListAPullUpStillLoadsPageTwo() {
        // There are 14 wishes. The first load shows 10, and the pull-ups bring the total to 14,
        // with the second pull-up finding nothing more.
        View tab = openWishes("g01", "g02", "g03", "g04", "g05", "g06", "g07", "g08", "g09", "g10", "g11", "g12", "g13", "g14");
        ListView list = wishes(tab).getRefreshableView();
        ServerRule.await(() -> rows(tab) == 10);
        ServerRule.pullUp(wishes(tab));
        ServerRule.pullUp(wishes(tab));
        assertEquals(14, rows(tab));
        click(list, "g01");
        click(list, "g02");
        tab.findViewById(R.id.delete).performClick();
        // Deleting g01 and g02 reloads from page one: 12 wishes remain, and 10 show.
        ServerRule.await(() -> !inWish("g02") && rows(tab) == 10);
        ServerRule.pullUp(wishes(tab));
        // The pull-up after the delete must load the remaining 2, giving 12 = 14 - 2.
        assertEquals(12, rows(tab));
    }

    @Test
    public void wishListPagesDeletesCheckedAndLongPressedRowsAndMovesCheckedGoodsToTheCart() {
        View tab = openWishes("g02", "g03", "g04", "g01", "g05", "g06", "g07", "g08", "g09", "g10", "g11", "p01");
        ListView list = wishes(tab).getRefreshableView();
        ServerRule.await(() -> rows(tab) == 10);
        // A pull-up with pullToRefresh(false) loads the last 2 of the 12 wishes.
        wishes(tab).pullToRefresh(false);
        ServerRule.await(() -> rows(tab) == 12);

        int g02 = position(list, "g02");
        // The long-click listener is invoked directly with g02's row view, using its position as
        // both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, CartFixture.row(list, "g02"), g02, g02);
        // The dialog's left button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();
        // After one delete, 11 wishes remain and the list restarts at page one, so 10 rows show.
        ServerRule.await(() -> !inWish("g02") && rows(tab) == 10);
        assertEquals("已删除1件商品", CartFixture.toast());

        click(list, "g03");
        click(list, "g04");
        assertTrue(checked(list, "g03"));
        tab.findViewById(R.id.delete).performClick();
        // Deleting the two checked goods leaves 9 wishes, which fit on one page. g01 stays because
        // it was never checked.
        ServerRule.await(() -> !inWish("g03") && !inWish("g04") && rows(tab) == 9);
        assertEquals("已删除2件商品", CartFixture.toast());
        assertTrue(inWish("g01"));

        click(list, "g05");
        click(list, "p01");
        // g05 (goods) and p01 (product) are both checked, but only g05 becomes a cart row. p01
        // ends up unchecked after the action.
        tab.findViewById(R.id.add_cart).performClick();
        assertEquals("成功加入购物车", CartFixture.toast());
        assertEquals(1, cart().size());
        assertEquals(ServerRule.SERVER.store().goods("g05").title, cartRow("g05").getTitle());
        assertFalse(checked(list, "p01"));

        tab.findViewById(R.id.checkall).performClick();
        // Positions start at 1 because position 0 is the header row.
        for (int i = 1; i <= rows(tab); i++) {
            assertTrue(((goodsModel) list.getItemAtPosition(i)).getIschecked());
        }
    }
}
