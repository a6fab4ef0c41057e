/*
 * Application class that keeps a static handle to itself, requests an access token at startup, and
 * creates one Volley request queue lazily on first use.
 */
package com.weldarix.vshop;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.igexin.sdk.PushManager;
import com.weldarix.vshop.datacenter.requestmanager.RequestManager;
import com.weldarix.vshop.util.MisiHelper;

public class MisiApp extends Application {
    /**
     * Set in onCreate; getApplication returns null before the application has been created.
     */
    private static MisiApp application;
    private RequestQueue requestQueue;

    public static MisiApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // The token request is sent with the device id and the push client id.
        RequestManager.getRequestManager().doRequestAccesstoken(MisiHelper.getDeviceId(this), PushManager.getInstance().getClientid(this));
    }

    public RequestQueue getRequestQueue() {
        // Created on the first call and reused on every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
