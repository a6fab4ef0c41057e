/*
 * Drives the address screens through their real views against the test server and checks both what
 * the screens show and what the server's Store holds. Each test signs in first, and after each one
 * the request queue is drained. Helpers add addresses through the add form by typing fields and
 * tapping the city-picker wheels, and open the list screen in a given mode. They open an address's
 * edit form by tapping its row and build the order confirmation from one cart line. The server
 * lives for the whole JVM, so addresses from earlier tests stay in the store; every name is
 * therefore made unique and rows are always found by name.
 */
package com.weldarix.vshop.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.model.AddressModel;
import com.weldarix.vshop.model.orderPrepareModel;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.citypicker.CityPicker;
import com.weldarix.vshop.ui.my.Address.AddressManagerActivity;
import com.weldarix.vshop.ui.my.Address.EditAddressActivity;
import com.weldarix.vshop.ui.my.detail.PersonDetailActivity;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.util.MisiHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Issue 8: the address list, the add/edit form with the city picker, delete, the default address, picking one at checkout. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Counter shared by every unique call in the run; together with the time suffix it keeps names
     * apart across tests.
     */
    private static int seq;

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    @Before
    public void login() {
        ServerRule.login();
    }

    /**
     * Looks up the server's record of the signed-in user by the hashid cached at login, so login
     * must have run first.
     */
    private static Store.User user() {
        return ServerRule.SERVER.store().user(MisiHelper.getuser().getDetial().getHashid());
    }

    /**
     * Walks a copy of the list so a change made meanwhile on a server thread does not break the
     * loop; returns null when no address has that name, which the delete tests assert.
     */
    private static Store.Address stored(String name) {
        for (Store.Address a : new ArrayList<>(user().addresses)) {
            if (name.equals(a.name)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Example: the third call, with nanoTime ending in 04217, turns 新增 into 新增3_4217.
     */
    private static String unique(String name) {
        return name + (++seq) + "_" + System.nanoTime() % 100000;
    }

    /**
     * ischecked is passed as given: nocheck is the mode the profile opens, check the one checkout
     * opens.
     */
    private static ActivityController<AddressManagerActivity> list(String ischecked) {
        return Robolectric.buildActivity(AddressManagerActivity.class, new Intent().putExtra("ischecked", ischecked)).setup();
    }

    /** Waits until the list shows the row named name and returns its position. */
    private static int row(AddressManagerActivity screen, String name) {
        ListView list = (ListView) screen.findViewById(R.id.address_list);
        ServerRule.await(() -> position(list, name) >= 0);
        // Looked up again because the await's own result is not kept.
        return position(list, name);
    }

    /**
     * Linear search by name over the adapter's items; -1 when absent, used both as a wait
     * condition and in assertions.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AddressModel) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The row as the list draws it. */
    private static View rowView(AddressManagerActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.address_list);
        // Asks the adapter for a fresh view with no recycled one, so it works for rows scrolled
        // off screen but is not the view actually shown.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the named row of the address list, which opens its edit form. */
    private static EditAddressActivity edit(ActivityController<AddressManagerActivity> screen, String name) {
        int pos = row(screen.get(), name);
        ((ListView) screen.get().findViewById(R.id.address_list)).performItemClick(rowView(screen.get(), pos), pos, pos);
        // The tap only starts an intent; building an activity from that intent is how the test
        // opens the edit form it asked for.
        return Robolectric.buildActivity(EditAddressActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void type(EditAddressActivity form, int id, String value) {
        ((TextView) form.findViewById(id)).setText(value);
    }

    /** Taps the row that lies rows below the middle of a wheel, as a finger would. */
    private static void tap(EditAddressActivity form, int wheel, int rows) {
        // wheel picks the CityPicker child by index; add uses 0, 1 and 2 for province, city and
        // district.
        View picker = ((CityPicker) form.findViewById(R.id.citypicker)).getChildAt(wheel);
        // Dividing by five treats the wheel as five rows tall. Example: a 500 px wheel with rows 2
        // gives y = 250 + 2 × 100 = 350.
        float y = picker.getHeight() / 2f + rows * picker.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap, not a fling.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static void submit(EditAddressActivity form) {
        // The title bar's right menu item is the form's submit button.
        form.findViewById(R.id.title_right_menu).performClick();
    }

    /** Adds an address through the add form, in 河北省 唐山市 路北区, and returns its stored copy. */
    private static Store.Address add(String name, boolean asDefault) {
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        type(form, R.id.name_text, name);
        type(form, R.id.phone_text, "13900000001");
        type(form, R.id.address_detail_text, "新华路1号");
        type(form, R.id.code_text, "063000");
        tap(form, 0, 2);
        tap(form, 1, 1);
        tap(form, 2, 1);
        if (asDefault) {
            form.findViewById(R.id.switchs).performClick();
        }
        submit(form);
        // The form finishes only once the save went through, so the stored copy can be read by
        // name right after.
        ServerRule.await(() -> form.isFinishing());
        return stored(name);
    }

    /** Comes back to a screen after another one on top of it closed. */
    private static void back(ActivityController<?> screen) {
        // Runs the callbacks an activity gets when the one above it closes, so the list's handling
        // of coming back runs; the tests expect fresh rows afterwards.
        screen.pause().stop().restart().start().resume();
    }

    private static String toastText() {
        // The app's toasts use a custom view, so the text is read from its core_toast_text field.
        return text(ShadowToast.getLatestToast().getView(), R.id.core_toast_text);
    }

    /** Opens the order confirmation as the cart does, for one piece of the first goods on sale. */
    private static ActivityController<ConfirmOrderActivity> checkout() {
        // Builds what the cart would hand over: totals for one piece of goods 0, no credits, the
        // store's shipping settings, and a single checked cart line.
        Store st = ServerRule.SERVER.store();
        Store.Goods g = st.goods.get(0);
        orderPrepareModel.PreparationsEntity.DetailsEntity details = new orderPrepareModel.PreparationsEntity.DetailsEntity();
        details.setItems_kinds(1);
        details.setItems_amount(1);
        // Two decimals, e.g. a price of 12.5 is sent as 12.50.
        details.setItems_price(String.format("%.2f", g.price));
        details.setCredits_available("0");
        details.setFree_shipping_require(st.settings.free_shipping_require);
        details.setShipping_price(st.settings.shipping_price);
        details.setShipping_prime_extra_price(st.settings.shipping_prime_extra_price);
        List<ShoppingCart> goods = new ArrayList<>();
        goods.add(new ShoppingCart(null, g.hashid, user().hashid, g.price, 1, g.cover_img, true, g.type, g.amount_per_user, g.title));
        // The cast selects the Serializable overload of putExtra; ArrayList is serializable.
        Intent intent = new Intent().putExtra("ordetails", details).putExtra("goods", (Serializable) goods);
        return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
    }

    /** Goes back to the "my" tab, which fetches the user again and caches it. */
    private static void refreshUser(String addressId) {
        // hostTab 2 opens the user tab, whose fetch replaces the cached user; the wait ends once
        // its address_id is the expected one.
        Robolectric.buildActivity(FragmentTabActivity.class, new Intent().putExtra("hostTab", 2)).setup();
        ServerRule.await(() -> addressId.equals(MisiHelper.getuser().getDetial().getAddress_id()));
    }

    @Test
    public void job1_profileOpensTheListWithEachRowAndTheDefaultMarked() {
        String plain = unique("列表甲");
        String main = unique("列表乙");
        add(plain, false);
        Store.Address def = add(main, true);
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        profile.findViewById(R.id.order_address).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        // From the profile the list opens in nocheck mode, where a row tap edits instead of
        // picking.
        assertEquals("nocheck", next.getStringExtra("ischecked"));
        AddressManagerActivity screen = Robolectric.buildActivity(AddressManagerActivity.class, next).setup().get();

        View row = rowView(screen, row(screen, plain));
        assertEquals(plain, text(row, R.id.name));
        assertEquals("河北省 唐山市 路北区", text(row, R.id.citys));
        assertEquals("新华路1号", text(row, R.id.address));
        assertEquals("13900000001", text(row, R.id.phone));
        View top = rowView(screen, row(screen, main));
        assertEquals(main + "[默认地址]", text(top, R.id.name));
        int yello = screen.getResources().getColor(R.color.yello);
        assertEquals(yello, ((ColorDrawable) top.getBackground()).getColor());
        // Only the default row is yellow.
        assertFalse(yello == ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(1, def.is_default);
    }

    @Test
    public void job2_addFormStoresTheAddressWithTheRegionFromTheWheels() {
        String name = unique("新增");
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        type(form, R.id.name_text, name);
        type(form, R.id.phone_text, "13700000002");
        type(form, R.id.address_detail_text, "建设路5号");
        type(form, R.id.code_text, "063001");
        tap(form, 0, 2);
        tap(form, 1, 1);
        tap(form, 2, 1);
        // The form joins province, city and district with no spaces, while list rows separate them
        // with spaces.
        assertEquals("河北省唐山市路北区", text(form, R.id.address_text));
        submit(form);
        ServerRule.await(() -> form.isFinishing());

        Store.Address a = stored(name);
        assertNotNull(a);
        assertEquals("13700000002", a.phone);
        // Slash-joined so one assertion covers all five stored fields.
        assertEquals("河北省/唐山市/路北区/建设路5号/063001", a.province + "/" + a.city + "/" + a.district + "/" + a.address + "/" + a.postcode);
        assertEquals(0, a.is_default);
    }

    @Test
    public void job3_editFormOpensFilledInAndStoresTheChangeKeepingTheRegion() {
        String name = unique("修改");
        Store.Address before = add(name, false);
        ActivityController<AddressManagerActivity> screen = list("nocheck");
        ListView list = (ListView) screen.get().findViewById(R.id.address_list);
        EditAddressActivity form = edit(screen, name);

        assertEquals(name, text(form, R.id.name_text));
        assertEquals("13900000001", text(form, R.id.phone_text));
        assertEquals("新华路1号", text(form, R.id.address_detail_text));
        assertEquals("063000", text(form, R.id.code_text));
        assertEquals("河北省唐山市路北区", text(form, R.id.address_text));
        type(form, R.id.phone_text, "13600000003");
        submit(form);
        ServerRule.await(() -> form.isFinishing());

        Store.Address after = stored(name);
        // An unchanged id shows the form updated the record instead of adding a second one.
        assertEquals(before.id, after.id);
        assertEquals("13600000003", after.phone);
        assertEquals("河北省唐山市路北区", after.province + after.city + after.district);
        back(screen);
        // The position is looked up inside the wait because the list reloads after coming back and
        // the row may move.
        ServerRule.await(() -> "13600000003".equals(text(rowView(screen.get(), position(list, name)), R.id.phone)));
    }

    /** The address went on another device meanwhile: the edit fails, and the form stays with its input. */
    @Test
    public void ruleAFailedEditKeepsTheFormOpen() {
        String name = unique("已删");
        Store.Address a = add(name, false);
        EditAddressActivity form = edit(list("nocheck"), name);
        // Removes the record straight from the server's store, under its lock, so the next save
        // targets an address that no longer exists.
        synchronized (ServerRule.SERVER.store()) {
            user().addresses.remove(a);
        }
        type(form, R.id.phone_text, "13600000009");
        // Reset so that only a toast raised by this submit can end the wait.
        ShadowToast.reset();
        submit(form);
        // Waits for either outcome, then checks which one happened.
        ServerRule.await(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
        assertFalse(form.isFinishing());
        assertEquals("13600000009", text(form, R.id.phone_text));
    }

    @Test
    public void job4_switchOnTheFormMakesTheDefaultForListAndCheckout() {
        String name = unique("默认");
        Store.Address a = add(name, false);
        ActivityController<AddressManagerActivity> screen = list("nocheck");
        int pos = row(screen.get(), name);
        ListView list = (ListView) screen.get().findViewById(R.id.address_list);
        list.performItemClick(rowView(screen.get(), pos), pos, pos);
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        // The switch sets this address as the default before saving.
        form.findViewById(R.id.switchs).performClick();
        submit(form);
        ServerRule.await(() -> form.isFinishing());
        back(screen);
        ServerRule.await(() -> text(rowView(screen.get(), position(list, name)), R.id.name).equals(name + "[默认地址]"));

        // Makes sure the cached user already names this address before checkout is built from it.
        refreshUser(String.valueOf(a.id));
        ConfirmOrderActivity confirm = checkout().get();
        assertEquals("河北省唐山市路北区新华路1号", text(confirm, R.id.address_text));
        int orders = user().orders.size();
        confirm.findViewById(R.id.pay).performClick();
        ServerRule.await(() -> user().orders.size() > orders);
        // Takes the first order in the user's list as the one just placed.
        assertEquals(a.id, user().orders.get(0).address.id);
    }

    @Test
    public void job5_longPressAsksAndConfirmingDeletesAndReloads() {
        String name = unique("删除");
        add(name, false);
        AddressManagerActivity screen = list("nocheck").get();
        ListView list = (ListView) screen.findViewById(R.id.address_list);
        int pos = row(screen, name);
        // Scrolls so the row gets a real child view; a long press needs the view on screen, not
        // one built by the adapter.
        list.setSelection(pos);
        // getChildAt counts from the first visible row, hence the offset.
        ServerRule.await(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认要删除此条用户地址吗?", ((TextView) ask.findViewById(R.id.tv_dialog_cart_tilte)).getText().toString());
        int shown = list.getAdapter().getCount();
        // The left button confirms the deletion.
        ask.findViewById(R.id.dialog_button_left).performClick();
        // The reload after deleting shows one row fewer.
        ServerRule.await(() -> list.getAdapter().getCount() == shown - 1);
        assertEquals(-1, position(list, name));
        assertNull(stored(name));
    }

    @Test
    public void job6_checkoutTakesTheTappedAddressAndTheOrderSendsItsId() {
        String name = unique("下单");
        Store.Address a = add(name, false);
        ConfirmOrderActivity confirm = checkout().get();
        confirm.findViewById(R.id.choose_address).performClick();
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        // In check mode a row tap hands the address back to the caller and closes the list.
        assertEquals("check", pick.getStringExtra("ischecked"));
        AddressManagerActivity screen = Robolectric.buildActivity(AddressManagerActivity.class, pick).setup().get();
        int pos = row(screen, name);
        ListView list = (ListView) screen.findViewById(R.id.address_list);
        list.performItemClick(rowView(screen, pos), pos, pos);

        // The list finishes within the click itself, with no wait.
        assertTrue(screen.isFinishing());
        // Shows region and street, then the name followed by 收, then the phone on its own line.
        assertEquals("河北省唐山市路北区新华路1号" + name + "收\n13900000001", text(confirm, R.id.address_text));
        int orders = user().orders.size();
        confirm.findViewById(R.id.pay).performClick();
        ServerRule.await(() -> user().orders.size() > orders);
        assertEquals(a.id, user().orders.get(0).address.id);
        assertEquals(name, user().orders.get(0).address.name);
    }

    @Test
    public void ruleOneDefaultAtMost() {
        String first = unique("先默认");
        String second = unique("后默认");
        add(first, true);
        add(second, true);
        // Sums the 0-or-1 flags over all the user's addresses, older tests' included, so exactly
        // one may remain set.
        int defaults = 0;
        for (Store.Address a : user().addresses) {
            defaults += a.is_default;
        }
        assertEquals(1, defaults);
        assertEquals(1, stored(second).is_default);

        AddressManagerActivity screen = list("nocheck").get();
        // Called only to wait until the list has loaded; the position is not used.
        row(screen, second);
        ListView list = (ListView) screen.findViewById(R.id.address_list);
        int labelled = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labelled += text(rowView(screen, i), R.id.name).endsWith("[默认地址]") ? 1 : 0;
        }
        assertEquals(1, labelled);
        assertEquals(first, text(rowView(screen, position(list, first)), R.id.name));
    }

    @Test
    public void ruleUserDetailsFollowTheDefaultAddress() {
        String name = unique("资料");
        Store.Address a = add(name, true);
        refreshUser(String.valueOf(a.id));
        PersonDetailActivity profile = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        assertEquals("河北省唐山市路北区新华路1号", text(profile, R.id.address_text));

        ActivityController<AddressManagerActivity> screen = list("nocheck");
        ListView list = (ListView) screen.get().findViewById(R.id.address_list);
        int pos = row(screen.get(), name);
        list.setSelection(pos);
        ServerRule.await(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();
        ServerRule.await(() -> stored(name) == null);
        // Once the default is deleted, the refetched user has address id 0 and an empty address.
        refreshUser("0");
        assertEquals("", MisiHelper.getuser().getDetial().getAddress());
    }

    @Test
    public void ruleAnEmptyFieldShowsTheMessageAndSendsNothing() {
        String name = unique("不完整");
        int count = user().addresses.size();
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        int[] fields = {R.id.name_text, R.id.phone_text, R.id.address_detail_text, R.id.code_text};
        String[] values = {name, "13500000004", "人民路2号", "100000"};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
        // Pass -1 clears nothing and must fail because no region is picked yet. Pass 0 first taps
        // the province wheel, then each pass blanks one field, checks the message and types it
        // back.
        for (int i = -1; i < fields.length; i++) {
            if (i == 0) {
                tap(form, 0, 1);
            }
            if (i >= 0) {
                type(form, fields[i], "");
            }
            ShadowToast.reset();
            submit(form);
            // The condition is already true, so this just idles the main looper once to let the
            // toast appear.
            ServerRule.await(() -> true);
            assertEquals("资料不完整,请填写完整再提交", toastText());
            assertFalse(form.isFinishing());
            if (i >= 0) {
                type(form, fields[i], values[i]);
            }
        }
        submit(form);
        ServerRule.await(() -> form.isFinishing());
        assertEquals(count + 1, user().addresses.size());
        // Tapping only the province wheel still fills city and district, as the stored 天津市, 天津市,
        // 和平区 show.
        assertEquals("天津市天津市和平区", stored(name).province + stored(name).city + stored(name).district);
    }
}
