/*
 * Drives the order screens under Robolectric against a stub server, and reads that server's Store
 * objects directly to check what each action changed. Each test logs in again, creates an order in
 * a chosen status for that user, and opens screens by clicking their buttons. It then picks up
 * each started activity with next(). Asynchronous results are awaited with ServerRule.await on a
 * condition, and toasts are read through toast(). On the order's comment list the first adapter
 * row is not a goods line, so goods line i sits at position 1 + i.
 */
package com.weldarix.vshop.order;

import static com.weldarix.vshop.order.OrderFixture.detail;
import static com.weldarix.vshop.order.OrderFixture.next;
import static com.weldarix.vshop.order.OrderFixture.text;
import static com.weldarix.vshop.order.OrderFixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.model.orderProModel;
import com.weldarix.vshop.ui.comment.CommentPoductActivity;
import com.weldarix.vshop.ui.comment.EditCommentActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailCommentFragment;
import com.weldarix.vshop.ui.order.OrderDetailActivity;
import com.weldarix.vshop.ui.rejected.RejectedActivity;
import com.weldarix.vshop.ui.rejected.RejectedMoneyActivity;
import com.weldarix.vshop.ui.rejected.RejectedMoneyDetailActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Issue 7, jobs 8-10: refunds, the return request screen, comments on bought goods; the refund form's and comment list's rules. */
@RunWith(RobolectricTestRunner.class)
public class RefundCommentTest {
    /**
     * Set by the login before each test; every order a test creates belongs to this user.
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
        u = OrderFixture.login();
    }

    /**
     * Clears ShadowToast so that a toast from an earlier step cannot end the wait. It then clicks
     * send and blocks until toast() reports a new toast, which callers read afterwards.
     */
    private static void send(RejectedMoneyActivity form) {
        ShadowToast.reset();
        form.findViewById(R.id.send).performClick();
        ServerRule.await(() -> toast() != null);
    }

    /**
     * Gives the first goods line with an empty comment; get() throws NoSuchElementException when
     * every line already has one, which fails the test at once.
     */
    private static Store.Line uncommented(Store.Order o) {
        return o.goods.stream().filter(l -> l.comment.isEmpty()).findFirst().get();
    }

    /**
     * The comment screen wraps its list in a PullToRefreshListView; the adapter and rows belong to
     * the inner ListView that getRefreshableView returns.
     */
    private static ListView list(CommentPoductActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }

    @Test
    public void job8_aRefundIsRequestedWithReasonAndMessageViewedAndCancelled() {
        Store.Order o = OrderFixture.order(u, "paid");
        OrderDetailActivity screen = detail(o.orderid);
        screen.findViewById(R.id.rejected_money).performClick();
        RejectedMoneyActivity form = next(screen, RejectedMoneyActivity.class);
        assertEquals("¥288.00", text(form, R.id.money_reject));
        ((Spinner) form.findViewById(R.id.spinner)).setSelection(3);
        ((TextView) form.findViewById(R.id.message)).setText("拍错了 多拍一件");
        // With reason position 3 and this message, the server stores the reason asserted below,
        // and the message becomes memo_user.
        send(form);
        assertEquals("成功申请退款", toast());
        // The stub store's order object is the one the server changed, so its status and refund
        // fields can be checked without another request.
        assertEquals("refunding", o.status);
        assertEquals("协商一致退款", o.refund.reason);
        assertEquals("拍错了 多拍一件", o.refund.memo_user);

        OrderDetailActivity refunding = detail(o.orderid);
        refunding.findViewById(R.id.reject_pay_detail).performClick();
        RejectedMoneyDetailActivity view = next(refunding, RejectedMoneyDetailActivity.class);
        // The refund detail loads asynchronously; waiting for a non-empty reason ensures the other
        // fields are filled before they are compared.
        ServerRule.await(() -> text(view, R.id.reasons).length() > 0);
        assertEquals("协商一致退款", text(view, R.id.reasons));
        assertEquals(o.refund.create_time, text(view, R.id.create_time));
        assertEquals("¥288.00", text(view, R.id.pay_money));
        assertEquals(o.orderid, text(view, R.id.logistics));
        // The evaluate button on this screen withdraws the request: the test waits for the
        // withdrawal toast, and the order is back to paid.
        view.findViewById(R.id.evaluate).performClick();
        ServerRule.await(() -> "已撤销退款申请".equals(toast()));
        assertEquals("paid", o.status);
    }

    @Test
    public void job9_theReturnScreenOffersTheReasonsAndListsTheOrdersGoods() {
        Store.Order o = OrderFixture.order(u, "allocating");
        OrderDetailActivity screen = detail(o.orderid);
        screen.findViewById(R.id.rejected_goods).performClick();
        RejectedActivity form = next(screen, RejectedActivity.class);
        ListView goods = (ListView) form.findViewById(R.id.list);
        // The goods list fills after a server reply; this order has a single line, so the wait
        // ends at one row.
        ServerRule.await(() -> goods.getAdapter().getCount() == 1);
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals(o.goods.get(0).title, text(row, R.id.title));
        assertEquals("1", text(row, R.id.count));
        Spinner reasons = (Spinner) form.findViewById(R.id.spinner);
        StringBuilder shown = new StringBuilder();
        // Joins every spinner entry with a trailing '|' so that the list can be compared as one
        // string. endsWith leaves any entries before these reasons unchecked, and a failing check
        // prints the actual list.
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            shown.append(reasons.getAdapter().getItem(i)).append('|');
        }
        assertTrue(shown.toString(), shown.toString().endsWith("实物与商品描述不符|收到商品少件/破损/污渍|效果不好/不喜欢|假冒品牌|保质期与商品描述不符|使用后过敏|卖家发错货|其他|"));
        assertEquals("allocating", o.status);
    }

    @Test
    public void job10_commentOnAGoodOfADeliveredOrderAndTheProductShowsIt() {
        Store.Order o = OrderFixture.order(u, "delivered");
        Store.Line line = uncommented(o);
        OrderDetailActivity screen = detail(o.orderid);
        screen.findViewById(R.id.comment_order).performClick();
        CommentPoductActivity goods = next(screen, CommentPoductActivity.class);
        ListView list = list(goods);
        ServerRule.await(() -> list.getAdapter().getCount() == 1 + o.goods.size());
        assertEquals(o.orderid, text(goods, R.id.orderid));
        int pos = 1 + o.goods.indexOf(line);
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals(line.title, text(row, R.id.title));
        row.findViewById(R.id.comment).performClick();
        EditCommentActivity edit = next(goods, EditCommentActivity.class);
        assertEquals(line.title, text(edit, R.id.title));

        edit.findViewById(R.id.title_right_menu).performClick();
        assertEquals("请填写评价", toast());
        // The nanoTime suffix (0 to 99999) makes the text differ between runs, so the stored line
        // and the product list must show this run's comment.
        String words = "质地清爽，很好用 " + System.nanoTime() % 100000;
        ((TextView) edit.findViewById(R.id.comment)).setText(words);
        edit.findViewById(R.id.title_right_menu).performClick();
        // The edit screen finishes once the comment is accepted; the toast and the stored comment
        // are checked only after that.
        ServerRule.await(edit::isFinishing);
        assertEquals("评价成功", toast());
        assertEquals(words, line.comment);

        ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("hashid", line.hashid)).setup().windowFocusChanged(true).get();
        ListView comments = null;
        // Keeps the list of the last ProductDetailCommentFragment found; comments stays null if
        // the page holds none.
        for (Fragment f : product.getSupportFragmentManager().getFragments()) {
            comments = f instanceof ProductDetailCommentFragment ? ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView() : comments;
        }
        // An effectively final copy, so that the lambda below can use it; comments itself is
        // reassigned in the loop.
        ListView shown = comments;
        ServerRule.await(() -> shown.getAdapter().getCount() > 1);
        assertEquals(words, text(shown.getAdapter().getView(1, null, shown), R.id.content));
    }

    @Test
    public void ruleAnIncompleteRefundFormShowsTheMessageAndSendsNothing() {
        Store.Order o = OrderFixture.order(u, "allocated");
        Intent intent = new Intent().putExtra("orderid", o.orderid).putExtra("money", "¥" + o.total_pay);
        RejectedMoneyActivity form = Robolectric.buildActivity(RejectedMoneyActivity.class, intent).setup().get();
        Spinner reasons = (Spinner) form.findViewById(R.id.spinner);
        TextView message = (TextView) form.findViewById(R.id.message);
        // Three incomplete forms must give the same toast: nothing filled, then reason position 1
        // without a message, then a message with the spinner at position 0, which counts as no
        // reason.
        send(form);
        assertEquals("请填写完整的信息", toast());
        reasons.setSelection(1);
        send(form);
        assertEquals("请填写完整的信息", toast());
        reasons.setSelection(0);
        message.setText("不想要了");
        send(form);
        assertEquals("请填写完整的信息", toast());
        assertEquals("allocated", o.status);
    }

    @Test
    public void ruleACommentedLineShowsItsCommentAlsoOnARecycledRow() throws Exception {
        Store.Order o = OrderFixture.order(u, "delivered");
        Store.Line line = uncommented(o);
        // Posts the comment to the server before the screen opens, so the list receives it with
        // the order's data.
        OrderFixture.post("/goods/" + line.hashid + "/comments", "&data[comments][details][orderid]=" + o.orderid
                + "&data[comments][details][content]=" + OrderFixture.enc("颜色很正"));
        Intent intent = new Intent().putExtra("orderid", o.orderid);
        CommentPoductActivity screen = Robolectric.buildActivity(CommentPoductActivity.class, intent).setup().get();
        ListView list = list(screen);
        ServerRule.await(() -> list.getAdapter().getCount() == 1 + o.goods.size());
        int commented = 1 + o.goods.indexOf(line);
        int other = -1;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // other ends as the last position whose line has no comment; it starts at -1.
            other = ((orderProModel) list.getAdapter().getItem(i)).getComment().isEmpty() ? i : other;
        }
        View row = list.getAdapter().getView(other, null, list);
        assertFalse(row.findViewById(R.id.comment_text).getVisibility() == View.VISIBLE);
        // Passes the row built for an uncommented line back in as convertView for the commented
        // line. This checks that the adapter sets visibility and text on reused rows too, and not
        // only on newly inflated ones.
        row = list.getAdapter().getView(commented, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_text).getVisibility());
        assertEquals("颜色很正", text(row, R.id.comment_text));
    }
}
