/*
 * Shared helpers for the cart tests. begin() resets state that Robolectric keeps across tests, and
 * open() builds each activity and records its controller so that end() can tear it down. The row
 * lookups find list entries by goods hashid whether the adapter holds local cart rows or goods
 * models, and frame() lets the main looper run so that layout catches up after a click. Other
 * helpers read the local cart through ShoppingCartDaoHelper, keyed by the logged-in user's hashid,
 * and the stub server's users and goods through ServerRule.SERVER.
 */
package com.weldarix.vshop.shoppingcart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.dao.ShoppingCartDaoHelper;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.common.productdetail.ProductDetailActivity;
import com.weldarix.vshop.ui.home.homeshopviews.HomeShopView;
import com.weldarix.vshop.util.MisiHelper;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Shared steps of the cart, wish list and product detail tests. */
final class CartFixture {
    /**
     * Holds the controller of every activity opened through open(), in opening order; end()
     * pauses, stops and destroys each one and then empties the list.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private CartFixture() {
    }

    /** Robolectric keeps the app's statics between tests: start as a fresh app, with a new event bus and an empty cart. */
    static void begin() throws ReflectiveOperationException {
        // Setting the static defaultInstance to null makes EventBus.getDefault build a new bus, so
        // subscribers registered by an earlier test's screens receive nothing.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        ShoppingCartDaoHelper.getInstance().deleteAll();
        ServerRule.login();
    }

    static void end() {
        for (ActivityController<?> c : OPEN) {
            c.pause().stop().destroy();
        }
        OPEN.clear();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, and the window is given focus. frame() then lets
        // queued layout work run before the activity is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        OPEN.add(c);
        frame();
        return c.get();
    }

    /** The main screen on the mall tab, once its hot goods have arrived. */
    static FragmentTabActivity mall() {
        FragmentTabActivity tabs = open(FragmentTabActivity.class, new Intent().putExtra("hostTab", 1));
        // hostTab 1 is the mall tab; callers get the screen only once the hot goods list has rows.
        ServerRule.await(() -> hotList(tabs).getCount() > 0);
        return tabs;
    }

    static ListView hotList(FragmentTabActivity tabs) {
        View home = tabs.getSupportFragmentManager().findFragmentByTag("1").getView();
        return ((HomeShopView) home.findViewById(R.id.Shop_view)).getListView();
    }

    /**
     * Matches on items that are ShoppingCart rows or goodsModel entries; any other item, such as a
     * footer, yields null and is skipped. No match fails with an AssertionError.
     */
    static int position(AdapterView<?> list, String hashid) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String h = item instanceof ShoppingCart ? ((ShoppingCart) item).getHashid()
                    : item instanceof goodsModel ? ((goodsModel) item).getHashid() : null;
            if (hashid.equals(h)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + hashid);
    }

    static View row(AdapterView<?> list, String hashid) {
        // getChildAt counts only the laid-out children, so the adapter position is shifted by the
        // first visible position; a row outside the view gives null.
        return list.getChildAt(position(list, hashid) - list.getFirstVisiblePosition());
    }

    static void click(AdapterView<?> list, String hashid) {
        int position = position(list, hashid);
        // Clicks the row the way the list would, with its view, position and id, then runs a frame
        // so that any started activity or new layout is in place.
        list.performItemClick(row(list, hashid), position, list.getItemIdAtPosition(position));
        frame();
    }

    /** The detail page as the app starts it, once its head shows the goods. */
    static ProductDetailActivity detail(Intent intent) {
        ProductDetailActivity detail = open(ProductDetailActivity.class, intent);
        ServerRule.await(() -> text(detail, R.id.title).length() > 0);
        return detail;
    }

    static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes the intent it returns, so each start can be taken only
        // once; tests that wait for a start use peekNextStartedActivity first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Lets the main looper run a frame, so lists lay their rows out again. */
    static void frame() {
        // Runs the main-looper tasks that fall due in the next 50 ms of the test clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The text of the latest toast (the app's own toast view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text view inside the app's own toast layout; if no toast has been shown since
        // the last reset, getLatestToast gives null and this throws.
        return ((TextView) toast.getView().findViewById(R.id.core_toast_text)).getText().toString();
    }

    static String userHash() {
        return MisiHelper.getuser().getDetial().getHashid();
    }

    static Store.User serverUser() {
        return ServerRule.SERVER.store().user(userHash());
    }

    static boolean inWish(String hashid) {
        // Streams over a copy of the server user's wish list.
        return new ArrayList<>(serverUser().wishes).stream().anyMatch(w -> w.hashid.equals(hashid));
    }

    @SuppressWarnings("unchecked")
    static List<ShoppingCart> cart() {
        // Returns only the rows stored under the logged-in user's hashid, so rows added for
        // another user never appear here.
        return ShoppingCartDaoHelper.getInstance().getDataByKey(userHash());
    }

    static ShoppingCart cartRow(String hashid) {
        // Gives null when the user has no row for that hashid, which the tests use to see that a
        // row was removed.
        return cart().stream().filter(c -> c.getHashid().equals(hashid)).findFirst().orElse(null);
    }

    /** A local cart row of the catalogue's goods, for this user or another one. */
    static void putInCart(String user, String hashid, double price, int count) {
        // Title, type, cover and per-user limit come from the catalogue goods, while price and
        // count come from the caller. A row can therefore hold a price or count the server later
        // rejects.
        Store.Goods g = ServerRule.SERVER.store().goods(hashid);
        ShoppingCart c = new ShoppingCart();
        c.setUser(user);
        c.setHashid(hashid);
        c.setTitle(g.title);
        c.setType(g.type);
        c.setCoverimg(g.cover_img);
        c.setAmount_per_user(g.amount_per_user);
        c.setPrice(price);
        c.setCount(count);
        ShoppingCartDaoHelper.getInstance().addData(c);
    }
}
