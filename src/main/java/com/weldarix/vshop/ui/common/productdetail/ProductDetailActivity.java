/*
 * Shows one product as a vertical pager, with a head page above a tabbed detail page and a bottom
 * bar for cart, wishlist and buy. When the launching intent has a type extra, it also shows a
 * per-second countdown to the next 10:00 in GMT+8. The goods and hashid come from the intent, and
 * the first time the window gains focus the hashid is posted on EventBus so the comment tab can
 * load its list. Cart, wishlist and buy taps act only when loginIntent() allows. Buy sends an
 * order preparation request, and requestDone opens order confirmation with the single-item list
 * kept in finallist.
 */
package com.weldarix.vshop.ui.common.productdetail;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ChangeHomeEvent;
import com.weldarix.vshop.event.GoodsHashEvent;
import com.weldarix.vshop.event.InWhishEvent;
import com.weldarix.vshop.model.goodsModel;
import com.weldarix.vshop.model.orderPrepareModel;
import com.weldarix.vshop.ui.order.ConfirmOrderActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.ui.widget.VerticalViewPagerfixed;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProductDetailActivity extends BaseActivity implements
        View.OnClickListener, DataManager.ResponseListener {

    private goodsModel goods;
    private RelativeLayout head;
    private VerticalViewPagerfixed verticalViewPager;
    private TextView addcart;
    private TextView addwish;
    private TextView buy;
    private TextView time_text;
    /**
     * Delay in milliseconds between countdown ticks, and before the first one.
     */
    private int TIME = 1000;
    private long time;
    Handler handler = new Handler();

    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;
    private DataRepeater mDataRepeater;
    private DataManager mDataManager;
    /**
     * Cleared after the first completed post in onWindowFocusChanged, so the hashid event goes out
     * once per activity rather than on every focus regain.
     */
    private Boolean sendevent = true;

    /**
     * Holds the list from the last buy tap; requestDone reads it when it builds the confirmation
     * intent.
     */
    private List<ShoppingCart> finallist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_product_test, true);
        initviews();
        initListener();
        initdata();

    }

    private void initdata() {

    }

    private void initListener() {
        addcart.setOnClickListener(this);
        addwish.setOnClickListener(this);
        buy.setOnClickListener(this);
    }

    private void initviews() {
        Intent intent = getIntent();
        goods = (goodsModel) intent.getSerializableExtra("item");
        final String hashid = intent.getStringExtra("hashid");
        setTitleText("商品详情", getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
        setRightMenuButton(R.drawable.shopping_cart_white, this);
        verticalViewPager = (VerticalViewPagerfixed) findViewById(R.id.verticalviewpager);
        verticalViewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager()));
        verticalViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.pagemargin));
        verticalViewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        time_text = ((TextView) findViewById(R.id.time_text));
        addwish = ((TextView) findViewById(R.id.addwish));
        addcart = ((TextView) findViewById(R.id.addcart));
        buy = ((TextView) findViewById(R.id.buy));
        head = (RelativeLayout) findViewById(R.id.head);
        // The head is half transparent and is shown only for intents with a type extra; without
        // one it stays hidden, since no page listener is set.
        head.setAlpha(0.5f);
        String type = intent.getStringExtra("type");
        if (type != null) {
            // The first tick runs after one second, and each tick reposts itself, so the countdown
            // continues until onDestroy removes the runnable.
            handler.postDelayed(runnable, TIME);
            verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Only the top page shows the head, so it disappears once the user moves to
                    // the tabbed lower page.
                    if (position == 0) {
                        head.setVisibility(View.VISIBLE);
                    } else
                        head.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            head.setVisibility(View.GONE);
        }
    }

    Runnable runnable = new Runnable() {

        // 10点倒计时

        public void run() {
            try {
                // Rescheduling comes first, so an exception later in the tick, which is caught
                // below, does not stop the countdown.
                handler.postDelayed(this, TIME);

                long systemTime = System.currentTimeMillis();

                // Targets 10:00:00.000 in GMT+8. The time zone is set before the time, so the
                // fields are read in that zone.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 10);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long selectTime = calendar.getTimeInMillis();
                // 如果当前时间大于设置的时间，那么就从第二天的设置时间开始
                if (systemTime > selectTime) {
                    // Example: at 10:00:05 today's target has passed, so one day is added and the
                    // next target is 86,395,000 ms away.
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectTime = calendar.getTimeInMillis();

                }
                // 计算现在时间到设置时间还有多久

                time = selectTime - systemTime;

                // time is always below one day (86,400,000 ms), so it fits in an int before the
                // division. Example: 09:30:15 gives 1,785,000 ms and sec 1785, which falls in the
                // next branch as 0 h 29 min 45 s.
                int sec = (int) time / 1000;
                if (sec < 60) {
                    time_text.setText(String.format(getString(R.string.time), 0, 0, sec));

                } else if (sec / 60 < 60) {
                    int minute = sec / 60;
                    sec %= 60;
                    time_text.setText(String.format(getString(R.string.time), 0, minute, sec));

                } else {
                    // Example: 86,395 s splits into 1439 minutes and 55 seconds, then into 23
                    // hours and 59 minutes, and is shown as 23, 59, 55.
                    int minute = sec / 60;
                    sec %= 60;

                    int hour = minute / 60;
                    minute %= 60;
                    time_text.setText(String.format(getString(R.string.time), hour, minute, sec));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onEvent(goodsModel event) {
        // Fills goods only when the intent supplied none; a goods that is already set is kept.
        if (goods == null) {
            goods = event;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The comment tab registers for this event when its view is first created and filters it
        // by hashid, so it loads only if it registered before this post.
        if (hasFocus && sendevent) {
            try {
                GoodsHashEvent ev = new GoodsHashEvent();
                ev.setHashid(getIntent().getStringExtra("hashid"));
                EventBus.getDefault().post(ev);
                // Set only after post returns, so an exception while posting leaves the flag true
                // and the next focus gain tries again.
                sendevent = false;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtil.dialogloadingmiss();
        // Stops the self-reposting countdown so that no tick runs after the activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Feeds the vertical pager two fixed pages: the head at 0 and the tabbed BottomFragment at 1.
     * getCount keeps positions within those two cases.
     */
    public class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            StackFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new ProductHeadFragment();
                    break;
                case 1:
                    fragment = new BottomFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return ("PAGE 1").toUpperCase(l);
                case 1:
                    return ("PAGE 2").toUpperCase(l);

            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @TargetApi(16)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_cancel:
                this.finish();
                break;
            case R.id.title_right_menu:
                if (loginIntent()) {
                    Intent intent = new Intent(this, ShoppingCartActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.addcart:
                if (loginIntent()) {
                    MisiHelper.addcart(this, goods);
                    MisiHelper.toast_custom("已成功加入购物车", R.drawable.emotion_right);
                }
                break;
            case R.id.addwish:
                if (loginIntent()) {
                    // Both branches post goods before flipping in_wishlist, and greenrobot onEvent
                    // subscribers run on the posting thread, so they read the flag as it was
                    // before the tap. The icon then shows the new state.
                    if (goods.getIn_wishlist() == 1) {
                        EventBus.getDefault().post(goods);
                        EventBus.getDefault().post(ChangeHomeEvent.CHANGE_HOME_EVENT);
                        goods.setIn_wishlist(0);
                        addwish.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.like), null, null);

                    } else {
                        EventBus.getDefault().post(goods);
                        goods.setIn_wishlist(1);
                        EventBus.getDefault().post(ChangeHomeEvent.CHANGE_HOME_EVENT);
                        addwish.setCompoundDrawablesWithIntrinsicBounds(null,
                                getResources().getDrawable(R.drawable.like_highlight), null, null);

                    }
                }
                break;
            case R.id.buy:
                if (loginIntent()) {
                    // Buying skips the cart: a one-item list with count 1 is built from goods and
                    // kept in finallist for requestDone.
                    List<ShoppingCart> temp = new ArrayList<>();
                    ShoppingCart cart = new ShoppingCart();
                    cart.setHashid(goods.getHashid());
                    cart.setCount(1);
                    cart.setType(goods.getType());
                    cart.setAmount_per_user(goods.getAmount_per_user());
                    cart.setPrice(goods.getPrice());
                    cart.setCoverimg(goods.getCover_img());
                    cart.setTitle(goods.getTitle());
                    temp.add(cart);
                    finallist = temp;
                    this.requestpreparations(temp);
                }
                break;

            default:
                break;
        }
    }

    private void requestpreparations(List<ShoppingCart> temp) {
        // The price is sent with two decimals; for example, 12.5 becomes "12.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        // Each tap creates a new DataManager and DataRepeater. The request tag is the bare path,
        // and the response comes back to this activity's requestDone.
        mDataManager = new DataManager(this, this, getTAG());
        mDataRepeater = new DataRepeater("/orders/preparations"
                + StringUtil.get_user_order_prepare(temp, String.valueOf(temp.size()), String.valueOf(1),
                        String.valueOf(df.format(goods.getPrice()))));
        mDataRepeater.setRequestTag("/orders/preparations");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        // The loading dialog is dismissed in requestDone, or in onDestroy if the activity closes
        // first.
        DialogUtil.dialogloading(this);
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        // Dismissed before any check, so a failed or unparsable response still clears the dialog.
        DialogUtil.dialogloadingmiss();
        if (rpt.getIsResponseSuccess()) {
            orderPrepareModel prepareModel = ParseUtils.parseJson(rpt.getResponseValue(), new TypeToken<orderPrepareModel>() {
            }.getType());
            if (prepareModel != null) {
                // Confirmation opens only when the server reports no removals and no updates;
                // otherwise the tap ends once the dialog closes.
                if (prepareModel.getPreparations().getNeed_removes() == 0
                        && prepareModel.getPreparations().getNeed_updates() == 0) {
                    try {
                        Intent intent = new Intent(this, ConfirmOrderActivity.class);
                        intent.putExtra("ordetails", prepareModel.getPreparations().getDetails());
                        // finallist is always an ArrayList, which implements Serializable, so the
                        // cast holds for the list built in onClick.
                        intent.putExtra("goods", (Serializable) finallist);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }

            }
        }

    }

    public void onEvent(InWhishEvent event) {
        // Sets the wishlist icon from the event alone, without changing goods' in_wishlist value.
        switch (event) {
            case IN_WHISH_EVENT:
                addwish.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.drawable.like_highlight), null, null);
                break;
            case NOT_IN_WHISH_EVENT:
                addwish.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.like),
                        null, null);
                break;
        }
    }

}
