// Stands in for umeng's UmengUpdateAgent (not served). The update service is not rebuilt: it only says so.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {

    public static void forceUpdate(Context context) {
        Toast.makeText(context, "更新服务在此不可用", Toast.LENGTH_SHORT).show();
    }
}
