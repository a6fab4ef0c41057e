// Stands in for umeng's FeedbackAgent (not served). The feedback service is not rebuilt: it only says so.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        Toast.makeText(mContext, "反馈服务在此不可用", Toast.LENGTH_SHORT).show();
    }
}
