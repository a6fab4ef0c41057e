/*
 * Tests the cart screen and checkout under Robolectric. Each test starts from a new event bus, an
 * empty local cart and a fresh login, and ends by waiting on ServerRule and closing the opened
 * screens. Rows are written straight into the local database with chosen prices and counts before
 * the cart opens. Each tap is followed by a frame, so the footer's count and total are redrawn
 * before they are read. Rows stored for a second user check that the list, totals and badge count
 * cover only the logged-in user, and the checkout tests depend on the stub server's preparation
 * reply.
 */
package com.weldarix.vshop.shoppingcart;

import static com.weldarix.vshop.shoppingcart.CartFixture.cart;
import static com.weldarix.vshop.shoppingcart.CartFixture.cartRow;
import static com.weldarix.vshop.shoppingcart.CartFixture.putInCart;
import static com.weldarix.vshop.shoppingcart.CartFixture.row;
import static com.weldarix.vshop.shoppingcart.CartFixture.started;
import static com.weldarix.vshop.shoppingcart.CartFixture.text;
import static com.weldarix.vshop.shoppingcart.CartFixture.userHash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.model.orderPrepareModel.PreparationsEntity.DetailsEntity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailCommentFragment;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.util.THDatabaseLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Issue 6, jobs 4 and 5: the cart and the checkout from it; the totals, the preparation's branches, the cart per user. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * The key of a second user; its rows share the table, and no test may see or change them
     * through this user's cart.
     */
    private static final String OTHER = "someone-else";
    private static final String CHANGED = "购物车部分商品信息有了变化,我们为您更新了购物车,请重新提交订单";

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @Before
    public void begin() throws Exception {
        CartFixture.begin();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
        CartFixture.end();
    }

    private static ShoppingCartActivity openCart() {
        return CartFixture.open(ShoppingCartActivity.class, new Intent());
    }

    private static ListView rows(ShoppingCartActivity cart) {
        return (ListView) cart.findViewById(R.id.buy_product_list);
    }

    /** Rows shown, without the footer. */
    private static int shown(ShoppingCartActivity cart) {
        // The adapter holds one footer row beyond the cart rows, so it is subtracted.
        return rows(cart).getAdapter().getCount() - 1;
    }

    private static CheckBox box(ShoppingCartActivity cart, String hashid) {
        return (CheckBox) row(rows(cart), hashid).findViewById(R.id.checkbox);
    }

    /**
     * Clicks and then runs a frame, so that text and rows changed by the click are laid out before
     * assertions.
     */
    private static void tap(View v) {
        v.performClick();
        CartFixture.frame();
    }

    @Test
    public void cartShowsTheUsersRowsChangesQuantitiesChecksDeletesAndOpensAProduct() {
        putInCart(userHash(), "g01", 168.0, 1);
        putInCart(userHash(), "g06", 99.0, 2);
        putInCart(OTHER, "g06", 99.0, 4);
        ShoppingCartActivity cart = openCart();
        assertEquals(2, shown(cart));

        // The plus button stores the new count at once: g01 goes from 1 to 2 in the database.
        tap(row(rows(cart), "g01").findViewById(R.id.numpicker_plusbtn));
        assertEquals(2, cartRow("g01").getCount());
        ((EditText) row(rows(cart), "g06").findViewById(R.id.numpicker_numetx)).setText("5");
        assertEquals(5, cartRow("g06").getCount());

        tap(box(cart, "g01"));
        // With only g01 checked, the count is 2 and the total is 2 × 168 = 336.00.
        assertEquals("结算(2)", text(cart, R.id.pay));
        assertEquals("合计:¥336.00", text(cart, R.id.allmoney));
        tap(cart.findViewById(R.id.checkall));
        // With all rows checked, the count is 2 + 5 = 7 and the total is 336 + 5 × 99 = 831.00.
        assertEquals("结算(7)", text(cart, R.id.pay));
        assertEquals("合计:¥831.00", text(cart, R.id.allmoney));

        // A row opens the product with its hash id only: the page still shows it and adds it to the cart.
        CartFixture.click(rows(cart), "g06");
        Intent intent = started(cart, ProductDetailActivity.class);
        assertEquals("g06", intent.getStringExtra("hashid"));
        ProductDetailActivity product = CartFixture.detail(intent);
        Fragment comments = CartFixture.fragment(product, ProductDetailCommentFragment.class);
        ServerRule.await(() -> "还没有人评论哦,快来抢沙发吧".equals(text(comments, R.id.base_empty_text)));
        product.findViewById(R.id.addcart).performClick();
        assertEquals("已成功加入购物车", CartFixture.toast());
        // Adding from the product page raises the existing row from 5 to 6 rather than adding a
        // second row.
        assertEquals(6, cartRow("g06").getCount());

        // With every row checked, delete empties this user's cart and list, while OTHER's row
        // keeps its count of 4.
        tap(cart.findViewById(R.id.delete));
        assertTrue(cart().isEmpty());
        assertEquals(0, shown(cart));
        List<ShoppingCart> other = ShoppingCartDaoHelper.getInstance().getDataByKey(OTHER);
        assertEquals(4, other.get(0).getCount());
    }

    @Test
    public void backFromTheProductTheCartShowsTheStoredQuantityAndTotal() {
        putInCart(userHash(), "g06", 99.0, 5);
        // Built outside CartFixture.open, so end() does not destroy this controller; pause and
        // stop imitate leaving the cart for the product page.
        ActivityController<ShoppingCartActivity> c = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        tap(box(c.get(), "g06"));
        assertEquals("结算(5)", text(c.get(), R.id.pay));
        CartFixture.click(rows(c.get()), "g06");
        c.pause().stop();
        CartFixture.detail(started(c.get(), ProductDetailActivity.class)).findViewById(R.id.addcart).performClick();
        // Resuming the same cart must show the stored count 6 in the row, with the total 6 × 99 =
        // 594.00.
        c.start().resume();
        CartFixture.frame();
        assertEquals("6", ((EditText) row(rows(c.get()), "g06").findViewById(R.id.numpicker_numetx)).getText().toString());
        assertEquals("结算(6)", text(c.get(), R.id.pay));
        assertEquals("合计:¥594.00", text(c.get(), R.id.allmoney));
    }

    @Test
    public void aCheckTappedInACartOpenedOverAnotherCartStaysChecked() {
        putInCart(userHash(), "g06", 99.0, 2);
        ActivityController<ShoppingCartActivity> c = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        CartFixture.click(rows(c.get()), "g06");
        c.pause().stop();
        ProductDetailActivity product = CartFixture.detail(started(c.get(), ProductDetailActivity.class));
        // The product page's right title menu starts a second cart screen while the first cart is
        // stopped.
        product.findViewById(R.id.title_right_menu).performClick();
        ShoppingCartActivity second = CartFixture.open(ShoppingCartActivity.class, started(product, ShoppingCartActivity.class));
        tap(box(second, "g06"));
        assertTrue(box(second, "g06").isChecked());
        // Count 2 is g06's stored quantity.
        assertEquals("结算(2)", text(second, R.id.pay));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void checkoutAsksForThePreparationAndOpensTheOrderConfirmationWithTheCheckedRows() {
        putInCart(userHash(), "g01", 168.0, 1);
        putInCart(userHash(), "g03", 89.0, 2);
        putInCart(userHash(), "g06", 99.0, 1);
        ShoppingCartActivity cart = openCart();
        // With nothing checked, pay only shows a toast, and no activity is started.
        tap(cart.findViewById(R.id.pay));
        assertEquals("没有选择任何商品", CartFixture.toast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        tap(box(cart, "g01"));
        tap(box(cart, "g03"));
        tap(cart.findViewById(R.id.pay));
        // The preparation request is asynchronous; peek waits without taking the intent, which
        // started() then takes.
        ServerRule.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent confirm = started(cart, ConfirmOrderActivity.class);
        List<ShoppingCart> goods = (List<ShoppingCart>) confirm.getSerializableExtra("goods");
        assertEquals(2, goods.size());
        assertEquals("g01", goods.get(0).getHashid());
        assertEquals("g03", goods.get(1).getHashid());
        DetailsEntity details = (DetailsEntity) confirm.getSerializableExtra("ordetails");
        // The preparation gives an items price of 168 + 2 × 89 = 346.00 and an amount of 1 + 2 =
        // 3; the unchecked g06 is left out of both.
        assertEquals("346.00", details.getItems_price());
        assertEquals(3, details.getItems_amount());
    }

    @Test
    public void thePreparationUpdatesChangedLinesAndRemovesGoneOnesInTheLocalCart() {
        putInCart(userHash(), "g01", 168.0, 1);
        // g04 is stored at price 1.0 and count 9; after the preparation it must hold 139.0 and 5,
        // and g13 must be removed.
        putInCart(userHash(), "g04", 1.0, 9);
        putInCart(userHash(), "g13", 49.0, 1);
        ShoppingCartActivity cart = openCart();
        tap(cart.findViewById(R.id.checkall));
        tap(cart.findViewById(R.id.pay));
        // Waits until g13 is gone from the local cart, which marks the end of the preparation's
        // handling.
        ServerRule.await(() -> cartRow("g13") == null);

        assertEquals(CHANGED, CartFixture.toast());
        // A changed cart stops the checkout: the update toast is shown, and no confirmation is
        // started.
        assertNull(shadowOf(cart).getNextStartedActivity());
        ShoppingCart updated = cartRow("g04");
        assertEquals(139.0, updated.getPrice(), 0);
        assertEquals(5, updated.getCount());
        assertTrue(updated.getIschecked());
        assertEquals(168.0, cartRow("g01").getPrice(), 0);
        assertEquals(2, shown(cart));
        // g01 and g04 remain in the list, and the check-all box is unchecked after the rewrite.
        assertFalse(((CheckBox) cart.findViewById(R.id.checkall)).isChecked());
    }

    @Test
    public void totalsSumPriceTimesCountOfTheCheckedRowsAndTheBadgeCountSumsTheUsersRows() {
        putInCart(userHash(), "g01", 12.5, 2);
        putInCart(userHash(), "g03", 0.1, 3);
        putInCart(OTHER, "g03", 5.0, 7);
        ShoppingCartActivity cart = openCart();
        // Rows start unchecked, so the count is 0.
        assertEquals("结算(0)", text(cart, R.id.pay));
        tap(cart.findViewById(R.id.checkall));
        assertEquals("结算(5)", text(cart, R.id.pay));
        // The total is 2 × 12.5 + 3 × 0.1 = 25.30, shown in both allmoney and pay_all; OTHER's 7
        // of g03 are not counted.
        assertEquals("合计:¥25.30", text(cart, R.id.allmoney));
        assertEquals("合计:¥25.30", text(cart, R.id.pay_all));
        tap(box(cart, "g01"));
        assertEquals("结算(3)", text(cart, R.id.pay));
        // Unchecking g01 leaves 3 × 0.1 = 0.30 and a count of 3.
        assertEquals("合计:¥0.30", text(cart, R.id.allmoney));
        // The badge sums the user's stored counts, 2 + 3, whether or not rows are checked; OTHER's
        // 7 are left out.
        assertEquals(5, ShoppingCartDaoHelper.getInstance().CartCount());
    }

    /** An unchecked row is stored so: the cart read again from the database (as after a restart) shows it unchecked. */
    @Test
    public void anUncheckedRowStaysUncheckedWhenTheCartIsReadAgain() {
        putInCart(userHash(), "g03", 89.0, 2);
        ShoppingCartActivity cart = openCart();
        // Two taps: the row is checked, then unchecked again.
        tap(box(cart, "g03"));
        tap(box(cart, "g03"));
        CartFixture.end();
        // Clearing the DAO session's identity scope makes the next read load rows from the
        // database instead of returning cached entities.
        THDatabaseLoader.getDaoSession().clear();
        assertFalse(box(openCart(), "g03").isChecked());
    }

    @Test
    public void aCheckedRowStaysCheckedWhenTheCartIsRedrawnAndOpenedAgain() {
        putInCart(userHash(), "g01", 168.0, 1);
        putInCart(userHash(), "g03", 89.0, 2);
        tap(box(openCart(), "g03"));
        // One tap stores the check, and the row's count stays at 2.
        assertTrue(cartRow("g03").getIschecked());
        assertEquals(2, cartRow("g03").getCount());
        CartFixture.end();

        ShoppingCartActivity again = openCart();
        // A new cart screen reads the stored check state: g03 is checked and g01 is not.
        assertTrue(box(again, "g03").isChecked());
        assertFalse(box(again, "g01").isChecked());
    }
}
