// Stands in for umeng social's OauthHelper (not served): no WeChat authorisation is kept here, so it answers false.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

    public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
        return false;
    }
}
