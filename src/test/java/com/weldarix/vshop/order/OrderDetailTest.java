/*
 * Checks the order detail screen, an order's goods list and parcel tracking against orders stored
 * on the server. A detail is opened either from the order's row in my orders or directly with a
 * state and order id. Tests wait until the server's order id is shown before reading fields or
 * tapping rows, since rows act only once the detail has loaded. A table maps each sample state to
 * the buttons, completed step and state text it must show. The last test writes the parsed order
 * models to a Java object stream.
 */
package com.weldarix.vshop.order;

import static com.weldarix.vshop.order.OrderFixture.detail;
import static com.weldarix.vshop.order.OrderFixture.next;
import static com.weldarix.vshop.order.OrderFixture.shown;
import static com.weldarix.vshop.order.OrderFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.anton46.stepsview.StepsView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.model.OrderCreateModel;
import com.weldarix.vshop.model.PaymentsModel;
import com.weldarix.vshop.model.RefundsModel;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.ui.logistics.LogisticsActivity;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.ui.order.OrderDetailActivity;
import com.weldarix.vshop.ui.order.OrderProductActivity;
import com.weldarix.vshop.util.ParseUtils;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import stubserver.Store;

/** Issue 7, jobs 5-7: the order detail and cancelling, the goods of an order, parcel tracking; the state → buttons/steps rule. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    /**
     * The detail's action buttons; the case table names them by index here, and the shown set is
     * read back in this order.
     */
    private static final int[] BUTTONS = {R.id.reject_order, R.id.pay_order, R.id.rejected_money, R.id.rejected_goods,
            R.id.rejected_goods_send, R.id.see_send, R.id.comment_order, R.id.rejected_goods_comment, R.id.reject_pay_detail,
            R.id.reject_goods_detail, R.id.single_state};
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
     * Position 0 holds no goods line, so the n-th line is at position n.
     */
    private static orderProModel item(PullToRefreshListView list, int position) {
        return (orderProModel) list.getRefreshableView().getAdapter().getItem(position);
    }

    @Test
    public void job5_detailShowsTheOrderAndItsAddressAndCancelAsksThenClosesIt() throws Exception {
        Store.Order o = OrderFixture.newOrder(u, "g03");
        Store.Address a = o.address;
        // The new order is one g03 at ¥89.0 with ¥10.0 standard shipping, no credits and ¥99.00 in
        // all.
        OrderDetailActivity screen = detail(o.orderid);
        assertEquals(o.create_time, text(screen, R.id.create_time));
        assertEquals("1件", text(screen, R.id.count));
        assertEquals("共¥89.0", text(screen, R.id.item_prices));
        assertEquals("抵扣¥0.00", text(screen, R.id.credits_use));
        assertEquals("¥10.0 普通快递", text(screen, R.id.shipping_price));
        assertEquals("¥99.00", text(screen, R.id.total_pay));
        // The address joins province, city, district and street, then a space, the name with its
        // receiver suffix, and the phone on a new line.
        assertEquals(a.province + a.city + a.district + a.address + " " + a.name + "收\n" + a.phone, text(screen, R.id.address_detail));
        // An unpaid order shows cancel and pay and no progress steps.
        assertTrue(shown(screen, R.id.reject_order) && shown(screen, R.id.pay_order) && !shown(screen, R.id.stepsView));

        screen.findViewById(R.id.reject_order).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否取消订单", text(ask.getWindow().getDecorView(), R.id.tv_dialog_cart_tilte));
        // The left button confirms; the screen finishes once the server has closed the order.
        ask.findViewById(R.id.dialog_button_left).performClick();
        ServerRule.await(screen::isFinishing);
        assertEquals("closed", o.status);
    }

    @Test
    public void job6_theGoodsOfAnOrderFromTheConfirmationAndFromTheDetail() {
        ConfirmOrderActivity confirm = OrderFixture.confirm(OrderFixture.cart("g03", 2, "g04", 1));
        confirm.findViewById(R.id.order_product).performClick();
        OrderProductActivity fromCart = next(confirm, OrderProductActivity.class);
        // Two g03 and one g04 make 3 pieces for ¥317.00. The two goods lines follow position 0,
        // and position 1 is the g03 line with count 2 at ¥89.0.
        assertEquals("商品  3件 共¥317.00", text(fromCart, R.id.view_lable));
        PullToRefreshListView list = (PullToRefreshListView) fromCart.findViewById(R.id.product_list);
        assertEquals(3, list.getRefreshableView().getAdapter().getCount());
        ListView rows = list.getRefreshableView();
        assertEquals("x2", text(rows.getAdapter().getView(1, null, rows), R.id.count));
        assertEquals("¥89.0", text(rows.getAdapter().getView(1, null, rows), R.id.price));

        Store.Order o = OrderFixture.order(u, "delivered");
        OrderDetailActivity screen = detail(o.orderid);
        screen.findViewById(R.id.order_product).performClick();
        OrderProductActivity fromOrder = next(screen, OrderProductActivity.class);
        PullToRefreshListView goods = (PullToRefreshListView) fromOrder.findViewById(R.id.product_list);
        // The goods load from the server; a count of 4 means the delivered sample's three lines
        // have arrived.
        ServerRule.await(() -> goods.getRefreshableView().getAdapter().getCount() == 4);
        // The delivered sample totals ¥416.0 for 3 pieces; its third line, at position 3, is
        // priced 159.00.
        assertEquals("商品  3件 共¥416.0", text(fromOrder, R.id.view_lable));
        assertEquals(o.goods.get(2).title, item(goods, 3).getTitle());
        assertEquals("159.00", item(goods, 3).getPrice());
    }

    @Test
    public void job7_trackTheParcelOfAShippedOrderFromItsDetail() {
        Store.Order o = OrderFixture.order(u, "shipping");
        OrderDetailActivity screen = detail(o.orderid);
        // The tracking row records a start carrying the tracking id. started() takes that intent
        // and empties the recorded starts, so next() opens the one from see_send.
        screen.findViewById(R.id.logistics_re).performClick();
        assertEquals(o.shipping_trackid, OrderFixture.started(screen, LogisticsActivity.class).getStringExtra("logisticsid"));
        screen.findViewById(R.id.see_send).performClick();
        LogisticsActivity track = next(screen, LogisticsActivity.class);
        ListView events = (ListView) track.findViewById(R.id.list);
        // Waiting for the full event count makes sure the answer arrived before it is read.
        ServerRule.await(() -> events.getAdapter().getCount() == o.history.size());
        assertEquals("圆通快递", text(track, R.id.title));
        assertEquals("物流状态:在途", text(track, R.id.status));
        Store.Event last = o.history.get(o.history.size() - 1);
        // The last event of the history is at position 0, so the list shows the newest event
        // first.
        assertEquals(last.context, text(events.getAdapter().getView(0, null, events), R.id.msg));
        assertEquals(last.time, text(events.getAdapter().getView(0, null, events), R.id.time));
    }

    @Test
    public void ruleAnUnknownTrackingIdShowsTheServiceMessage() {
        // An id the tracking service does not know: the screen shows the service's message as a
        // toast and lists no events.
        Intent intent = new Intent().putExtra("logisticsid", "SF0000000000");
        LogisticsActivity track = Robolectric.buildActivity(LogisticsActivity.class, intent).setup().get();
        ServerRule.await(() -> OrderFixture.toast() != null);
        assertEquals("快递公司参数异常：单号不存在或者已经过期", OrderFixture.toast());
        assertEquals(0, ((ListView) track.findViewById(R.id.list)).getAdapter().getCount());
    }

    /** The detail of an order the server no longer has fails to load: the product and tracking rows then do nothing. */
    @Test
    public void rowsTappedWithoutLoadedDetailsDoNothing() {
        // Order id "0" is not on the server, so loading the detail fails with the network error
        // toast.
        Intent intent = new Intent().putExtra("state", "delivered").putExtra("orderid", "0");
        OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ServerRule.await(() -> "网络错误".equals(OrderFixture.toast()));
        screen.findViewById(R.id.order_product).performClick();
        screen.findViewById(R.id.logistics_re).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void ruleTheStateSetsTheButtonsAndSteps() {
        // state, its buttons (ids by index in BUTTONS), the completed step (-1: no steps), the state text
        Object[][] cases = {
                {"paying", new int[]{0, 1}, -1, null},
                {"paid", new int[]{2}, 0, null},
                {"allocated", new int[]{3}, 1, null},
                {"dispatched", new int[]{3}, 1, null},
                {"delivering", new int[]{4, 5}, 2, null},
                {"delivered", new int[]{6, 7}, 2, null},
                {"finished", new int[]{}, 3, null},
                {"returning", new int[]{9, 10}, -1, "退货处理中"},
                {"refunding", new int[]{8, 10}, -1, "退款处理中"},
                {"closed", new int[]{10}, -1, "交易关闭"}};
        // Each case opens the detail of the seed's sample order in that state. want and got list
        // button indices with a space after each, so a failure shows both whole sets; paying, for
        // example, expects "0 1 ", cancel and pay.
        for (Object[] c : cases) {
            Store.Order o = OrderFixture.order(u, (String) c[0]);
            Intent intent = new Intent().putExtra("state", o.status).putExtra("orderid", o.orderid);
            OrderDetailActivity screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
            StringBuilder want = new StringBuilder();
            StringBuilder got = new StringBuilder();
            for (int b : (int[]) c[1]) {
                want.append(b).append(' ');
            }
            for (int i = 0; i < BUTTONS.length; i++) {
                // Indices are appended in BUTTONS order, which matches the ascending order the
                // cases use.
                got.append(shown(screen, BUTTONS[i]) ? i + " " : "");
            }
            assertEquals(o.status, want.toString(), got.toString());
            StepsView steps = (StepsView) screen.findViewById(R.id.stepsView);
            // A hidden steps view counts as -1; shown steps compare their completed position, from
            // 0 for paid to 3 for finished.
            assertEquals(o.status, (int) c[2], shown(screen, R.id.stepsView) ? steps.getCompletedPosition() : -1);
            if (c[3] != null) {
                assertEquals(c[3], text(screen, R.id.single_state));
            }
            // The tracking row acts only once the detail has loaded, so the test waits for the
            // server's order id before tapping it.
            ServerRule.await(() -> o.orderid.equals(text(screen, R.id.order_id)));
            screen.findViewById(R.id.logistics_re).performClick();
            // Of the cases, only dispatched and delivering must open tracking; delivered, finished
            // and the rest must not.
            boolean tracks = o.status.startsWith("dispatch") || o.status.equals("delivering");
            assertEquals(o.status, tracks, OrderFixture.started(screen, LogisticsActivity.class) != null);
        }
    }

    /** The order detail the screen read, and the created order, payment and refund as the server sends them, serialize whole. */
    @Test
    public void orderModelsSerializeWithTheirNestedParts() throws Exception {
        OrderDetailActivity screen = detail(OrderFixture.order(u, "delivered").orderid);
        // orderDetailModel is read by reflection from the detail that loaded it. Each JSON string
        // gives its model a non-null nested part, so writing the model also serializes that nested
        // type.
        Object[] models = {ReflectionHelpers.getField(screen, "orderDetailModel"),
                ParseUtils.parseJson("{\"orders\":{\"details\":{\"orderid\":\"1\"}}}", new TypeToken<OrderCreateModel>() {}.getType()),
                ParseUtils.parseJson("{\"payments\":{\"charge\":\"{}\"}}", new TypeToken<PaymentsModel>() {}.getType()),
                ParseUtils.parseJson("{\"refunds\":{\"details\":{\"status\":\"1\"}}}", new TypeToken<RefundsModel>() {}.getType())};
        for (Object model : models) {
            // writeObject throws NotSerializableException if the model or any object it reaches is
            // not serializable, which fails the test.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(model);
        }
    }
}
