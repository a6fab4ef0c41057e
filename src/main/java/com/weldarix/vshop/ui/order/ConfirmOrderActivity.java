/*
 * Shows the confirmation screen for a prepared order and sends it for payment. Prices, counts and
 * credits come from a details object and a cart list passed in the launching intent. The shipping
 * line and total are recomputed from them whenever the express-upgrade box changes. Tapping pay
 * posts the order to "/orders"; requestDone passes the returned order id into a "/payments"
 * request, then hands the returned charge to a payment activity started for a result.
 * onActivityResult turns that activity's pay_result into an OrderPayState event and a follow-up
 * screen, while the chosen address id and payment channel are kept in fields and read when the
 * order is built.
 */
package com.weldarix.vshop.ui.order;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.dao.ShoppingCart;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.event.OrderPayState;
import com.weldarix.vshop.model.AddressModel;
import com.weldarix.vshop.model.OrderCreateModel;
import com.weldarix.vshop.model.PaymentsModel;
import com.weldarix.vshop.model.orderPrepareModel;
import com.weldarix.vshop.ui.my.Address.AddressManagerActivity;
import com.weldarix.vshop.ui.widget.CustomHorizontlaNumPicker;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the DataManager response listener, so the order reply and
 * the payment reply both arrive in requestDone and are told apart by their request tag.
 */
public class ConfirmOrderActivity extends BaseActivity implements
        View.OnClickListener, DataManager.ResponseListener {
    /**
     * Request code for the payment activity; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private TextView pay, count, all_money, address_text, shipping_price, credits_acailable;
    private RelativeLayout order_product, choose_address;
    private CheckBox send_vip;
    private TextView allmoney;
    private CustomHorizontlaNumPicker choose_credits;
    /**
     * Address id sent with the order: it starts as the user's saved address id and is replaced
     * whenever an AddressModel arrives in onEvent.
     */
    private int addressid;
    private RadioGroup radioGroup;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Cart items from the intent, passed on unchanged to the product list screen and into the
     * order body.
     */
    private List<ShoppingCart> goods;
    /**
     * Prepared order details from the intent; every price, count and credit figure shown here or
     * sent in the order body is read from it.
     */
    private orderPrepareModel.PreparationsEntity.DetailsEntity detailsEntity;
    /**
     * Payment channel code sent in both the order body and the payment request; it is set to "wx"
     * in initviews and changed only by the radio group.
     */
    private String pay_chanle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_confirmorder, true);
        // Views are bound first because both the listeners and the data fill-in dereference them.
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
        // Both extras must be present, since refreshview reads detailsEntity right away.
        detailsEntity = (orderPrepareModel.PreparationsEntity.DetailsEntity) getIntent().getSerializableExtra("ordetails");
        goods = (List<ShoppingCart>) getIntent().getSerializableExtra("goods");
        refreshview();
        // Integer.parseInt throws NumberFormatException if the saved address id is not a plain
        // integer.
        addressid = Integer.parseInt(MisiHelper.getuser().getDetial().getAddress_id());
    }

    /**
     * Fills the screen for the state without the express upgrade; its free-shipping test and
     * totals are the same as the unchecked branch of updateview.
     */
    private void refreshview() {
        count.setText(detailsEntity.getItems_amount() + "件");
        all_money.setText(getString(R.string.all_money, detailsEntity.getItems_price()));
        address_text.setText(MisiHelper.getuser().getDetial().getAddress());
        // Only the exact string "0" counts as having no credits.
        if (detailsEntity.getCredits_available().equals("0")) {
            credits_acailable.setVisibility(View.INVISIBLE);
        } else {
            credits_acailable.setText("可用" + detailsEntity.getCredits_available() + "元");
        }
        // Free shipping applies once the item price reaches the threshold. For example, price 120
        // with threshold 99 shows ¥0.00 shipping and a total of 120, while price 50 with threshold
        // 99 and shipping 10 gives a total of 60.
        if (Double.parseDouble(detailsEntity.getItems_price()) >= detailsEntity.getFree_shipping_require()) {
            shipping_price.setText(Html.fromHtml("¥0.00 普通快递 <font color='#FF6996'>已包邮</font>"), TextView.BufferType.SPANNABLE);
            allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price())) + "</font>"), TextView.BufferType.SPANNABLE);
        } else {
            shipping_price.setText("¥" + detailsEntity.getShipping_price() + " 普通快递");
            allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + (detailsEntity.getShipping_price())) + "</font>"), TextView.BufferType.SPANNABLE);
        }
        // The upgrade label shows only the extra charge; updateview adds it to the total when the
        // box is checked.
        send_vip.setText("升级为顺丰快递（+" + detailsEntity.getShipping_prime_extra_price() + "）元");
        if (detailsEntity.getCredits_available().equals("0")) {
            choose_credits.setClickable(false);
        } else {
            Double credits = Double.parseDouble(detailsEntity.getCredits_available());
            // The picker's maximum is the whole-number part of the credits, e.g. "12.5" allows up
            // to 12.
            choose_credits.setMaxNumber(credits.intValue());
        }

    }

    private void initListener() {
        pay.setOnClickListener(this);
        order_product.setOnClickListener(this);
        // Toggling the upgrade only recomputes the shipping line and total; the order request
        // reads the box again when pay is tapped.
        send_vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                updateview();
            }
        });
        choose_address.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to a channel code; any other id keeps the previous
                // code.
                switch (checkedId) {
                    case R.id.radio0:
                        pay_chanle = "wx";
                        break;
                    case R.id.radio1:
                        pay_chanle = "upacp";
                        break;
                    case R.id.radio2:
                        pay_chanle = "alipay";
                        break;
                    default:

                        break;
                }
            }
        });
    }

    /**
     * Recomputes shipping and total for the four combinations of upgrade and free shipping. With
     * the upgrade, free shipping still charges the extra fee: price 120, threshold 99 and extra 12
     * give a total of 132. Without free shipping both fees add: price 50, shipping 10 and extra 12
     * give 72.
     */
    private void updateview() {
        if (send_vip.isChecked()) {
            if (Double.parseDouble(detailsEntity.getItems_price()) >= detailsEntity.getFree_shipping_require()) {
                shipping_price.setText("¥" + detailsEntity.getShipping_prime_extra_price() + " 金牌快递");
                allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_prime_extra_price()) + "</font>"), TextView.BufferType.SPANNABLE);
            } else {
                // The parentheses make the two fees add as numbers before they are joined to the
                // text, so 10 and 12 show as 22, not "1012".
                shipping_price.setText(Html.fromHtml("¥" + (detailsEntity.getShipping_price() + detailsEntity.getShipping_prime_extra_price()) + " 金牌快递"), TextView.BufferType.SPANNABLE);
                allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_price() + detailsEntity.getShipping_prime_extra_price()) + "</font>"), TextView.BufferType.SPANNABLE);
            }
        } else {
            if (Double.parseDouble(detailsEntity.getItems_price()) >= detailsEntity.getFree_shipping_require()) {
                shipping_price.setText(Html.fromHtml("¥0.00普通快递 <font color='#FF6996'>已包邮</font>"), TextView.BufferType.SPANNABLE);
                allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price())) + "</font>"), TextView.BufferType.SPANNABLE);
            } else {
                shipping_price.setText("¥" + detailsEntity.getShipping_price() + " 普通快递");
                allmoney.setText(Html.fromHtml("合计:<font color='#FF6996'>¥" + MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_price()) + "</font>"), TextView.BufferType.SPANNABLE);
            }
        }
    }

    private void initviews() {
        setTitleText("确认订单", getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
        pay = (TextView) findViewById(R.id.pay);
        count = (TextView) findViewById(R.id.count);
        all_money = (TextView) findViewById(R.id.all_money);
        address_text = (TextView) findViewById(R.id.address_text);
        shipping_price = (TextView) findViewById(R.id.shipping_price);
        credits_acailable = (TextView) findViewById(R.id.credits_acailable);
        order_product = (RelativeLayout) findViewById(R.id.order_product);
        choose_address = (RelativeLayout) findViewById(R.id.choose_address);
        send_vip = (CheckBox) findViewById(R.id.send_vip);
        allmoney = (TextView) findViewById(R.id.allmoney);
        choose_credits = (CustomHorizontlaNumPicker) findViewById(R.id.choose_credits);
        radioGroup = (RadioGroup) findViewById(R.id.check_pay_chanle);
        pay_chanle = "wx";
    }

    public void onEvent(DefaultEvent event) {

    }

    /**
     * Receives a picked address. The shown text joins province, city, district, street and
     * recipient, with the phone on a new line, and the address id becomes the one sent with the
     * order.
     */
    public void onEvent(AddressModel model) {
        address_text.setText(model.getProvince() + model.getCity() + model.getDistrict() + model.getAddress() + model.getName() + "收\n" + model.getPhone());
        addressid = model.getId();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // title_cancel is the back button placed in the title bar by initviews.
            case R.id.title_cancel:
                finish();
                break;
            case R.id.order_product:
                Intent order = new Intent(this, OrderProductActivity.class);
                order.putExtra("count", detailsEntity.getItems_amount());
                order.putExtra("price", detailsEntity.getItems_price());
                order.putExtra("goods", (Serializable) goods);
                startActivity(order);
                break;
            case R.id.choose_address:
                intent = new Intent(this, AddressManagerActivity.class);
                // No result is requested here; this screen's address changes only through
                // onEvent(AddressModel).
                intent.putExtra("ischecked", "check");
                startActivity(intent);
                break;
            case R.id.pay:
                requestcreateorder();
                break;
        }
    }

    /**
     * Builds the order body for the same four cases as updateview, so the total sent matches the
     * total shown. After the item price come a fixed "0", the total, an upgrade flag ("1" with the
     * upgrade, "0" without), the shipping fee charged, the address id and the channel.
     */
    private void requestcreateorder() {
        mDataManager = new DataManager(this, this, getTAG());
        Map<String, String> args = new HashMap<String, String>();
        mDataRepeater = new DataRepeater("/orders");
        if (send_vip.isChecked()) {
            if (Double.parseDouble(detailsEntity.getItems_price()) >= detailsEntity.getFree_shipping_require()) {
                // Free shipping with the upgrade: only the extra fee is charged.
                mDataRepeater.setBody(StringUtil.Create_user_order(goods, String.valueOf(detailsEntity.getItems_kinds()), String.valueOf(detailsEntity.getItems_amount()), detailsEntity.getItems_price(), "0", MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_prime_extra_price()), "1", String.valueOf(detailsEntity.getShipping_prime_extra_price()), String.valueOf(addressid), pay_chanle));
            } else {
                // No free shipping with the upgrade: both fees are charged, e.g. 10 and 12 are
                // sent as a fee of 22.
                mDataRepeater.setBody(StringUtil.Create_user_order(goods, String.valueOf(detailsEntity.getItems_kinds()), String.valueOf(detailsEntity.getItems_amount()), detailsEntity.getItems_price(), "0", MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_prime_extra_price() + detailsEntity.getShipping_price()), "1", String.valueOf(detailsEntity.getShipping_prime_extra_price() + detailsEntity.getShipping_price()), String.valueOf(addressid), pay_chanle));
            }
        } else {
            if (Double.parseDouble(detailsEntity.getItems_price()) >= detailsEntity.getFree_shipping_require()) {
                // Free shipping without the upgrade: the fee is "0" and the total is the item
                // price alone.
                mDataRepeater.setBody(StringUtil.Create_user_order(goods, String.valueOf(detailsEntity.getItems_kinds()), String.valueOf(detailsEntity.getItems_amount()), detailsEntity.getItems_price(), "0", MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price())), "0", "0", String.valueOf(addressid), pay_chanle));
            } else {
                mDataRepeater.setBody(StringUtil.Create_user_order(goods, String.valueOf(detailsEntity.getItems_kinds()), String.valueOf(detailsEntity.getItems_amount()), detailsEntity.getItems_price(), "0", MisiHelper.DotDouble(Double.parseDouble(detailsEntity.getItems_price()) + detailsEntity.getShipping_price()), "0", String.valueOf(detailsEntity.getShipping_price()), String.valueOf(addressid), pay_chanle));
            }
        }
        mDataRepeater.setMethod("post");
        // requestDone uses this tag to tell the order reply from the payment reply.
        mDataRepeater.setRequestTag("/orders");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        // The loading dialog stays up across both requests and is dismissed after the payments
        // reply is handled, or when either request fails.
        DialogUtil.dialogloading(this);
    }

    /**
     * Second step, run with the id of the order just created. StringUtil.get_payment encodes the
     * order id and channel into the path, and the "/payments" tag routes the reply to the else
     * branch of requestDone.
     */
    private void requestcharge(String orderid) {
        mDataManager = new DataManager(this, this, getTAG());
        Map<String, String> args = new HashMap<String, String>();
        mDataRepeater = new DataRepeater("/payments" + StringUtil.get_payment(orderid, pay_chanle));
        mDataRepeater.setRequestTag("/payments");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and any result code other than RESULT_OK are ignored, so the screen
        // stays open.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg");
                // Success and failure each post a state event, open their own result screen and
                // close this one; cancel posts its event, shows a toast and closes without a
                // result screen. Any other pay_result value does nothing.
                if (result.equals("success")) {
                    EventBus.getDefault().post(OrderPayState.ORDER_PAY_STATE_SUCCESS);
                    Intent success = new Intent(ConfirmOrderActivity.this, OrderSuccessActivity.class);
                    startActivity(success);
                    finish();
                } else if (result.equals("fail")) {
                    EventBus.getDefault().post(OrderPayState.ORDER_PAY_STATE_FAIL);
                    Intent fail = new Intent(ConfirmOrderActivity.this, OrderFailActivity.class);
                    startActivity(fail);
                    finish();
                } else if (result.equals("cancel")) {
                    EventBus.getDefault().post(OrderPayState.ORDER_PAY_STATE_CANCLE);
                    MisiHelper.toast_custom("支付已经取消请前往订单页进行支付",
                            R.drawable.emotion_sad);
                    finish();
                }
            }
        }

    }

    @Override
    public void requestDone(DataRepeater rpt) {
        if (rpt.getIsResponseSuccess()) {
            // The order reply only chains the charge request, so the loading dialog stays up.
            if (rpt.getRequestTag().equals("/orders")) {
                OrderCreateModel model = ParseUtils.parseJson(rpt.getResponseValue(), new TypeToken<OrderCreateModel>() {
                }.getType());
                requestcharge(model.getOrders().getDetails().getOrderid());
            } else {
                try {
                    PaymentsModel model = ParseUtils.parseJson(rpt.getResponseValue(), new TypeToken<PaymentsModel>() {
                    }.getType());
                    // A null parse result skips the payment screen but still reaches the dialog
                    // dismissal below.
                    if (model != null) {
                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        // The payment activity is addressed by class name inside this app's own
                        // package for every channel, and it receives the charge under the extra
                        // key on the next line.
                        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                        intent.setComponent(componentName);
                        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", model.getPayments().getCharge());
                        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                    }
                } catch (Exception e) {
                    // A parse or launch failure shows an error toast instead of ending the flow
                    // with an exception.
                    AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
                }
                DialogUtil.dialogloadingmiss();
            }
        } else {
            // A failed order or charge request ends the wait too.
            DialogUtil.dialogloadingmiss();
            MisiHelper.toast("网络错误");
        }
    }
}
