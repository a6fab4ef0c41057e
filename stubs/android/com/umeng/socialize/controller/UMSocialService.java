// Stands in for umeng social's UMSocialService (not served). WeChat sign-in is an outside service and is not rebuilt:
// doOauthVerify completes at once, and getPlatformInfo answers 200 with a profile whose openid and unionid come from
// the app's own device id (MisiHelper.getDeviceId: ANDROID_ID, or the id persisted for this installation when there is
// none) and whose other keys hold placeholders. Sharing hands the text and the image URL to Android's own ACTION_SEND
// chooser; it cannot post to WeChat here.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.weldarix.vshop.util.MisiHelper;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
    private String mShareContent;
    private UMImage mShareMedia;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage media) {
        mShareMedia = media;
    }

    public void openShare(Activity activity, boolean forceShowPanel) {
        StringBuilder text = new StringBuilder(mShareContent == null ? "" : mShareContent);
        if (mShareMedia != null) {
            text.append(text.length() > 0 ? "\n" : "").append(mShareMedia.toUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, "分享"));
    }

    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(new Bundle(), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        String id = MisiHelper.getDeviceId(context);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("openid", "openid_" + id);
        info.put("unionid", "unionid_" + id);
        info.put("nickname", "微信用户");
        info.put("headimgurl", "");
        info.put("sex", "1");
        info.put("country", "中国");
        info.put("province", "广东");
        info.put("city", "深圳");
        listener.onComplete(200, info);
    }
}
