/*
 * Shows the refund detail of one order and lets the user withdraw that refund; the order id comes
 * from the starting intent's "orderid" extra. onCreate finds the views, wires the click listener
 * and then sends a request for /orders/<id>/refunds. Clicking the evaluate view sends the same
 * path again with the delete method. Both replies come back to requestDone, which tells them apart
 * by the repeater's method: a delete reply is shown as a toast, and any other reply is parsed into
 * a RefundsModel and written into the text views. A loading dialog is shown at each send and
 * dismissed on every reply.
 */
package com.weldarix.vshop.ui.rejected;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.anton46.stepsview.StepsView;
import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.RefundsModel;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;

import java.util.HashMap;

public class RejectedMoneyDetailActivity extends BaseActivity implements DataManager.ResponseListener, View.OnClickListener {

    private StepsView mStepsView;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Step captions for the progress bar; initdata marks index 1 of them as completed.
     */
    private final String[] labels = {"申请中", "退款中", "已完成"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_rejected_money_detail, true);
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
        requestRefunds();
        mStepsView.setLabels(labels);
        // The completed step is fixed at index 1 here and refreshView never moves it; drawView has
        // to come last so the chained labels and colors are set before it draws.
        mStepsView.setCompletedPosition(1).setLabels(labels).setBarColorIndicator(getResources().getColor(R.color.c3)).setProgressColorIndicator(getResources().getColor(R.color.c9)).setLabelColorIndicator(getResources().getColor(R.color.c9)).drawView();

    }

    /**
     * Builds a new manager and repeater each time, overwriting the fields, and sets no method, so
     * requestDone treats the reply as the detail load rather than a delete.
     */
    private void requestRefunds() {
        mDataManager = new DataManager(this, this, getTAG());
        HashMap<String, String> args = new HashMap<String, String>();
        mDataRepeater = new DataRepeater(String.format(
                "/orders/%1$s/refunds", getIntent().getStringExtra("orderid")) + StringUtil.common());
        mDataRepeater.setRequestTag("/orders");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);
    }

    private void initListener() {
        evaluate.setOnClickListener(this);
    }

    /**
     * Only evaluate gets a listener; the other four are filled in by refreshView once the detail
     * reply arrives.
     */
    private TextView logistics, create_time, pay_money, reasons, evaluate;

    private void initviews() {
        mStepsView = (StepsView) findViewById(R.id.stepsView);
        setTitleText("退款详情", getResources().getColor(R.color.white));
        logistics = (TextView) findViewById(R.id.logistics);
        create_time = (TextView) findViewById(R.id.create_time);
        pay_money = (TextView) findViewById(R.id.pay_money);
        reasons = (TextView) findViewById(R.id.reasons);
        evaluate = (TextView) findViewById(R.id.evaluate);
    }

    public void onEvent(DefaultEvent event) {
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        if (rpt.getIsResponseSuccess()) {
            // Only requestRefundsCancle sets the delete method, so its reply is just shown to the
            // user and the detail views stay as they were.
            if (rpt.getMethod().equals("delete")) {
                MisiHelper.toast(rpt.getResponseValue());
            } else {
                RefundsModel model = ParseUtils.parseJson(rpt.getResponseValue(),
                        new TypeToken<RefundsModel>() {
                        }.getType());
                refreshView(model);
            }
        }
    }

    private void refreshView(RefundsModel model) {
        // The order number shown is the intent extra, not a value read from the response.
        logistics.setText(getIntent().getStringExtra("orderid"));
        create_time.setText(model.getRefunds().getDetails().getCreate_time());
        pay_money.setText("¥" + model.getRefunds().getDetails().getReturn_money());
        reasons.setText(model.getRefunds().getDetails().getReason());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate:
                requestRefundsCancle();
                break;
        }
    }

    /**
     * Same path, tag and auth setting as requestRefunds; only the delete method differs, and that
     * is what routes the reply in requestDone.
     */
    private void requestRefundsCancle() {
        mDataManager = new DataManager(this, this, getTAG());
        HashMap<String, String> args = new HashMap<String, String>();
        mDataRepeater = new DataRepeater(String.format(
                "/orders/%1$s/refunds", getIntent().getStringExtra("orderid")) + StringUtil.common());
        mDataRepeater.setMethod("delete");
        mDataRepeater.setRequestTag("/orders");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        DialogUtil.dialogloading(this);

    }
}
