/*
 * Drives checkout through the app screens against the server. Each test fills the cart through
 * OrderFixture and opens the confirmation screen, then reads its labels. Tests that place an order
 * then compare the stored order with what the screen showed. Payment runs the payment screen with
 * a scripted answer and hands its result back, so the screen after payment opens from the recorded
 * intent. Tests that change the shared store do so under its lock and undo the change in a finally
 * block.
 */
package com.weldarix.vshop.order;

import static com.weldarix.vshop.order.OrderFixture.confirm;
import static com.weldarix.vshop.order.OrderFixture.next;
import static com.weldarix.vshop.order.OrderFixture.pay;
import static com.weldarix.vshop.order.OrderFixture.placeOrder;
import static com.weldarix.vshop.order.OrderFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.ui.order.MyOrderActivity;
import com.weldarix.vshop.ui.order.OrderFailActivity;
import com.weldarix.vshop.ui.order.OrderSuccessActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Issue 7, jobs 1-2: confirm an order from the cart, pay it, and the screens after payment; the shipping and total rules. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {
    /**
     * The signed-in user; its orders and default address are read on the server side.
     */
    private Store.User u;

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    @Before
    public void login() throws Exception {
        // Signing in also gives the user a default address, which the address line and the placed
        // order's address are checked against.
        u = OrderFixture.login();
    }

    @Test
    public void job1_confirmShowsLinesTotalsAndAddressAndAnUnpaidAnswerLeavesTheOrderUnpaid() {
        ConfirmOrderActivity screen = confirm(OrderFixture.cart("g03", 1));
        Store.Address a = ServerRule.SERVER.store().defaultAddress(u);
        // One g03 at ¥89.00 plus ¥10.0 standard shipping makes ¥99.00. The upgrade below makes
        // shipping ¥22.0 and the total ¥111.00, so it adds ¥12 on top of the standard price.
        assertEquals("1件", text(screen, R.id.count));
        assertEquals("¥89.00", text(screen, R.id.all_money));
        assertEquals("¥10.0 普通快递", text(screen, R.id.shipping_price));
        assertEquals("合计:¥99.00", text(screen, R.id.allmoney));
        assertEquals(a.province + a.city + a.district + a.address, text(screen, R.id.address_text));
        screen.findViewById(R.id.send_vip).performClick();
        assertEquals("¥22.0 金牌快递", text(screen, R.id.shipping_price));
        assertEquals("合计:¥111.00", text(screen, R.id.allmoney));
        // radio2 moves payment off the default wx channel that the shipping rule test finds, which
        // is why the charge names another channel.
        screen.findViewById(R.id.radio2).performClick();

        Store.Order o = placeOrder(screen, u);
        // The fail answer leaves the order unpaid, yet the confirmation still finishes and the
        // failure screen opens.
        String charge = pay(screen, "fail");
        assertTrue(charge.contains("\"order_no\":\"" + o.orderid + "\""));
        assertTrue(charge.contains("\"channel\":\"alipay\""));
        OrderFailActivity fail = next(screen, OrderFailActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("支付失败", text(fail, R.id.title_text));
        assertEquals("notpay", o.status);
        // The server kept the upgraded shipping and its ¥111 total, not the standard ¥99.
        assertEquals(1, o.is_shipping_prime);
        assertEquals(111.0, o.total_pay, 0.001);
        assertEquals(a.id, o.address.id);

        fail.findViewById(R.id.seeorder).performClick();
        MyOrderActivity orders = next(fail, MyOrderActivity.class);
        assertTrue(fail.isFinishing());
        // The row is found in the all tab, pulling up pages if needed, and shows the unpaid label.
        PullToRefreshListView all = OrderFixture.tab(orders, "all");
        assertEquals("待支付", text(OrderFixture.rowView(all, OrderFixture.row(all, o.orderid)), R.id.order_state));
    }

    @Test
    public void job2_aPaidAnswerOpensSuccessWhereHomeClosesTheCartAndSeeOrderOpensMyOrders() {
        // The cart activity is kept so the test can show that home on the success screen finishes
        // it too.
        ShoppingCartActivity cart = OrderFixture.cart("g01", 1);
        ConfirmOrderActivity screen = confirm(cart);
        placeOrder(screen, u);
        pay(screen, "success");
        OrderSuccessActivity success = next(screen, OrderSuccessActivity.class);
        assertEquals("支付成功", text(success, R.id.title_text));
        success.findViewById(R.id.gohome).performClick();
        assertTrue(success.isFinishing());
        assertTrue(cart.isFinishing());

        // A success screen built without an intent still opens my orders from its see-order
        // button.
        OrderSuccessActivity again = Robolectric.buildActivity(OrderSuccessActivity.class).setup().get();
        again.findViewById(R.id.seeorder).performClick();
        next(again, MyOrderActivity.class);
        assertTrue(again.isFinishing());
    }

    /** The goods sold out while the confirmation was open: the refused order ends the wait and says so. */
    @Test
    public void aRefusedOrderDismissesTheLoadingDialog() {
        ConfirmOrderActivity screen = confirm(OrderFixture.cart("g03", 1));
        Store.Goods g = ServerRule.SERVER.store().goods("g03");
        // The store is shared with the server, so the flag is set under its lock and reset in
        // finally for later tests.
        synchronized (ServerRule.SERVER.store()) {
            g.is_soldout = 1;
        }
        try {
            screen.findViewById(R.id.pay).performClick();
            // The latest dialog is the loading dialog the pay tap opened; the refusal must close
            // it.
            Dialog wait = ShadowDialog.getLatestDialog();
            ServerRule.await(() -> !wait.isShowing());
            assertEquals("网络错误", OrderFixture.toast());
            assertFalse(screen.isFinishing());
        } finally {
            synchronized (ServerRule.SERVER.store()) {
                g.is_soldout = 0;
            }
        }
    }

    @Test
    public void ruleShippingIsFreeFromTheThresholdOnAndTheUpgradeAddsItsPrice() {
        ConfirmOrderActivity screen = confirm(OrderFixture.cart("g06", 1));
        // g06 costs ¥99.00 with free shipping, so it reaches the threshold that g03 at ¥89.00
        // misses; the upgrade then costs only its ¥12.0.
        assertEquals("¥0.00 普通快递 已包邮", text(screen, R.id.shipping_price));
        assertEquals("合计:¥99.00", text(screen, R.id.allmoney));
        screen.findViewById(R.id.send_vip).performClick();
        assertEquals("¥12.0 金牌快递", text(screen, R.id.shipping_price));
        assertEquals("合计:¥111.00", text(screen, R.id.allmoney));
        // A second tap turns the upgrade off and free shipping returns; a third turns it on again
        // before the order is placed.
        screen.findViewById(R.id.send_vip).performClick();
        assertTrue(text(screen, R.id.shipping_price).endsWith("已包邮"));
        assertEquals("合计:¥99.00", text(screen, R.id.allmoney));
        screen.findViewById(R.id.send_vip).performClick();

        Store.Order o = placeOrder(screen, u);
        assertEquals(12.0, o.shipping_price, 0.001);
        assertEquals(111.0, o.total_pay, 0.001);
        assertEquals("wx", o.pay_channel);
    }

    @Test
    public void ruleTotalsSumEachLineTimesItsCount() {
        // Two g03 at ¥89 are ¥178, so the g04 line is ¥139, giving ¥317 for 3 pieces with no
        // shipping added.
        ConfirmOrderActivity screen = confirm(OrderFixture.cart("g03", 2, "g04", 1));
        assertEquals("3件", text(screen, R.id.count));
        assertEquals("¥317.00", text(screen, R.id.all_money));
        assertEquals("合计:¥317.00", text(screen, R.id.allmoney));

        Store.Order o = placeOrder(screen, u);
        assertEquals(2, o.goods.size());
        assertEquals(3, o.goods.get(0).amount + o.goods.get(1).amount);
        assertEquals(317.0, o.total_pay, 0.001);
    }
}
