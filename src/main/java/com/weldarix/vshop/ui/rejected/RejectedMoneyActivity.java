/*
 * Refund-request screen with a spinner of five reasons, a message field, and the refund amount
 * taken from the "money" extra. Pressing send checks the input, then posts to
 * "/orders/<orderid>/refunds" with a body built by StringUtil.refunds_user_orders from the chosen
 * reason and the message. requestDone closes the loading dialog and shows a toast only on success,
 * so a failed reply just closes the dialog.
 */
package com.weldarix.vshop.ui.rejected;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.HashMap;
import java.util.Map;

public class RejectedMoneyActivity extends BaseActivity implements View.OnClickListener, DataManager.ResponseListener {

    private MaterialSpinner spinner;
    private TextView send;
    private TextView message;
    private TextView money;

    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_rejected_money,true);
        initviews();

        initListener();

        initdata();
    }

    private void initdata() {
        String[] ITEMS = { "缺货", "未按约定时间发货", "协商一致退款", "拍错/多拍/不想要", "其他"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ITEMS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The money view is looked up here rather than in initviews, and it shows the "money"
        // extra text as given.
        money= (TextView) findViewById(R.id.money_reject);
        money.setText(getIntent().getStringExtra("money"));
    }

    private void initListener() {
     send.setOnClickListener(this);
    }

    private void initviews() {

        setTitleText("申请退款",getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back,this);
        spinner= (MaterialSpinner) findViewById(R.id.spinner);
        send= (TextView) findViewById(R.id.send);
        message= (TextView) findViewById(R.id.message);
    }

    public void onEvent(DefaultEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                requestRefunds();
                break;
            case R.id.title_cancel:
                finish();
                break;
        }
    }

    private void requestRefunds() {
        // Both a non-empty message and a spinner position other than 0 are required; position 0
        // counts as no reason chosen. Otherwise a toast asks for complete information.
        if(!message.getText().toString().isEmpty()&&spinner.getSelectedItemPosition()!=0){
            mDataManager = new DataManager( this, this , getTAG());
            Map<String,String> params=new HashMap<>();
            mDataRepeater=new DataRepeater(String.format("/orders/%1$s/refunds", getIntent().getStringExtra("orderid")));
            // The body carries the selected item's text, not its position.
            mDataRepeater.setBody(StringUtil.refunds_user_orders(spinner.getSelectedItem().toString(),message.getText().toString()));
            // Sent as a POST, and unlike the goods requests the URL has no page suffix.
            mDataRepeater.setMethod("post");
            mDataRepeater.setRequestTag("/orders");
            mDataRepeater.setIsAuth(false);
            mDataManager.sendRequest(mDataRepeater);
            DialogUtil.dialogloading(this);
        }else{
            MisiHelper.toast_custom("请填写完整的信息",R.drawable.emotion_sad);
        }
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        // Only success gives feedback, and the screen stays open in both cases.
        if (rpt.getIsResponseSuccess()) {
            MisiHelper.toast_custom("成功申请退款",R.drawable.emotion_right);
        }
    }
}
