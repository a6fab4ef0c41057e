/*
 * Supplies the shared frame that screens build on. setContentView wraps a subclass layout in a
 * common shell with an optional title bar and an empty view drawn above the content, and the title
 * setters then forward to that bar. The static helpers inflateShell, loginIntent, attachBadge and
 * showEmptyView hold the logic, so StackFragment can reuse it with only a Context or view in hand.
 * onCreate tints the status bar and registers with EventBus, and onDestroy unregisters and
 * dismisses any progress dialog, so subclasses must call through to super in both.
 */
package com.weldarix.vshop;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.widget.titlebar.MisiTitleBar;
import com.weldarix.vshop.widget.viewpagerindicator.MyOrderIndicator;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen: the title bar shell, the empty view, the cart badge, the login gate and
 * the EventBus registration.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Null when the content was set without a title bar, so the title helpers below need
     * setContentView(id, true) first or they throw NullPointerException.
     */
    protected MisiTitleBar mTitleBar;
    /**
     * Set by setShoppingCartListener; stays null until a cart button has been wrapped.
     */
    protected TextView badge;
    /**
     * The base_empty view of the shell, looked up after inflation; setEmptyViewNoData fills it in
     * and shows it.
     */
    protected View mEmptyView;
    protected SystemBarTintManager tintManager;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists from KitKat on, so older devices skip it and only the
        // tint setup below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintResource(R.color.pink1);
        // Pairs with the unregister in onDestroy, so the instance stays subscribed for its whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dismissing before super.onDestroy keeps a showing dialog from outliving its window.
        hideProgress();
        super.onDestroy();
    }

    public String getTAG() {
        return getClass().getSimpleName();
    }

    /**
     * Subclasses call this instead of the one-argument setContentView so that mTitleBar and
     * mEmptyView get set.
     */
    public void setContentView(int layoutResID, boolean withTitleBar) {
        ViewGroup root = inflateShell(this, layoutResID, withTitleBar);
        // inflateShell inserts the bar at index 0, which is why child 0 is cast here.
        mTitleBar = withTitleBar ? (MisiTitleBar) root.getChildAt(0) : null;
        mEmptyView = root.findViewById(R.id.base_empty);
        super.setContentView(root);
    }

    public void setTitleText(String text, int color) {
        mTitleBar.setTitleText(text, color);
    }

    public void setTitleText(String text) {
        mTitleBar.setTitleText(text);
    }

    public void setTitleLeftMenu(int resid, View.OnClickListener listener) {
        mTitleBar.setLeftMenuButtonBackground(resid, listener);
    }

    public void setTitleRight(String text, View.OnClickListener listener) {
        mTitleBar.setTitileRightText(text, listener);
    }

    public void setRightMenuButton(int resid, View.OnClickListener listener) {
        mTitleBar.setRightMenuButton(resid, listener);
    }

    public void setIndicator() {
        mTitleBar.setMyOrderIndicator();
    }

    public MyOrderIndicator getIndicator() {
        return mTitleBar.getIndicator();
    }

    /**
     * Returns true when a user is cached; otherwise it starts the login screen and returns false,
     * so callers should go on only on true.
     */
    public boolean loginIntent() {
        return loginIntent(this);
    }

    public void setShoppingCartListener(FloatingActionButton fab) {
        badge = attachBadge(fab);
    }

    public void setEmptyViewNoData(String text, int resid) {
        showEmptyView(mEmptyView, text, resid);
    }

    public void showProgress(String title, String message) {
        // Any earlier dialog is dismissed first, so at most one is tracked at a time.
        hideProgress();
        mProgress = ProgressDialog.show(this, title, message);
    }

    public void hideProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        // Cleared even when the dialog was already hidden, so a later showProgress starts from a
        // clean state.
        mProgress = null;
    }

    /** The shell: the title bar (first child) when asked, then the content under the empty view. */
    static ViewGroup inflateShell(Context context, int layoutResID, boolean withTitleBar) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent so the root can be handed straight to setContentView or returned
        // from onCreateView.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.base_layout, null);
        if (withTitleBar) {
            root.addView(new MisiTitleBar(context), 0, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Passing base_content as the root attaches the subclass layout inside it.
        inflater.inflate(layoutResID, (ViewGroup) root.findViewById(R.id.base_content));
        // Moves the empty view to the top of its parent's drawing order, so when shown it sits
        // above the content just added.
        root.findViewById(R.id.base_empty).bringToFront();
        return root;
    }

    static boolean loginIntent(Context context) {
        // A non-null cached user_info object counts as logged in; its contents aren't checked.
        if (CacheHelper.openObject("user_info", true) != null) {
            return true;
        }
        context.startActivity(new Intent(context, LoginAcitivty.class));
        return false;
    }

    /** Wraps the FAB in a frame that also holds the badge, and opens the cart on a tap. */
    static TextView attachBadge(final FloatingActionButton fab) {
        final Context context = fab.getContext();
        // The FAB must already have a parent; its slot is taken over by a new frame that holds
        // both the FAB and the badge.
        ViewGroup parent = (ViewGroup) fab.getParent();
        int index = parent.indexOfChild(fab);
        FrameLayout frame = new FrameLayout(context);
        // The FAB is removed first because a view can have only one parent; the frame then takes
        // its index and its original layout params, so it lands exactly where the FAB was.
        parent.removeViewAt(index);
        parent.addView(frame, index, fab.getLayoutParams());
        frame.addView(fab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Inflated against frame only to get frame-style layout params, then added by hand after
        // the FAB so it draws on top of it.
        TextView badge = (TextView) LayoutInflater.from(context).inflate(R.layout.base_badge, frame, false);
        frame.addView(badge);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes through the login gate: without a cached user it opens login
                // instead of the cart.
                if (loginIntent(context)) {
                    context.startActivity(new Intent(context, ShoppingCartActivity.class));
                }
            }
        });
        return badge;
    }

    /**
     * Expects emptyView to contain base_empty_text and base_empty_image; this method only shows
     * the view and never hides it.
     */
    static void showEmptyView(View emptyView, String text, int resid) {
        ((TextView) emptyView.findViewById(R.id.base_empty_text)).setText(text);
        ((ImageView) emptyView.findViewById(R.id.base_empty_image)).setImageResource(resid);
        emptyView.setVisibility(View.VISIBLE);
    }
}
