// Stands in for the Ping++ payment screen that the order screens start by this class name (billing is an outside
// service, not rebuilt): it reads the charge and answers at once with pay_result = payResult, "fail" (unpaid)
// unless test code sets it. It cannot take any real payment here.
package com.weldarix.vshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
    public static String payResult = "fail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String charge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        data.putExtra("error_msg", "success".equals(payResult) ? "" : "未支付");
        data.putExtra("extra_msg", charge == null ? "没有支付凭据" : "模拟支付");
        setResult(RESULT_OK, data);
        finish();
    }
}
