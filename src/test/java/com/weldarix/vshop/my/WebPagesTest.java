/*
 * Checks the screens that host HTML pages from the app's assets. For each screen it asserts the
 * asset URL loaded and the values the "msh" bridge returns, which are the stored token and the API
 * host. It then sends the requests the page would make through MyFixture.request and compares the
 * answers with the server's Store. Chrome client callbacks such as onReceivedTitle and onJsAlert
 * are called by hand to see how the screen reacts to its page.
 */
package com.weldarix.vshop.my;

import static com.weldarix.vshop.my.MyFixture.HOST;
import static com.weldarix.vshop.my.MyFixture.bridge;
import static com.weldarix.vshop.my.MyFixture.enc;
import static com.weldarix.vshop.my.MyFixture.me;
import static com.weldarix.vshop.my.MyFixture.request;
import static com.weldarix.vshop.my.MyFixture.text;
import static com.weldarix.vshop.my.MyFixture.toast;
import static com.weldarix.vshop.my.MyFixture.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.my.detail.PersonDetailActivity;
import com.weldarix.vshop.ui.my.help.HelpActivity;
import com.weldarix.vshop.ui.my.invite.InviteActivity;
import com.weldarix.vshop.ui.my.jifen.JifenActivity;
import com.weldarix.vshop.ui.my.jifen.JifenFragment;
import com.weldarix.vshop.ui.my.jifen.JifenSendFragment;
import com.weldarix.vshop.ui.my.misi.MisiActivity;
import com.weldarix.vshop.ui.my.sign.SignActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * Issue 9: the web-page screens. A WebView runs no page here, so each screen is checked for the page it loads
 * and the bridge it hands over, and the server for the requests the page makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * The URL prefix for files in the app's assets; each expected page URL is this plus the file
     * name.
     */
    private static final String ASSET = "file:///android_asset/";

    @BeforeClass
    public static void server() {
        ServerRule.start();
    }

    @After
    public void end() {
        ServerRule.awaitRequests();
    }

    /** The screen's page and its "msh" bridge: the stored token and the set host. */
    private static WebView page(Activity screen, String page) throws Exception {
        return page((WebView) screen.findViewById(R.id.webview), page);
    }

    /**
     * The bridge is called by reflection, so a renamed bridge method fails here with "no bridge
     * method". The host must equal the server base plus "/api", the value HOST also holds. The
     * same view is returned so that callers can keep using it.
     */
    private static WebView page(WebView web, String page) throws Exception {
        assertEquals(ASSET + page, shadowOf(web).getLastLoadedUrl());
        assertEquals(token(), bridge(web, "access_token"));
        assertEquals(ServerRule.SERVER.base() + "/api", bridge(web, "get_host"));
        return web;
    }

    /** The user as the pages read it: GET /users with the token. */
    private static JSONObject users() throws Exception {
        // The token goes URL-encoded in the query. Status 1 marks success, and the user object
        // sits under data.users.
        JSONObject answer = request("GET", HOST + "/users?msh_access_token=" + enc(token()), null);
        assertEquals(1, answer.getInt("status"));
        return answer.getJSONObject("data").getJSONObject("users");
    }

    private static JSONObject post(String path, String body) throws Exception {
        // The body starts with the token pair, so any extra fields must begin with "&", as in
        // "&data[invites][code]=...".
        return request("POST", HOST + path, "msh_access_token=" + enc(token()) + body);
    }

    private static void alert(WebView web, String message) {
        // Calls the screen's chrome client directly, as the page's alert() would; the JsResult
        // callback ignores the outcome.
        shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), message,
                new JsResult(result -> { }));
    }

    private static String title(Activity screen) {
        return text(screen.findViewById(R.id.title_text));
    }

    @Test
    public void pointsTabsLoadInTransitAndAvailablePoints() throws Exception {
        ServerRule.login();
        JifenActivity jifen = Robolectric.buildActivity(JifenActivity.class).setup().get();
        ViewGroup tabs = jifen.getIndicator();
        assertEquals("在途积分", text(tabs.getChildAt(0)));
        assertEquals("可用积分", text(tabs.getChildAt(1)));
        // Clicking the second tab must move the pager to index 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) jifen.findViewById(R.id.myShoppingViewPager)).getCurrentItem());
        // JifenFragment must load the unavailable-credits page and JifenSendFragment the credits
        // page; any other fragment fails the instanceof check.
        for (Fragment f : jifen.getSupportFragmentManager().getFragments()) {
            WebView web = (WebView) f.getView().findViewById(R.id.webview);
            if (f instanceof JifenFragment) {
                page(web, "credits_unavailable.html");
            } else {
                assertTrue(f instanceof JifenSendFragment);
                page(web, "credits.html");
            }
        }
        // Exactly two fragments, so the loop above checked both pages.
        assertEquals(2, jifen.getSupportFragmentManager().getFragments().size());

        Store.User u = me();
        JSONObject counts = users().getJSONObject("counts");
        // pending_credits is compared as an int and credits as a double with zero tolerance.
        assertEquals(u.pending_credits, counts.getInt("total_to_be_available_credits"));
        assertEquals(u.credits, counts.getDouble("total_available_credits"), 0);
    }

    @Test
    public void fansPageShowsTheFollowerCount() throws Exception {
        ServerRule.login();
        MisiActivity misi = Robolectric.buildActivity(MisiActivity.class).setup().get();
        assertEquals("我的蜜丝", title(misi));
        page(misi, "friends.html");
        assertEquals(me().followers, users().getJSONObject("counts").getInt("total_followers"));
    }

    @Test
    public void signPageSignsInOnceADay() throws Exception {
        ServerRule.login();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertEquals("签到", title(sign));
        WebView web = page(sign, "sign.html");
        Store.User u = me();
        // Clearing last_sign under the Store's lock makes the first sign-in here count as today's
        // first, whatever an earlier test did.
        synchronized (ServerRule.SERVER.store()) {
            u.last_sign = null;
        }
        double before = u.credits;
        int reward = ServerRule.SERVER.store().settings.sign_credits;

        // The first POST adds the reward from the server's settings; for example, 5 credits before
        // and a reward of 10 leave 15.
        JSONObject first = post("/users/signs", "");
        assertEquals(1, first.getInt("status"));
        assertEquals("签到成功，获得" + reward + "积分", first.getString("data"));
        assertEquals(before + reward, u.credits, 0);
        assertEquals("1", users().getJSONObject("details").getString("signed_today"));
        // The page shows the message with alert(), and the screen turns that into a toast with the
        // same text.
        alert(web, first.getString("data"));
        assertEquals(first.getString("data"), toast());

        // A second sign-in on the same day gets status 0 and leaves credits unchanged.
        JSONObject again = post("/users/signs", "");
        assertEquals(0, again.getInt("status"));
        assertEquals("今天已经签到过了，明天再来吧", again.getString("message"));
        assertEquals(before + reward, u.credits, 0);
    }

    @Test
    public void invitePageSharesItsTitle() throws Exception {
        ServerRule.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteActivity.class).putExtra("web", "invite");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        WebView web = page(invite, "invite.html");
        // The title bar takes its text from the page's <title>, read from the asset and handed
        // over as the page would report it.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, MyFixture.pageTitle("invite.html"));
        assertEquals("邀请好友", title(invite));

        JSONObject details = users().getJSONObject("details");
        assertEquals(me().invite_code, details.getString("invite_code"));
        String text = details.getString("invite_text");
        assertTrue(text.contains(me().invite_code));
        // The page calls the bridge on the bridge's own thread; the share opens on the main thread.
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge(web, "share", text, 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // After join the bridge call has returned, yet no activity has started. This shows the
        // share is posted to the main thread, and the await lets the main looper run it.
        bridgeThread.start();
        bridgeThread.join();
        assertNull(shadowOf(invite).peekNextStartedActivity());
        ServerRule.await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The share is a chooser wrapping a SEND intent whose text begins with the invite text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
    }

    @Test
    public void acceptInviteSendsTheCodeAndShowsTheAnswer() throws Exception {
        ServerRule.login();
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        // The profile's invite row opens InviteActivity on the accept-invite page.
        detail.findViewById(R.id.invite).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        InviteActivity accept = Robolectric.buildActivity(InviteActivity.class, next).setup().get();
        WebView web = page(accept, "accept_invite.html");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, MyFixture.pageTitle("accept_invite.html"));
        assertEquals("填写邀请码", title(accept));

        Store.User u = me();
        // The inviter is another seeded user, looked up by its id.
        Store.User inviter = ServerRule.SERVER.store().user("u9002");
        synchronized (ServerRule.SERVER.store()) {
            // Clearing invited_by lets the server accept a code for this user, whatever an earlier
            // test did.
            u.invited_by = null;
        }
        int followers = inviter.followers;
        // The code travels in a bracketed, urlencoded form field. Success adds one follower to the
        // inviter and records the inviter's hashid on this user.
        JSONObject answer = post("/users/invites", "&data[invites][code]=" + enc(inviter.invite_code));
        assertEquals(1, answer.getInt("status"));
        assertEquals("填写成功，你已成为" + inviter.nickname + "的蜜丝", answer.getString("data"));
        assertEquals(followers + 1, inviter.followers);
        assertEquals(inviter.hashid, u.invited_by);
    }

    /** Without the "web" extra the invite screen loads no page and stays open (the code catches the missing extra). */
    @Test
    public void inviteScreenWithoutAPageNameLoadsNothing() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertNull(shadowOf((WebView) invite.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(invite.isFinishing());
    }

    @Test
    public void helpPageBackWalksThePageHistory() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        WebView web = (WebView) help.findViewById(R.id.webview);
        assertEquals(ASSET + "questions.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, MyFixture.pageTitle("questions.html"));
        assertEquals("常见问题", title(help));

        // Builds a history of three entries, the latest being #q1. Back should step to #q2 and the
        // title's cancel to the plain page. Only a further cancel, with no history left, finishes
        // the screen.
        shadowOf(web).pushEntryToHistory(ASSET + "questions.html");
        shadowOf(web).pushEntryToHistory(ASSET + "questions.html#q2");
        shadowOf(web).pushEntryToHistory(ASSET + "questions.html#q1");
        // onKeyDown returns true because the back key was consumed by going back in the page.
        assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(ASSET + "questions.html#q2", web.getUrl());
        help.findViewById(R.id.title_cancel).performClick();
        assertEquals(ASSET + "questions.html", web.getUrl());
        assertFalse(help.isFinishing());
        help.findViewById(R.id.title_cancel).performClick();
        assertTrue(help.isFinishing());
    }
}
