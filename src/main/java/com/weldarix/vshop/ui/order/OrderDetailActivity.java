/*
 * Shows the detail screen for one order, driven by two Intent extras: a "state" string and an
 * "orderid". onCreate runs initviews, initListener and initdata in that order. initdata first
 * shows or hides buttons and progress steps from the state, then requests the order detail.
 * requestDone fills the text fields from the parsed response and stores the model that most click
 * handlers read. Cancelling goes through a confirmation dialog whose left button sends a cancel
 * request. The same requestDone handles that request, told apart by its request tag; a successful
 * cancel posts "orderchanged" on EventBus and closes the screen.
 */
package com.weldarix.vshop.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.OrderDetailModel;
import com.weldarix.vshop.model.OrderModel;
import com.weldarix.vshop.ui.comment.CommentPoductActivity;
import com.weldarix.vshop.ui.logistics.LogisticsActivity;
import com.weldarix.vshop.ui.rejected.RejectedActivity;
import com.weldarix.vshop.ui.rejected.RejectedDetailActivity;
import com.weldarix.vshop.ui.rejected.RejectedMoneyActivity;
import com.weldarix.vshop.ui.rejected.RejectedMoneyDetailActivity;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, DialogUtil.OnCommonDialogClickListener, DataManager.ResponseListener {
	/**
	 * Step labels for the StepsView; setCompletedPosition values 0 to 3 used in initdata index
	 * into this array.
	 */
	private final String[] labels = { "已支付", "配货中", "运货中", "已完成" };
	private StepsView mStepsView;
	private RelativeLayout logistics;
	private RelativeLayout pay_method;
	private RelativeLayout pay_method_btn;
	private RelativeLayout order_product;
	private RelativeLayout order_address;
	private TextView single_state;
	private TextView reject_order;
	private TextView pay_order;
	private TextView rejected_goods;
	private TextView rejected_money;
	private TextView rejected_goods_send;
	private TextView rejected_goods_comment;
	private TextView reject_pay_detail;
	private TextView reject_goods_detail;
	private TextView see_send;
	private TextView comment_order;
	private DataManager mDataManager;
	private DataRepeater mDataRepeater;
	/**
	 * Stays null until a detail response is parsed in requestDone, so every reader must tolerate
	 * null.
	 */
	private OrderDetailModel orderDetailModel;
	private TextView order_id;
	private TextView create_time;
	private TextView count;
	private TextView item_prices;
	private TextView credits_use;
	private TextView address_detail;
	private TextView shipping_price;
	private TextView total_pay;
	private TextView shipping_vender;
	/**
	 * Raw state string from the launching Intent, read in initdata and read again in onClick to
	 * decide whether tracking may open.
	 */
	private String state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The second argument goes to BaseActivity's own setContentView overload, not the platform
		// one.
		super.setContentView(R.layout.activity_order_detail, true);
		// initviews must run first, because initListener and initdata dereference the view fields
		// it assigns.
		initviews();
		initListener();
		initdata();
	}

	private void initdata() {
		Intent intent = getIntent();
		state = intent.getStringExtra("state");
		setTitleText("订单详情", getResources().getColor(R.color.white));
		mStepsView.setLabels(labels);
		// The chained call sets bar, progress and label colours and then calls drawView last,
		// after labels and colours are in place.
		mStepsView.setLabels(labels)
				.setBarColorIndicator(getResources().getColor(R.color.c3))
				.setProgressColorIndicator(getResources().getColor(R.color.c9))
				.setLabelColorIndicator(getResources().getColor(R.color.c9))
				.drawView();

		// Maps the state string to a MyorderAdapter.status value and toggles views per case; a
		// value with no case keeps the layout's defaults. Example: for paid, step 0 is marked done
		// and the refund-money button appears.
		switch (MyorderAdapter.status.getStatus(state)) {
		case paying:
		// Unpaid orders have no progress yet, so the steps are hidden and only the cancel and pay
		// buttons show.
		case notpay:

			single_state.setVisibility(View.GONE);
			mStepsView.setVisibility(View.GONE);
			reject_order.setVisibility(View.VISIBLE);
			pay_order.setVisibility(View.VISIBLE);
			break;
		case paid:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_money.setVisibility(View.VISIBLE);
			reject_order.setVisibility(View.GONE);
			pay_order.setVisibility(View.GONE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(0);
			break;
		// allocating, allocated, dispatching and dispatched all produce the same layout: step 1
		// done, with the return-goods button.
		case allocating:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_money.setVisibility(View.GONE);
			reject_order.setVisibility(View.GONE);
			pay_order.setVisibility(View.GONE);
			rejected_goods.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(1);
			break;

		case allocated:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_money.setVisibility(View.GONE);
			reject_order.setVisibility(View.GONE);
			pay_order.setVisibility(View.GONE);
			rejected_goods.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(1);
			break;

		case dispatching:
		
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_money.setVisibility(View.GONE);
			reject_order.setVisibility(View.GONE);
			pay_order.setVisibility(View.GONE);
			rejected_goods.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(1);
			break;

		case dispatched:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_money.setVisibility(View.GONE);
			reject_order.setVisibility(View.GONE);
			pay_order.setVisibility(View.GONE);
			rejected_goods.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(1);
			break;

		// shipping, shipped and delivering mark step 2 done and offer return and tracking buttons.
		case shipping:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_goods_send.setVisibility(View.VISIBLE);
			see_send.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(2);
			break;

		case shipped:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_goods_send.setVisibility(View.VISIBLE);
			see_send.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(2);
			break;

		case delivering:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			rejected_goods_send.setVisibility(View.VISIBLE);
			see_send.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(2);
			break;

		// delivered still marks step 2 rather than 3 and offers the comment and return buttons
		// instead of tracking.
		case delivered:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			comment_order.setVisibility(View.VISIBLE);
			rejected_goods_comment.setVisibility(View.VISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(2);
			break;

		// Only finished reaches step 3, the last of the four labels.
		case finished:
			
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			single_state.setVisibility(View.GONE);
			mStepsView.setCompletedPosition(3);
			break;

		// The return and refund states hide the steps and use single_state as a text banner, with
		// an icon drawn below the text.
		case returning:
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			mStepsView.setVisibility(View.GONE);
			single_state.setVisibility(View.VISIBLE);
			reject_goods_detail.setVisibility(View.VISIBLE);
			single_state.setTextColor(getResources().getColor(R.color.c8));
			single_state.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, getResources().getDrawable(R.drawable.refund_order));
			single_state.setText("退货处理中");
			
			break;

		// Completed return: the steps are hidden and the text is recoloured to c9; single_state's
		// visibility is not changed here.
		case returned:
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			reject_goods_detail.setVisibility(View.VISIBLE);
			single_state.setTextColor(getResources().getColor(R.color.c9));
			single_state.setText("退货完成");
			mStepsView.setVisibility(View.GONE);
			break;

		case refunding:
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			mStepsView.setVisibility(View.GONE);
			single_state.setVisibility(View.VISIBLE);
			reject_pay_detail.setVisibility(View.VISIBLE);
			single_state.setTextColor(getResources().getColor(R.color.c8));
			single_state.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, getResources().getDrawable(R.drawable.refund_order));
			single_state.setText("退款处理中");
			
			break;

		case refunded:
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			reject_pay_detail.setVisibility(View.VISIBLE);
			single_state.setTextColor(getResources().getColor(R.color.c9));
			single_state.setText("退款完成");
			mStepsView.setVisibility(View.GONE);
			break;

		// Closed orders show the close icon below the text in colour c4 and hide the steps.
		case closed:
			pay_method_btn.setVisibility(View.INVISIBLE);
			pay_method.setVisibility(View.INVISIBLE);
			single_state.setText("交易关闭");
			single_state.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, getResources().getDrawable(R.drawable.close_order));
			single_state.setTextColor(getResources().getColor(R.color.c4));
			mStepsView.setVisibility(View.GONE);
			break;

		}
		// The request is sent only after the state-based layout is set; the text fields stay
		// unfilled until requestDone runs.
		requestDetail();
	}

	/**
	 * Every clickable view shares this activity's onClick, which dispatches on the view id.
	 */
	private void initListener() {
		order_product.setOnClickListener(this);
		order_address.setOnClickListener(this);
		logistics.setOnClickListener(this);
		reject_order.setOnClickListener(this);
		pay_order.setOnClickListener(this);
		rejected_goods.setOnClickListener(this);
		comment_order.setOnClickListener(this);
		rejected_goods_comment.setOnClickListener(this);
		rejected_money.setOnClickListener(this);
		see_send.setOnClickListener(this);
		rejected_goods_send.setOnClickListener(this);
		reject_pay_detail.setOnClickListener(this);
		reject_goods_detail.setOnClickListener(this);

	}

	private void initviews() {
		// Passes this activity as the click listener for the title's left menu icon.
		setTitleLeftMenu(R.drawable.back, this);
		order_product = (RelativeLayout) findViewById(R.id.order_product);
		order_address = (RelativeLayout) findViewById(R.id.order_address);
		single_state = (TextView) findViewById(R.id.single_state);
		reject_order = (TextView) findViewById(R.id.reject_order);
		pay_order = (TextView) findViewById(R.id.pay_order);
		rejected_money = (TextView) findViewById(R.id.rejected_money);
		rejected_goods = (TextView) findViewById(R.id.rejected_goods);
		rejected_goods_send = (TextView) findViewById(R.id.rejected_goods_send);
		reject_pay_detail = (TextView) findViewById(R.id.reject_pay_detail);
		rejected_goods_comment = (TextView) findViewById(R.id.rejected_goods_comment);
		reject_goods_detail = (TextView) findViewById(R.id.reject_goods_detail);
		comment_order = (TextView) findViewById(R.id.comment_order);
		see_send = (TextView) findViewById(R.id.see_send);
		mStepsView = (StepsView) findViewById(R.id.stepsView);
		logistics = (RelativeLayout) findViewById(R.id.logistics_re);
		pay_method = (RelativeLayout) findViewById(R.id.pay_method);
		pay_method_btn = (RelativeLayout) findViewById(R.id.pay_method_btn);
		order_id = (TextView) findViewById(R.id.order_id);
		create_time = (TextView) findViewById(R.id.create_time);
		count = (TextView) findViewById(R.id.count);
		item_prices = (TextView) findViewById(R.id.item_prices);
		credits_use = (TextView) findViewById(R.id.credits_use);
		address_detail = (TextView) findViewById(R.id.address_detail);
		shipping_vender = (TextView) findViewById(R.id.shipping_vender);
		total_pay = (TextView) findViewById(R.id.total_pay);
		shipping_price = (TextView) findViewById(R.id.shipping_price);
	}

	/**
	 * EventBus handler for DefaultEvent; it ignores the event.
	 */
	public void onEvent(DefaultEvent defaultEvent) {
	};

	/**
	 * 请求订单详情
	 */
	protected void requestDetail() {
		// A new DataManager is created for each request, with this activity as the
		// ResponseListener, so the reply arrives in requestDone.
		Intent intent = getIntent();
		mDataManager = new DataManager(this, this, getTAG());
		Map<String, String> params = new HashMap<String, String>();
		// Path is "/orders/" plus the Intent's order id, with StringUtil.common() appended; for
		// order id 42 this begins "/orders/42".
		mDataRepeater = new DataRepeater(String.format("/orders/%1$s",
				intent.getStringExtra("orderid")) + StringUtil.common());
		// Any tag other than the cancel tag is treated in requestDone as a detail response, so
		// this tag only needs to differ from that one.
		mDataRepeater.setRequestTag("/orders");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		// The loading dialog opens here and is dismissed at the start of requestDone, on success
		// and on failure alike.
		DialogUtil.dialogloading(this);
	}

	/**
	 * orderDetailModel is set only after the detail response is parsed, so the branches that read
	 * it do nothing until it is loaded (a tap before it arrives, or after the request failed).
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.order_product:
			if (orderDetailModel == null) {
				break;
			}
			Intent product = new Intent(OrderDetailActivity.this,
					OrderProductActivity.class);
			product.putExtra("count", orderDetailModel.getDetails()
					.getItems_amount());
			product.putExtra("price", orderDetailModel.getDetails()
					.getItems_price());
			product.putExtra("orderid", orderDetailModel.getDetails()
					.getOrderid());
			startActivity(product);
			break;

		// Opens RejectedActivity without an order id; no listener is set for this id in
		// initListener.
		case R.id.rejected:

			Intent reject = new Intent(OrderDetailActivity.this,
					RejectedActivity.class);
			startActivity(reject);
			break;

		case R.id.logistics_re:
			if (orderDetailModel == null) {
				break;
			}
			Intent logistics = new Intent(OrderDetailActivity.this,
					LogisticsActivity.class);
			logistics.putExtra("logisticsid", orderDetailModel.getDetails()
					.getShipping_trackid());
			// Tracking opens only for dispatching through delivering; in any other state the tap
			// does nothing.
			switch (MyorderAdapter.status.getStatus(state)) {
			case dispatching:
			case dispatched:
			case shipping:
			case shipped:
			case delivering:
				startActivity(logistics);
				break;
				
			default:
				break;
			}
			break;

		case R.id.rejected_goods:
		case R.id.rejected_goods_comment:
		case R.id.rejected_goods_send:
			if (orderDetailModel == null) {
				break;
			}
			Intent rejected_goods = new Intent(OrderDetailActivity.this,
					RejectedActivity.class);
			rejected_goods.putExtra("orderid", orderDetailModel.getDetails()
					.getOrderid());
			startActivity(rejected_goods);
			break;

		case R.id.comment_order:
			Intent comment = new Intent(OrderDetailActivity.this,
					CommentPoductActivity.class);
			// If the detail has not loaded, reading the order id throws; the exception is
			// swallowed and nothing opens.
			try {
				comment.putExtra("orderid", orderDetailModel.getDetails()
						.getOrderid());
				startActivity(comment);
			} catch (Exception e) {

			}

			break;

		case R.id.reject_order:

			// Only shows a confirmation dialog; the cancel request is sent from onLeftClick.
			DialogUtil.showCommonDialog(OrderDetailActivity.this,
					"是否取消订单", OrderDetailActivity.this);

			break;

		case R.id.pay_order:
			// Posts the OrderModel passed in the "orderitem" extra on the default EventBus; this
			// screen stays open and starts no payment itself.
			EventBus.getDefault().post(
					(OrderModel) getIntent().getSerializableExtra("orderitem"));
			break;

		case R.id.rejected_money:
			if (orderDetailModel == null) {
				break;
			}
			Intent rejected_money = new Intent(OrderDetailActivity.this,
					RejectedMoneyActivity.class);
			rejected_money.putExtra("money",
					"¥" + orderDetailModel.getDetails().getTotal_pay());
			rejected_money.putExtra("orderid", orderDetailModel.getDetails()
					.getOrderid());
			startActivity(rejected_money);
			break;

		case R.id.see_send:
			if (orderDetailModel == null) {
				break;
			}
			Intent tracking = new Intent(OrderDetailActivity.this,
					LogisticsActivity.class);
			tracking.putExtra("logisticsid", orderDetailModel.getDetails()
					.getShipping_trackid());
			startActivity(tracking);
			break;

		case R.id.reject_pay_detail:
			if (orderDetailModel == null) {
				break;
			}
			Intent reject_pay_detail = new Intent(OrderDetailActivity.this,
					RejectedMoneyDetailActivity.class);
			reject_pay_detail.putExtra("orderid", orderDetailModel.getDetails()
					.getOrderid());
			startActivity(reject_pay_detail);
			break;

		case R.id.reject_goods_detail:
			// Opens without any extras, unlike the refund-detail branch above.
			Intent reject_goods_detail = new Intent(OrderDetailActivity.this,
					RejectedDetailActivity.class);
			startActivity(reject_goods_detail);
			break;

		case R.id.title_cancel:
			finish();
			break;

		}
	}

	@Override
	public void onLeftClick() {
		requestorder_cancle();
	}

	@Override
	public void onRightClick() {

	}

	/**
	 * Sends a POST to "/orders/<orderid>/cancels", using the same order-id extra as requestDetail.
	 */
	public void requestorder_cancle() {
		Intent intent = getIntent();
		mDataManager = new DataManager(this, this, getTAG());
		Map<String, String> params = new HashMap<String, String>();
		mDataRepeater = new DataRepeater(String.format("/orders/%1$s/cancels",
				intent.getStringExtra("orderid")) + StringUtil.common());
		// The tag is the unformatted template, and requestDone compares against this exact
		// literal, so the two strings must change together.
		mDataRepeater.setRequestTag("/orders/%1$s/cancels");
		mDataRepeater.setMethod("post");
		mDataRepeater.setIsAuth(false);
		mDataManager.sendRequest(mDataRepeater);
		DialogUtil.dialogloading(this);

	}

	@Override
	public void requestDone(DataRepeater rpt) {
		// Dismiss first, so the loading dialog closes on every path, including failures.
		DialogUtil.dialogloadingmiss();
		if (rpt.getIsResponseSuccess()) {
			if (rpt.getRequestTag().equals("/orders/%1$s/cancels")) {
				EventBus.getDefault().post("orderchanged");
				finish();
			} else {
				try {
					// Expects a JSON object whose "orders" field holds the detail, which Gson
					// turns into OrderDetailModel; a parse error is shown as a data-error toast,
					// and orderDetailModel keeps whatever was assigned before the throw.
					JSONObject jsonObject = new JSONObject(
							rpt.getResponseValue());
					orderDetailModel = ParseUtils
							.parseJson(jsonObject.getString("orders"),
									new TypeToken<OrderDetailModel>() {
									}.getType());
					if (orderDetailModel != null) {
						refreshview();
					}
				} catch (Exception e) {
					AppException.newException(AppException.ERR_TYPE.DATA, e)
							.toastErr();
				}
			}
		} else {
			// Any failed response, whether for the cancel or the detail request, gets the same
			// network-error toast.
			MisiHelper.toast("网络错误");
		}
	}

	private void refreshview() {
		// Assumes getDetails() and getAddress() are non-null, since the null check in requestDone
		// only covers the model itself.
		order_id.setText(orderDetailModel.getDetails().getOrderid());
		create_time.setText(orderDetailModel.getDetails().getCreate_time());
		count.setText(orderDetailModel.getDetails().getItems_amount() + "件");
		item_prices.setText("共¥" + orderDetailModel.getDetails().getItems_price());
		credits_use.setText("抵扣¥"
				+ orderDetailModel.getDetails().getCredits_use());
		// Province, city, district and street are joined with no separator, then a space, the
		// recipient name, a newline and the phone.
		address_detail.setText(orderDetailModel.getAddress().getProvince()
				+ orderDetailModel.getAddress().getCity()
				+ orderDetailModel.getAddress().getDistrict()
				+ orderDetailModel.getAddress().getAddress() + " "
				+ orderDetailModel.getAddress().getName() + "收" + "\n"
				+ orderDetailModel.getAddress().getPhone());
		shipping_vender.setText(orderDetailModel.getDetails()
				.getShipping_vendor());
		// is_shipping_prime 0 picks the 普通快递 label and any other value the 金牌快递 label; a price
		// exactly equal to zero adds 已包邮. Example: prime 1 with price 0 gives "¥" + price + " 金牌快递
		// 已包邮".
		if (orderDetailModel.getDetails().getIs_shipping_prime() == 0) {
			if (orderDetailModel.getDetails().getShipping_price() == 0.00) {
				shipping_price.setText("¥"
						+ orderDetailModel.getDetails().getShipping_price()
						+ " 普通快递 已包邮");
			} else {
				shipping_price.setText("¥"
						+ orderDetailModel.getDetails().getShipping_price()
						+ " 普通快递");
			}
		} else {
			if (orderDetailModel.getDetails().getShipping_price() == 0.00) {
				shipping_price.setText("¥"
						+ orderDetailModel.getDetails().getShipping_price()
						+ " 金牌快递 已包邮");
			} else {
				shipping_price.setText("¥"
						+ orderDetailModel.getDetails().getShipping_price()
						+ " 金牌快递");
			}
		}

		// The total is printed as-is after "¥", with no rounding or formatting.
		total_pay.setText("¥" + orderDetailModel.getDetails().getTotal_pay());
	}

}
