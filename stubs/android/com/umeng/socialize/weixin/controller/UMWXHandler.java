// Stands in for umeng social's UMWXHandler (not served): WeChat is not reachable here, so registering it does nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }
}
