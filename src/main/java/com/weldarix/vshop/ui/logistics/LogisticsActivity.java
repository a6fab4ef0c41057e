/*
 * Shows the tracking history of one shipment. onCreate binds the views, attaches a
 * LogisticsAdapter, and at once sends an unauthenticated request for the tracking number passed in
 * the "logisticsid" intent extra. A loading dialog stays up until the reply arrives. requestDone
 * hides the dialog, maps the carrier code to a logo and a title, maps the numeric state to a
 * status label, and hands the tracking entries to the adapter.
 */
package com.weldarix.vshop.ui.logistics;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.LogisticsModel;
import com.weldarix.vshop.ui.widget.NoScrollListView;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.exception.AppException;

import java.util.HashMap;

public class LogisticsActivity extends BaseActivity implements DataManager.ResponseListener{
    private ImageView name;
    private TextView status;
    private NoScrollListView listView;
    private LogisticsAdapter mAdapter;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    private TextView title;
    /**
     * The base address is read from the vshop.kuaidi100 system property, with a built-in default.
     * The query names one carrier type and ends with an open postid parameter, so the tracking
     * number is concatenated directly onto it.
     */
    private String LogisticsUrl=System.getProperty("vshop.kuaidi100", "http://www.kuaidi100.com") + "/query?type=shunfeng&postid=";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_my_logistics,true);
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
        // The adapter must be set before requestLogistics, because requestDone adds the results to
        // it.
        mAdapter=new LogisticsAdapter(this,R.layout.item_my_logistics);
        listView.setAdapter(mAdapter);
        requestLogistics();
    }
    private void requestLogistics(){
        mDataManager=new DataManager(this,this,getTAG());
        HashMap<String, String> mCommonParams = new HashMap<String, String>();
        // If the extra is missing, Java string concatenation appends the text "null" as the
        // tracking number.
        mDataRepeater=new DataRepeater(LogisticsUrl+getIntent().getStringExtra("logisticsid"));
        // The tag is the base URL without the number, so every logistics request carries the same
        // tag.
        mDataRepeater.setRequestTag(LogisticsUrl);
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        // The dialog opened here is dismissed at the top of requestDone, whether or not the
        // request succeeded.
        DialogUtil.dialogloading(this);
    }

    private void initListener() {

    }

    private void initviews() {
        name= (ImageView) findViewById(R.id.name);
        status= (TextView) findViewById(R.id.status);
        title= (TextView) findViewById(R.id.title);
        setTitleText("查看物流", getResources().getColor(R.color.white));
         listView= (NoScrollListView) findViewById(R.id.list);

    }

    public void onEvent(DefaultEvent defaultEvent) {

    }


    /**
     * View.setBackground requires API 16; this annotation only silences the lint check for that
     * call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void requestDone(DataRepeater rpt) {
        DialogUtil.dialogloadingmiss();
        if (rpt.getIsResponseSuccess()) {
            try{
                LogisticsModel model = ParseUtils.parseJson(rpt.getResponseValue(), new TypeToken<LogisticsModel>() {
                }.getType());
                // A carrier code other than these four leaves the logo and title as laid out, and
                // a null code throws into the catch.
                if (model.getCompanytype().equals("ems")){
                    name.setBackground(getResources().getDrawable(R.drawable.ems));
                    title.setText("ems");
                } else if(model.getCompanytype().equals("yunda")){
                    name.setBackground(getResources().getDrawable(R.drawable.yunda));
                    title.setText("韵达快递");
                }else if(model.getCompanytype().equals("yuantong")){
                    name.setBackground(getResources().getDrawable(R.drawable.yuantong));
                    title.setText("圆通快递");
                }else if(model.getCompanytype().equals("shunfeng")){
                    name.setBackground(getResources().getDrawable(R.drawable.shunfeng));
                    title.setText("顺丰快递");
                }
                // The state arrives as a numeric string. Values 0 to 6 each pick a label formatted
                // into R.string.wuliu, so "3" yields the 签收 label. Any other number leaves the
                // status text unchanged, and non-numeric text throws NumberFormatException, which
                // the catch below handles.
                switch (Integer.parseInt(model.getState())){
                    case 0:
                        status.setText(getString(R.string.wuliu,"在途"));
                        break;
                    case 1:
                        status.setText(getString(R.string.wuliu,"揽件"));
                        break;

                    case 2:
                        status.setText(getString(R.string.wuliu,"疑难"));
                        break;

                    case 3:
                        status.setText(getString(R.string.wuliu,"签收"));
                        break;
                    case 4:
                        status.setText(getString(R.string.wuliu,"退签"));
                        break;
                    case 5:
                        status.setText(getString(R.string.wuliu,"派件"));
                        break;
                    case 6:
                        status.setText(getString(R.string.wuliu,"退回"));
                        break;
                }

                // Entries are appended to whatever the adapter already holds rather than replacing
                // it.
                mAdapter.addAll(model.getData());
            }catch (Exception e){
                // Any parsing or mapping failure is reported as a toast from a DATA-type
                // AppException.
                AppException.newException(AppException.ERR_TYPE.DATA, e).toastErr();
            }

        }
    }
}
