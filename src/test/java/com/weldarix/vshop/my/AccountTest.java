/*
 * Drives the account screens under Robolectric against the stub server: the my tab, login,
 * profile, settings and about. Each test builds its activities directly and clicks their views. It
 * then polls with ServerRule.await until the asynchronous requests have landed. It checks both the
 * widgets and the server's Store, read through MyFixture.me and MyFixture.token. Most tests start
 * either by waiting for an anonymous token or by calling ServerRule.login. The cached token and
 * user carry over between tests, so each test sets the state it needs first.
 */
package com.weldarix.vshop.my;

import static com.weldarix.vshop.my.MyFixture.me;
import static com.weldarix.vshop.my.MyFixture.row;
import static com.weldarix.vshop.my.MyFixture.text;
import static com.weldarix.vshop.my.MyFixture.toast;
import static com.weldarix.vshop.my.MyFixture.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.datacenter.cachemanager.CacheManager;
import com.weldarix.vshop.datacenter.requestmanager.RequestManager;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.FragmentTabActivity;
import com.weldarix.vshop.ui.citypicker.ScrollerNumberPicker;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.ui.my.about.AboutActivity;
import com.weldarix.vshop.ui.my.detail.PersonDetailActivity;
import com.weldarix.vshop.ui.my.help.HelpActivity;
import com.weldarix.vshop.ui.my.invite.InviteActivity;
import com.weldarix.vshop.ui.my.jifen.JifenActivity;
import com.weldarix.vshop.ui.my.misi.MisiActivity;
import com.weldarix.vshop.ui.my.setting.SettingActivity;
import com.weldarix.vshop.ui.my.sign.SignActivity;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.order.MyOrderActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.Store;

/** Issue 4: sign-in, the login gate, the my tab, profile and skin type, settings, log out, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Rows of the my tab that need a user. OPENS is index-parallel to this array, so GATED[i] must
     * open OPENS[i] once logged in, and both arrays must keep the same length and order. Two pairs
     * share a target: shopping cart and wishes both open ShoppingCartActivity, and the head and
     * the avatar both open the profile.
     */
    private static final int[] GATED = {R.id.shopingcart, R.id.whishes, R.id.order, R.id.user_video, R.id.sign,
            R.id.misi_lt, R.id.jifen_ly, R.id.relativeLayout, R.id.user_head, R.id.head_avater};
    private static final Class<?>[] OPENS = {ShoppingCartActivity.class, ShoppingCartActivity.class,
            MyOrderActivity.class, MyVideoActivity.class, SignActivity.class, MisiActivity.class, JifenActivity.class,
            InviteActivity.class, PersonDetailActivity.class, PersonDetailActivity.class};

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        // Waits for requests still in flight after each test, so a late response does not change
        // the cache or views checked by the next test.
        ServerRule.awaitRequests();
    }

    /**
     * Clicks a row of the my tab and returns the intent of the activity it started, or null if it
     * started none. getNextStartedActivity also consumes that intent, so consecutive taps each see
     * only their own.
     */
    private static Intent tap(FragmentTabActivity tabs, int id) {
        row(tabs, id).performClick();
        return shadowOf(tabs).getNextStartedActivity();
    }

    /**
     * The counts are compared with String.valueOf of the server's fields, so the views must show
     * them exactly that way, with no separators or units.
     */
    private static void showsUser(FragmentTabActivity tabs, Store.User u) {
        assertEquals(u.nickname, text(row(tabs, R.id.nickname)));
        assertEquals(String.valueOf(u.followers), text(row(tabs, R.id.misi_count)));
        assertEquals(String.valueOf(u.credits), text(row(tabs, R.id.jifen)));
    }

    @Test
    public void loginFromTheMyTabShowsTheUser() {
        // Waiting for the anonymous token before creating the tab makes the tab start logged out.
        ServerRule.awaitToken();
        ActivityController<FragmentTabActivity> my = MyFixture.myTab();
        FragmentTabActivity tabs = my.get();
        // The placeholder nickname shown while no user is signed in.
        assertEquals("未登录", text(row(tabs, R.id.nickname)));
        // While logged out, the fans row opens the login screen instead of its own.
        Intent next = tap(tabs, R.id.misi_lt);
        assertEquals(LoginAcitivty.class.getName(), next.getComponent().getClassName());

        // Built from the tab's intent, so the login screen gets the extras the tab sent.
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class, next).setup().get();
        // The click goes through mController's getPlatformInfo and then to the server, so the user
        // reaches MisiHelper only later, hence the await.
        login.findViewById(R.id.lgoin).performClick();
        ServerRule.await(() -> MisiHelper.getuser() != null);
        assertTrue(login.isFinishing());
        userModel user = MisiHelper.getuser();
        // The cached access token must be the one the login stored, and the server must map it to
        // the same user, matched by hashid.
        assertEquals(user.getToken().getAccess_token(), token());
        Store.User u = me();
        assertEquals(u.hashid, user.getDetial().getHashid());

        // Pausing and resuming makes the tab fetch the user again; without it the header keeps the
        // logged-out values it was created with.
        my.pause().resume();
        ServerRule.await(() -> u.nickname.equals(text(row(tabs, R.id.nickname))));
        showsUser(tabs, u);
    }

    /** WeChat may hand a profile without some keys (no unionid, no city): the sign-in goes on. */
    @Test
    public void aProfileMissingSomeKeysStillSignsIn() throws Exception {
        ServerRule.awaitToken();
        LoginAcitivty login = Robolectric.buildActivity(LoginAcitivty.class).setup().get();
        // mController is a private field, so reflection swaps in a subclass before the click. The
        // subclass still runs the real getPlatformInfo, but it wraps the listener so that the
        // profile map is altered in onComplete before the activity sees it.
        Field service = LoginAcitivty.class.getDeclaredField("mController");
        service.setAccessible(true);
        service.set(login, new UMSocialService() {
            @Override
            public void getPlatformInfo(Context c, SHARE_MEDIA p, SocializeListeners.UMDataListener l) {
                super.getPlatformInfo(c, p, new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        l.onStart();
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Removing unionid and storing a null city are two different shapes of
                        // absence, and login must get past both.
                        info.remove("unionid");
                        info.put("city", null);
                        l.onComplete(status, info);
                    }
                });
            }
        });
        login.findViewById(R.id.lgoin).performClick();
        ServerRule.await(() -> MisiHelper.getuser() != null);
        assertTrue(login.isFinishing());
        // me() resolves the current token on the server; a matching hashid shows that the login
        // completed with the reduced profile.
        assertEquals(me().hashid, MisiHelper.getuser().getDetial().getHashid());
    }

    @Test
    public void gatedRowsOpenLoginWhileLoggedOutAndTheirScreenWithAUser() {
        ServerRule.awaitToken();
        FragmentTabActivity tabs = MyFixture.myTab().get();
        // While logged out, every gated row and also user_message lead to the login screen.
        for (int id : GATED) {
            assertEquals(LoginAcitivty.class.getName(), tap(tabs, id).getComponent().getClassName());
        }
        assertEquals(LoginAcitivty.class.getName(), tap(tabs, R.id.user_message).getComponent().getClassName());

        // The same tab is reused without a resume, so each row must check for a user when it is
        // clicked, not when the tab was created.
        ServerRule.login();
        for (int i = 0; i < GATED.length; i++) {
            Intent next = tap(tabs, GATED[i]);
            assertEquals(OPENS[i].getName(), next.getComponent().getClassName());
            // Shopping cart and wishes share an activity; only the "type" extra tells wishes
            // apart.
            if (GATED[i] == R.id.whishes) {
                assertEquals("whishes", next.getStringExtra("type"));
            }
            // The "web" extra names the page the invite screen loads.
            if (GATED[i] == R.id.relativeLayout) {
                assertEquals("invite", next.getStringExtra("web"));
            }
        }
    }

    @Test
    public void myTabRefetchesOnResumeAndRoutesTheOtherRows() {
        // Logging in before the tab is created means its first fetch already has a user.
        ServerRule.login();
        ActivityController<FragmentTabActivity> my = MyFixture.myTab();
        FragmentTabActivity tabs = my.get();
        Store.User u = me();
        ServerRule.await(() -> u.nickname.equals(text(row(tabs, R.id.nickname))));
        // Store fields are changed under the Store's monitor, the same lock MyFixture.me takes
        // when reading them.
        synchronized (ServerRule.SERVER.store()) {
            // Raising followers by 3, for example from 10 to 13, means the resumed tab must show
            // 13 rather than the count from its first fetch.
            u.followers += 3;
        }
        my.pause().resume();
        ServerRule.await(() -> String.valueOf(u.followers).equals(text(row(tabs, R.id.misi_count))));
        showsUser(tabs, u);
        // The refetch updates the cached user model in MisiHelper as well as the view.
        assertEquals(u.followers, MisiHelper.getuser().getCount().getTotal_followers());

        // While logged in, the messages row starts nothing and only shows a toast.
        assertNull(tap(tabs, R.id.user_message));
        assertEquals("该功能即将带来，尽请期待", toast());
        assertEquals(HelpActivity.class.getName(), tap(tabs, R.id.user_helps).getComponent().getClassName());
        Intent settings = tap(tabs, R.id.title_right_menu);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void profileShowsTheUserAndCommitsTheChosenSkinType() {
        ServerRule.login();
        Store.User u = me();
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        assertEquals(u.nickname, text(detail.findViewById(R.id.nick_text)));
        // The expected label is worked out from the server's sex field: "1", "0" and any other
        // value each give a different label. The check therefore holds for any seeded user.
        assertEquals("1".equals(u.sex) ? "男" : "0".equals(u.sex) ? "女" : "未知", text(detail.findViewById(R.id.sex_text)));
        // skin_type is an index into Store.SKIN_TYPES and must be in range of that array.
        assertEquals(Store.SKIN_TYPES[u.skin_type], text(detail.findViewById(R.id.skin_text)));
        Store.Address a = ServerRule.SERVER.store().defaultAddress(u);
        // The expected address is the default address's parts joined with no separators, or empty
        // when the user has none.
        assertEquals(a == null ? "" : a.province + a.city + a.district + a.address,
                text(detail.findViewById(R.id.address_text)));

        detail.findViewById(R.id.skintype).performClick();
        View panel = detail.findViewById(R.id.select_skin);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ScrollerNumberPicker picker = (ScrollerNumberPicker) detail.findViewById(R.id.scroll_skintype);
        // Waits for layout so the picker has a height to aim the tap at.
        ServerRule.await(() -> picker.getHeight() > 0);
        // A down and an up at 90% of the picker's height, with no move between them, make a tap on
        // the lower part of the wheel. The test expects that tap to select the type the server
        // stores as index 3.
        float y = picker.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
        // The label changes on selection, before anything is sent.
        assertEquals("油性", text(detail.findViewById(R.id.skin_text)));

        // The panel hides only once the commit has been answered, so its visibility is what the
        // await uses as the sign of completion.
        detail.findViewById(R.id.commit).performClick();
        ServerRule.await(() -> panel.getVisibility() != View.VISIBLE);
        assertEquals("修改成功", toast());
        assertEquals(3, u.skin_type);
        assertEquals("油性", text(detail.findViewById(R.id.skin_text)));
    }

    @Test
    public void logoutClearsTheUserAndStoresTheAnonymousToken() {
        ServerRule.login();
        FragmentTabActivity tabs = MyFixture.myTab().get();
        // Waits for the fetch, so the logout starts from a user who is shown on the tab.
        ServerRule.await(() -> !"未登录".equals(text(row(tabs, R.id.nickname))));
        String before = token();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        // The checks below do not wait again, so the token must already be replaced by the time
        // settings finishes.
        ServerRule.await(settings::isFinishing);
        assertNull(MisiHelper.getuser());

        // The new anonymous token differs from the user's, is known to the server, and maps to no
        // user.
        assertNotEquals(before, token());
        assertNotNull(ServerRule.SERVER.store().tokens.get(token()));
        assertNull(me());
        // expires_in is cached as epoch milliseconds, so a fresh token expires later than now.
        assertTrue(Long.parseLong(CacheHelper.getString("expires_in", "", false)) > System.currentTimeMillis());
        // The tab still open behind settings shows the logged-out values without being resumed.
        assertEquals("未登录", text(row(tabs, R.id.nickname)));
        assertEquals("0", text(row(tabs, R.id.misi_count)));
        assertEquals("0", text(row(tabs, R.id.jifen)));
    }

    /** A refreshed token keeps the device's sign-in; after a log out it is anonymous again. */
    @Test
    public void refreshedTokensFollowTheDevicesSignIn() {
        ServerRule.login();
        Store.User u = me();
        String before = token();
        // Setting the expiry to the current time makes the cached token count as expired, so
        // creating the tab requests a new one.
        CacheHelper.setExpires_in(String.valueOf(System.currentTimeMillis()));
        FragmentTabActivity tabs = MyFixture.myTab().get();
        // Waits for both a new token and the user's nickname; assertSame then checks that the
        // server bound the refreshed token to the very same user object.
        ServerRule.await(() -> !before.equals(token()) && u.nickname.equals(text(row(tabs, R.id.nickname))));
        assertSame(u, me());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ServerRule.await(settings::isFinishing);
        String anonymous = token();
        // Requests a token for this device after the logout; the server must issue one that has no
        // user.
        RequestManager.getRequestManager().doRequestAccesstoken(MisiHelper.getDeviceId(settings), "");
        ServerRule.await(() -> !anonymous.equals(token()));
        assertNull(me());
    }

    @Test
    public void clearCacheAsksAndEmptiesTheResponseCacheOnlyOnConfirm() {
        // Seeds a cached response with a one-hour validity (3600000 ms), so it is still valid when
        // it is read back.
        DataRepeater cached = new DataRepeater("/goods/brands");
        cached.setCacheKey("/goods/brands");
        cached.setCacheValidTime(3600000L);
        cached.setUpdateDataSource("{\"brands\":[]}");
        CacheManager.getCacheManager().saveCache(cached);
        assertNotNull(CacheManager.getCacheManager().getCache(cached));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clearcache).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否清理缓存", text(ask.findViewById(R.id.tv_dialog_cart_tilte)));
        // The right button declines, so the cached entry survives.
        ask.findViewById(R.id.dialog_button_right).performClick();
        assertNotNull(CacheManager.getCacheManager().getCache(cached));

        settings.findViewById(R.id.clearcache).performClick();
        // The second click opens a new dialog, which getLatestDialog returns; its left button
        // confirms and empties the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_left).performClick();
        assertNull(CacheManager.getCacheManager().getCache(cached));
    }

    @Test
    public void aboutReachesTheFeedbackAndUpdateStandIns() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        // The feedback and update rows only show a toast each, and the title's cancel finishes the
        // screen.
        about.findViewById(R.id.comment).performClick();
        assertEquals("反馈服务在此不可用", toast());
        about.findViewById(R.id.update).performClick();
        assertEquals("更新服务在此不可用", toast());
        about.findViewById(R.id.title_cancel).performClick();
        assertTrue(about.isFinishing());
    }
}
