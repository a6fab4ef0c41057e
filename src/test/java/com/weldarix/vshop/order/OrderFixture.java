package com.weldarix.vshop.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.model.OrderModel;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.ui.order.MyOrderActivity;
import com.weldarix.vshop.ui.order.OrderDetailActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.Store;

/** Shared steps of the order tests: a signed-in user with a default address, the cart's checkout, payment, my orders and the detail. */
final class OrderFixture {
    private OrderFixture() {
    }

    /** Signs in through the login screen; a user without a default address first gets one on the server. */
    static Store.User login() throws Exception {
        ServerRule.login();
        Store st = ServerRule.SERVER.store();
        Store.User u = st.user(MisiHelper.getuser().getDetial().getHashid());
        if (st.defaultAddress(u) == null) {
            String f = "&data[addresses][details][";
            post("/users/addresses", f + "name]=" + enc("张三") + f + "phone]=13800000000" + f + "province]=" + enc("上海市")
                    + f + "city]=" + enc("上海市") + f + "district]=" + enc("徐汇区") + f + "address]=" + enc("漕溪路1号") + f + "is_default]=1");
            String id = String.valueOf(st.defaultAddress(u).id);
            ServerRule.login();
            ServerRule.await(() -> id.equals(MisiHelper.getuser().getDetial().getAddress_id()));
        }
        return u;
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** An urlencoded POST to the stand-in API with the app's token, as the app sends one. */
    static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ServerRule.SERVER.base() + "/api" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("msh_access_token=" + CacheHelper.getString("access_token", "", false) + body)
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            String reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(reply, reply.startsWith("{\"status\":1"));
        }
    }

    /** A new unpaid order for one piece of the goods, placed on the server. */
    static Store.Order newOrder(Store.User u, String hashid) throws Exception {
        Store st = ServerRule.SERVER.store();
        Store.Goods g = st.goods(hashid);
        double ship = g.price >= st.settings.free_shipping_require ? 0 : st.settings.shipping_price;
        String d = "&data[orders][details][";
        String l = "&data[orders][goods][0][";
        post("/orders", d + "items_price]=" + g.price + d + "shipping_price]=" + ship + d + "total_pay]=" + (g.price + ship)
                + d + "pay_channel]=wx" + l + "hashid]=" + hashid + l + "amount]=1" + l + "price]=" + g.price
                + "&data[orders][address][id]=" + st.defaultAddress(u).id);
        return u.orders.get(0);
    }

    /** The user's copy of the seed's sample order in that status (the oldest order in it). */
    static Store.Order order(Store.User u, String status) {
        synchronized (ServerRule.SERVER.store()) {
            for (int i = u.orders.size() - 1; i >= 0; i--) {
                if (u.orders.get(i).status.equals(status)) {
                    return u.orders.get(i);
                }
            }
        }
        throw new AssertionError("no order " + status);
    }

    /** Empties the cart, puts the lines (hashid, count, ...) in it, checked, and opens it. */
    static ShoppingCartActivity cart(Object... lines) {
        ShoppingCartDaoHelper.getInstance().deleteAll();
        for (int i = 0; i < lines.length; i += 2) {
            Store.Goods g = ServerRule.SERVER.store().goods((String) lines[i]);
            ShoppingCartDaoHelper.getInstance().addData(new ShoppingCart(null, g.hashid, MisiHelper.getuser().getDetial().getHashid(),
                    g.price, (Integer) lines[i + 1], g.cover_img, true, g.type, g.amount_per_user, g.title));
        }
        return Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
    }

    /** Taps the cart's 结算: the server checks the lines and the confirmation opens. */
    static ConfirmOrderActivity confirm(ShoppingCartActivity cart) {
        started(cart, null);
        cart.findViewById(R.id.pay).performClick();
        ServerRule.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        return next(cart, ConfirmOrderActivity.class);
    }

    /** Taps pay on the confirmation and waits until the order is placed and the payment screen is asked for. */
    static Store.Order placeOrder(ConfirmOrderActivity confirm, Store.User u) {
        int before = u.orders.size();
        started(confirm, null);
        confirm.findViewById(R.id.pay).performClick();
        ServerRule.await(() -> shadowOf(confirm).peekNextStartedActivityForResult() != null);
        assertEquals(before + 1, u.orders.size());
        return u.orders.get(0);
    }

    /** Runs the payment screen the activity started for a result, hands its answer back and returns the charge it got. */
    static String pay(Activity from, String result) {
        Intent started = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            started = i.intent.getComponent().getClassName().equals(WXPayEntryActivity.class.getName()) ? i.intent : started;
        }
        WXPayEntryActivity.payResult = result;
        try {
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
            shadowOf(from).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        } finally {
            WXPayEntryActivity.payResult = "fail";
        }
        return started.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
    }

    /** The page of one tab (type all, notpay, notreceive or notcomment) of my orders. */
    static View page(MyOrderActivity orders, String type) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && type.equals(f.getArguments().getString("type")) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    static PullToRefreshListView tab(MyOrderActivity orders, String type) {
        return (PullToRefreshListView) page(orders, type).findViewById(R.id.list);
    }

    /** The list position of the order's row, pulling up for more pages until it is there. */
    static int row(PullToRefreshListView pull, String orderid) {
        ListView list = pull.getRefreshableView();
        ServerRule.await(() -> list.getAdapter().getCount() > 1);
        while (true) {
            for (int i = 1; i < list.getAdapter().getCount(); i++) {
                if (((OrderModel) list.getAdapter().getItem(i)).getOrderid().equals(orderid)) {
                    return i;
                }
            }
            int n = list.getAdapter().getCount();
            pull.pullToRefresh(false);
            ServerRule.await(() -> list.getAdapter().getCount() > n);
        }
    }

    static View rowView(PullToRefreshListView pull, int position) {
        return pull.getRefreshableView().getAdapter().getView(position, null, pull.getRefreshableView());
    }

    /** Taps the order's row in the all tab of my orders: the detail opens and is filled in from the server. */
    static OrderDetailActivity detail(MyOrderActivity orders, String orderid) {
        PullToRefreshListView pull = tab(orders, "all");
        int pos = row(pull, orderid);
        pull.getRefreshableView().performItemClick(rowView(pull, pos), pos, pos);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        ServerRule.await(() -> orderid.equals(text(detail, R.id.order_id)));
        return detail;
    }

    static OrderDetailActivity detail(String orderid) {
        return detail(Robolectric.buildActivity(MyOrderActivity.class).setup().get(), orderid);
    }

    /** The intent of the last start of that screen (the starts of all screens are kept in one list: this empties it). */
    static Intent started(Activity from, Class<?> type) {
        Intent found = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            found = type != null && i.getComponent().getClassName().equals(type.getName()) ? i : found;
        }
        while (shadowOf(from).getNextStartedActivityForResult() != null) {
            continue;
        }
        return found;
    }

    /** Opens the screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        assertNotNull("not started: " + type.getSimpleName(), intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the latest toast, plain or the app's own toast view. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t != null && t.getView() != null ? text(t.getView(), R.id.core_toast_text) : ShadowToast.getTextOfLatestToast();
    }
}
