/*
 * Checks the my-orders screen against the user's orders on the server. The view pager's tabs each
 * list orders in certain states, pages of ten load on pull-up, and each row shows a state text and
 * state-bound buttons. Two helpers read a tab's loaded orders and its empty-state text. Most tests
 * open the screen, wait for the server's answer, then compare rows with the store. A test that
 * swaps out the user's orders does so under the store's lock and puts them back in finally.
 */
package com.weldarix.vshop.order;

import static com.weldarix.vshop.order.OrderFixture.row;
import static com.weldarix.vshop.order.OrderFixture.rowView;
import static com.weldarix.vshop.order.OrderFixture.tab;
import static com.weldarix.vshop.order.OrderFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.OrderModel;
import com.weldarix.vshop.ui.order.MyOrderActivity;
import com.weldarix.vshop.ui.order.OrderDetailActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store;

/** Issue 7, jobs 3-4: my orders by state with paging, and paying an unpaid order from the list and from its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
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
        u = OrderFixture.login();
    }

    /**
     * Position 0 is skipped, as in the fixture's row lookup, so list index i-1 holds the order at
     * adapter position i.
     */
    private static List<OrderModel> rows(PullToRefreshListView pull) {
        List<OrderModel> out = new ArrayList<>();
        for (int i = 1; i < pull.getRefreshableView().getAdapter().getCount(); i++) {
            out.add((OrderModel) pull.getRefreshableView().getAdapter().getItem(i));
        }
        return out;
    }

    /**
     * The empty-state text of one tab's page; it stays empty until that tab has had its answer.
     */
    private static String empty(MyOrderActivity orders, String type) {
        return text(OrderFixture.page(orders, type), R.id.base_empty_text);
    }

    @Test
    public void job3_theTabsListTheOrdersByStateTenAPageWithCoversCountAndTotal() {
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView all = tab(orders, "all");
        // The all tab, page 0, loads by itself with ten orders; a pull-up appends the next page.
        ServerRule.await(() -> rows(all).size() > 0);
        assertEquals(10, rows(all).size());
        all.pullToRefresh(false);
        ServerRule.await(() -> rows(all).size() > 10);
        // Each order id appears once, so the second page was appended without repeating rows of
        // the first.
        assertEquals(rows(all).size(), rows(all).stream().map(OrderModel::getOrderid).distinct().count());

        // The delivered sample has three pieces worth ¥416.00, and its row shows all three cover
        // images.
        Store.Order delivered = OrderFixture.order(u, "delivered");
        View row = rowView(all, row(all, delivered.orderid));
        assertEquals(delivered.orderid, text(row, R.id.order_num));
        assertEquals("共3件商品", text(row, R.id.items_amount));
        assertEquals("合计:¥416.00", text(row, R.id.total_pay));
        assertEquals("已收货", text(row, R.id.order_state));
        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }

        // Pairs of tab type and the space-separated statuses that tab may list.
        String[] tabs = {"notpay", "notpay paying", "notreceive", "paid allocating allocated dispatching dispatched shipping shipped delivering",
                "notcomment", "delivered"};
        // t steps over pairs, so t/2+1 gives pages 1, 2 and 3 for notpay, notreceive and
        // notcomment; page 0 is all.
        for (int t = 0; t < tabs.length; t += 2) {
            ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(t / 2 + 1, false);
            PullToRefreshListView shown = tab(orders, tabs[t]);
            ServerRule.await(() -> rows(shown).size() > 0);
            for (OrderModel o : rows(shown)) {
                // Every loaded row's status must be among the tab's allowed ones; the message
                // names the tab and the stray status.
                assertTrue(tabs[t] + " lists " + o.getStatus(), Arrays.asList(tabs[t + 1].split(" ")).contains(o.getStatus()));
            }
        }
    }

    /** After a rotation the tab shown loads again, and so does the next one the user picks. */
    @Test
    public void theTabsStillLoadAfterTheScreenIsRecreated() {
        // Page 1 is notpay; recreate() rebuilds the activity as after a rotation, and both the
        // restored tab and page 2 must still fetch rows.
        ActivityController<MyOrderActivity> c = Robolectric.buildActivity(MyOrderActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1, false);
        c.recreate();
        PullToRefreshListView notpay = tab(c.get(), "notpay");
        ServerRule.await(() -> rows(notpay).size() > 0);
        ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(2, false);
        PullToRefreshListView notreceive = tab(c.get(), "notreceive");
        ServerRule.await(() -> rows(notreceive).size() > 0);
    }

    @Test
    public void aCancelAfterTheLastPageReloadsAndAPullUpStillLoadsPageTwo() throws Exception {
        // The new unpaid order is the newest, so it can be reached and cancelled from its detail.
        Store.Order o = OrderFixture.newOrder(u, "g03");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView all = tab(orders, "all");
        ServerRule.await(() -> rows(all).size() == 10);
        // Two pull-ups take the list past its last page, so total counts every order the user has.
        ServerRule.pullUp(all);
        ServerRule.pullUp(all);
        int total = rows(all).size();
        OrderDetailActivity detail = OrderFixture.detail(orders, o.orderid);
        detail.findViewById(R.id.reject_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();
        // Cancelling closes the detail and reloads the all tab to its first ten rows; the
        // cancelled order stays in the list, closed, so the count does not drop.
        ServerRule.await(() -> detail.isFinishing() && rows(all).size() == 10);
        ServerRule.pullUp(all);
        // One pull-up after the reload must bring the list back to total, so having reached the
        // last page before must not stop later loads.
        assertEquals(total, rows(all).size());
    }

    @Test
    public void job4_payAnUnpaidOrderFromItsRowAndFromItsDetail() throws Exception {
        Store.Order o = OrderFixture.newOrder(u, "g03");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView all = tab(orders, "all");
        View row = rowView(all, row(all, o.orderid));
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay).getVisibility());
        row.findViewById(R.id.pay).performClick();
        // The pay tap first fetches a charge; the payment screen is requested for a result only
        // after that answer.
        ServerRule.await(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        String charge = OrderFixture.pay(orders, "fail");
        assertTrue(charge.contains("\"order_no\":\"" + o.orderid + "\""));
        // The amount is in cents: ¥89 of goods plus ¥10 shipping is ¥99.00, sent as 9900.
        assertTrue(charge.contains("\"amount\":9900"));
        // The fail answer only shows a toast; the order is checked to still be notpay after the
        // second try.
        assertEquals("fail未支付模拟支付", OrderFixture.toast());

        OrderDetailActivity detail = OrderFixture.detail(orders, o.orderid);
        assertTrue(OrderFixture.shown(detail, R.id.pay_order));
        detail.findViewById(R.id.pay_order).performClick();
        ServerRule.await(() -> shadowOf(orders).peekNextStartedActivityForResult() != null);
        assertTrue(OrderFixture.pay(orders, "fail").contains("\"order_no\":\"" + o.orderid + "\""));
        assertEquals("notpay", o.status);
    }

    @Test
    public void ruleEachStatusHasItsTextAndRowButtons() {
        Map<String, String> texts = new HashMap<>();
        // Status and state-text pairs: 17 statuses, of which notpay and paying share the unpaid
        // text.
        String[] pairs = ("notpay 待支付 paying 待支付 paid 已支付 allocating 配货中 allocated 配货完成 dispatching 发货中 dispatched 已发货"
                + " shipping 运送中 shipped 已到仓 delivering 派送中 delivered 已收货 finished 已完成 returning 退货处理中 returned 退货完成"
                + " refunding 退款处理中 refunded 退款完成 closed 交易关闭").split(" ");
        for (int i = 0; i < pairs.length; i += 2) {
            texts.put(pairs[i], pairs[i + 1]);
        }
        List<String> send = Arrays.asList("shipping", "shipped", "delivering");
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        PullToRefreshListView all = tab(orders, "all");
        // Looking up the oldest notpay sample pulls up pages until it is loaded, so older rows
        // with other seeded states are loaded before the loop.
        row(all, OrderFixture.order(u, "notpay").orderid);
        // Adapter positions start at 1 while rows() starts at 0, hence get(i - 1) for row i.
        for (int i = 1; i <= rows(all).size(); i++) {
            String status = rows(all).get(i - 1).getStatus();
            View row = rowView(all, i);
            assertEquals(status, texts.get(status), text(row, R.id.order_state));
            // Pay shows exactly for states shown as unpaid, send for shipping, shipped and
            // delivering, comment only for delivered.
            assertEquals(status, texts.get(status).equals("待支付"), row.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
            assertEquals(status, send.contains(status), row.findViewById(R.id.send).getVisibility() == View.VISIBLE);
            assertEquals(status, status.equals("delivered"), row.findViewById(R.id.comment).getVisibility() == View.VISIBLE);
        }
        // All 17 statuses of the table must appear among the loaded rows.
        assertEquals(17, rows(all).stream().map(OrderModel::getStatus).distinct().count());
    }

    @Test
    public void ruleAnEmptyTabShowsItsOwnMessage() {
        Store st = ServerRule.SERVER.store();
        List<Store.Order> kept;
        synchronized (st) {
            // The user's orders are swapped for an empty list under the store's lock and restored
            // in finally, so later tests see the seed orders again.
            kept = u.orders;
            u.orders = new ArrayList<>();
        }
        try {
            MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
            // The message appears only once the empty answer arrives, so the test waits for any
            // text first.
            ServerRule.await(() -> empty(orders, "all").length() > 0);
            assertEquals("您还没有订单,赶快去逛逛吧~", empty(orders, "all"));
            ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(3, false);
            ServerRule.await(() -> empty(orders, "notcomment").length() > 0);
            assertEquals("您还没有待评价的订单,赶快去逛逛吧~", empty(orders, "notcomment"));
        } finally {
            synchronized (st) {
                u.orders = kept;
            }
        }
    }
}
