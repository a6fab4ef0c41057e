/*
 * Sends the app's API calls through the application's Volley queue and reports each result to its
 * DataManager by filling the DataRepeater and calling receiveServer. Before sending, doRequest
 * asks checkneedregresh whether the stored token expiry is near. When it is, or when a call gets
 * HTTP 401, the request and its manager are parked in two parallel lists, and one /tokens call is
 * started through doRequestAccesstoken and doRequesttoken. parsetoken then stores the new token
 * and expiry, swaps the old token for the new one in each parked request, resends them in order
 * through doRequest and posts a GetTokenEvent. requestUrl is a separate plain GET with its own
 * listener.
 */
package com.weldarix.vshop.datacenter.requestmanager;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.PushManager;
import com.weldarix.vshop.MisiApp;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.datacenter.StatusInfo;
import com.weldarix.vshop.event.GetTokenEvent;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.LogWrapper;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {
    private MisiApp app;
    private final static String REQ_LAN_HANS = "Simple";
    private final static String REQ_LAN_HANT = "Traditional";
    private static String TAG = "RequestManager";
    /** The requests waiting for a new token, with their managers, in the order they came. */
    private List<DataRepeater> repeaterTemp = new ArrayList<DataRepeater>();
    /**
     * Parallel to repeaterTemp: entry i here is the manager for request i there, so both lists are
     * added to and cleared together.
     */
    private List<DataManager> managerTemp = new ArrayList<DataManager>();
    /** True while a token fetch is on its way, so waiting requests share it. */
    private Boolean fetchingToken = false;
    private static final String REQ_KEY_CREDENTIAL = "Credential";
    private static final String REQ_KEY_LANGUAGE = "Language";
    private static final String REQ_KEY_HOST = "Host";
    private static final String REQ_KEY_CLIENTVERSION = "ClientVersion";
    private static RequestManager instance;
    /** The API base: a setting (system property vshop.api) that tests and the start point at the stand-in server. */
    public static String apiBase() {
        // Every relative request URL is appended to this base; doRequest leaves out the base only
        // for URLs containing kuaidi100.
        return System.getProperty("vshop.api", "http://app.shop.example/api");
    }

    public RequestManager() {
        app = MisiApp.getApplication();
    }

    /**
     * Created lazily. The token flag and the parked lists belong to each instance, so token
     * handling is shared only among callers that use this accessor.
     */
    public static RequestManager getRequestManager() {
        if (instance == null) {
            instance = new RequestManager();

        }
        return instance;
    }


    /**
     * Sets the flag before sending, so requests arriving meanwhile only park themselves. It then
     * sends an unauthenticated request tagged /tokens, whose reply goes to parsetoken. A null cid
     * is sent as an empty string, and the two branches differ only in that argument.
     */
    public void doRequestAccesstoken(String uuid, String cid) {
        fetchingToken = true;
        if (cid != null) {
            DataRepeater repeater = new DataRepeater("/tokens" + StringUtil.gettokens(null, null, uuid, null, null, null, cid));
            repeater.setIsAuth(false);
            Map<String, String> hostParams = new HashMap<String, String>();
            // The same version string also goes out in the ClientVersion header added by
            // getHeaders.
            hostParams.put("version", "5.6.0.a_rel");
            repeater.setRequestParameter(hostParams);
            repeater.setRequestTag("/tokens");
            doRequesttoken(repeater, null);
        } else {
            DataRepeater repeater = new DataRepeater("/tokens" + StringUtil.gettokens(null, null, uuid, null, null, null, ""));
            repeater.setIsAuth(false);
            Map<String, String> hostParams = new HashMap<String, String>();
            hostParams.put("version", "5.6.0.a_rel");
            repeater.setRequestParameter(hostParams);
            repeater.setRequestTag("/tokens");
            doRequesttoken(repeater, null);
        }
    }

    /**
     * Sends the request built by doRequestAccesstoken, which passes a null manager. A /tokens tag
     * leads to parsetoken, and any other tag is handled like an ordinary API reply.
     */
    public void doRequesttoken(final DataRepeater repeater, final DataManager manager) {
        final boolean isAuth;
        final String tag;
        final String send_method;
        final Map<String, String> params;
        final String body;
        final String url;

        isAuth = repeater.getIsAuth();
        tag = repeater.getRequestTag();
        send_method = repeater.getMethod();
        params = repeater.getRequestParameter();
        body = repeater.getBody();
        url = apiBase() + repeater.getRequestUrl();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogWrapper.print("onResponse==>" + response + "\n" + repeater.getRequestTag());
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // Token replies skip the status checks, because parsetoken reads the token fields
                // itself and replays the parked requests.
                if ("/tokens".equals(tag)) {
                    parsetoken(response);

                } else {

                    StatusInfo status = null;
                    JSONObject jo;
                    try {
                        manager.getContext();
                        jo = new JSONObject(response);
                        int statuscode = jo.getInt("status");
                        if (statuscode == 0) {
                            onJsonError(repeater, status);
                            if (manager != null) {
                                manager.receiveServer(repeater);
                            }
                        } else {

                            boolean isSuccess = true;
                            String res = jo.optString("data");
                            setResult(repeater, res, status, StatusInfo.API_CODE_SUCCESS, isSuccess);
                            if (manager != null) {
                                manager.receiveServer(repeater);
                            }
                        }
                    } catch (JSONException e) {
                        onJsonError(repeater, status);

                        if (manager != null) {
                            manager.receiveServer(repeater);
                        }
                        return;
                    }

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                // Clearing the flag lets the next request that needs a token start a new fetch.
                fetchingToken = false;
                if (err != null) {
                    if (!TextUtils.isEmpty(err.getMessage())) {
                        Log.d("ERROR", err.getMessage());
                    }
                    StatusInfo status = new StatusInfo(StatusInfo.VOLLEY_ERR, "volleyErr");
                    if (err.networkResponse != null) {
                        // A 401 on the token call ends the handling here, without setting a result
                        // or calling a manager.
                        if (err.networkResponse.statusCode == 401) {
                            return;
                        }
                        setResult(repeater, null, status, StatusInfo.VOLLEY_ERR, false);
                    }
                    if (manager != null) {
                        manager.receiveServer(repeater);
                    }
                }
            }
        };

        // Method names are matched case-sensitively as post, PUT and delete. Any other value,
        // including POST or put, falls back to GET.
        int method = Request.Method.GET;
        if (send_method.equals("post")) {

            method = Request.Method.POST;
        }
        if (send_method.equals("PUT")) {
            method = Request.Method.PUT;
        }
        if (send_method.equals("delete")) {
            method = Request.Method.DELETE;
        }

        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return RequestManager.this.getHeaders(isAuth);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (body == null) {
                    return super.getBody();
                } else {
                    // A preset body replaces the encoded parameters; getBytes uses the platform's
                    // default charset.
                    return body.getBytes();
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }
        };
        int rptTimeOut = repeater.getTimeOut();
        // A timeout of 0 means unset and becomes 15000 ms.
        if (rptTimeOut == 0) {
            rptTimeOut = 15000;
        }
        String reqTag = "";
        if (manager != null)
            reqTag = manager.getReqTag();
        // Volley can cancel queued requests by this tag; without a manager the tag is an empty
        // string.
        request.setTag(reqTag);

        // With 0 retries and a backoff of 1.0, each request is tried once within its timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(rptTimeOut, 0, 1.0F));
        MisiApp.getApplication().getRequestQueue().add(request);
    }


    public void doRequest(final DataRepeater repeater, final DataManager manager) {
        // When the token needs refreshing, the request is parked instead of sent, and parsetoken
        // calls doRequest again for it later.
        if (checkneedregresh(repeater, manager)) {
            return;
        }
        final boolean isAuth;
        final String tag;
        final String send_method;
        final Map<String, String> params;
        final String body;
        final String url;

        isAuth = repeater.getIsAuth();
        tag = repeater.getRequestTag();
        send_method = repeater.getMethod();
        params = repeater.getRequestParameter();
        body = repeater.getBody();
        // kuaidi100 URLs are already absolute and go out unchanged.
        if (repeater.getRequestUrl().contains("kuaidi100")) {
            url = repeater.getRequestUrl();
        } else {
            url = apiBase() + repeater.getRequestUrl();
        }
        if (LogWrapper.isNeedLog()) {
            LogWrapper.d("REQUEST", "======REQUEST_START======");
            LogWrapper.d("REQUEST", "URL==>" + url);
            if (params != null) {
                Set<String> names = params.keySet();
                for (Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
                    String name = iterator.next();
                    LogWrapper.d("REQUEST", name + "====" + params.get(name));
                }
            } else {
                LogWrapper.d("REQUEST", "params is null");
            }
            LogWrapper.d("REQUEST", "======REQUEST_END======");
        }


        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogWrapper.print("onResponse==>" + response + "\n" + repeater.getRequestTag());
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                if ("/tokens".equals(tag)) {
                    parsetoken(response);
                } else if (tag.contains("kuaidi100")) {
                    StatusInfo status = null;
                    boolean isSuccess = true;
                    try {
                        JSONObject jo = new JSONObject(response);
                        if (jo.getInt("status") == 201) {
                            MisiHelper.toast(jo.getString("message"));
                        } else {
                            setResult(repeater, response, status, StatusInfo.API_CODE_SUCCESS, isSuccess);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (manager != null) {
                        manager.receiveServer(repeater);
                    }
                } else {
                    StatusInfo status = null;
                    JSONObject jo;
                    try {
                        manager.getContext();
                        jo = new JSONObject(response);
                        int statuscode = jo.getInt("status");
                        // A body status of 0 counts as failure and gives the repeater a JSON-error
                        // status with no value. Any other status, for example 1 or 200, stores the
                        // data field as a successful value. doRequesttoken applies the same rule.
                        if (statuscode == 0) {
                            onJsonError(repeater, status);
                            if (manager != null) {
                                manager.receiveServer(repeater);
                            }
                        } else {

                            boolean isSuccess = true;
                            // optString returns an empty string when data is missing, so such a
                            // reply still counts as a success with an empty value.
                            String res = jo.optString("data");
                            setResult(repeater, res, status, StatusInfo.API_CODE_SUCCESS, isSuccess);
                            if (manager != null) {
                                manager.receiveServer(repeater);
                            }
                        }
                    } catch (JSONException e) {
                        // Bodies that are not a JSON object, or that lack an integer status, end
                        // up here as a JSON error, and the manager is still told.
                        onJsonError(repeater, status);

                        if (manager != null) {
                            manager.receiveServer(repeater);
                        }
                        return;
                    }

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                if (err != null) {
                    if (!TextUtils.isEmpty(err.getMessage())) {
                        Log.d("ERROR", err.getMessage());
                    }
                    StatusInfo status = new StatusInfo(StatusInfo.VOLLEY_ERR, "volleyErr");
                    if (err.networkResponse != null) {
                        // On 401 the request is parked and a token fetch is started unless one is
                        // already under way. No callback is made now, because parsetoken resends
                        // the request through doRequest.
                        if (err.networkResponse.statusCode == 401) {
                            MisiHelper.toast("401");
                            DialogUtil.dialogloadingmiss();
                            if (!fetchingToken) {
                                RequestManager.this.doRequestAccesstoken(MisiHelper.getDeviceId(manager.getContext()), PushManager.getInstance().getClientid(manager.getContext()));
                            }
                            try {
                                String response = new String(err.networkResponse.data, "utf-8");
                                JSONObject jo = new JSONObject(response);
                                jo.getInt("status");
                                jo.getString("message");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // retried once the new token has been parsed
                            repeaterTemp.add(repeater);
                            managerTemp.add(manager);
                            return;
                        }
                        // A 403 shows the server's message and returns without a callback, so the
                        // repeater keeps its earlier state.
                        if (err.networkResponse.statusCode == 403) {
                            try {
                                String response = new String(err.networkResponse.data, "utf-8");
                                JSONObject jo = new JSONObject(response);
                                jo.getInt("status");
                                String msg = jo.getString("message");
                                DialogUtil.dialogloadingmiss();
                                MisiHelper.toast_custom(msg, R.drawable.emotion_sad);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;

                        }
                        // Other HTTP errors show the body's message when it parses, then mark the
                        // repeater failed with the volley error status.
                        try {
                            String response = new String(err.networkResponse.data, "utf-8");
                            JSONObject jo = new JSONObject(response);
                            jo.getInt("status");
                            String msg = jo.getString("message");
                            MisiHelper.toast_custom(msg, R.drawable.emotion_sad);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setResult(repeater, null, status, StatusInfo.VOLLEY_ERR, false);
                    }
                    // Errors with no HTTP response, such as timeouts, reach the manager with the
                    // repeater's fields unchanged.
                    if (manager != null) {
                        manager.receiveServer(repeater);
                    }
                }
            }
        };

        int method = Request.Method.GET;
        if (send_method.equals("post")) {

            method = Request.Method.POST;
        }
        if (send_method.equals("PUT")) {
            method = Request.Method.PUT;
        }
        if (send_method.equals("delete")) {
            method = Request.Method.DELETE;
        }

        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return RequestManager.this.getHeaders(isAuth);
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (body == null) {
                    return super.getBody();
                } else {
                    return body.getBytes();
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

        };
        int rptTimeOut = repeater.getTimeOut();
        if (rptTimeOut == 0) {
            rptTimeOut = 15000;
        }
        String reqTag = "";
        if (manager != null)
            reqTag = manager.getReqTag();
        request.setTag(reqTag);

        request.setRetryPolicy(new DefaultRetryPolicy(rptTimeOut, 0, 1.0F));
        MisiApp.getApplication().getRequestQueue().add(request);
    }

    /**
     * Refreshes the token when it expires within five minutes, or when no expiry is stored yet; the request is then
     * sent after the refresh, with the others waiting for the same one.
     */
    private Boolean checkneedregresh(DataRepeater repeater, DataManager manager) {
        Boolean b;
        // Example: with an expiry stored as 1000000 ms, every call from 700000 onward parks and
        // triggers a refresh.
        if (System.currentTimeMillis() > Long.parseLong(CacheHelper.getString("expires_in", "0", false)) - 300000) {
            if (!fetchingToken) {
                RequestManager.getRequestManager().doRequestAccesstoken(MisiHelper.getDeviceId(manager.getContext()), PushManager.getInstance().getClientid(manager.getContext()));
            }
            // The request is parked even when a fetch is already running, so a single token reply
            // releases every waiting request.
            repeaterTemp.add(repeater);
            managerTemp.add(manager);
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    /**
     * Reads data, then tokens inside it, then access_token, expires_in and is_login. Each level is
     * reparsed from its string form, so it may arrive either as a nested object or as JSON text.
     */
    private void parsetoken(String result) {

        try {
            // The old token must be read before setToken overwrites it, so that parked URLs and
            // bodies can be rewritten from the old value to the new one.
            String tmptoken = CacheHelper.getString("access_token", "", false);
            String data = new JSONObject(result).getString("data");
            String tokens = new JSONObject(data).getString("tokens");
            JSONObject token = new JSONObject(tokens);
            String access_token = token.getString("access_token");
            String expires_in = token.getString("expires_in");
            // expires_in arrives as a relative count of milliseconds and is stored as an absolute
            // time. A reply of 7200000 received at time T stores T+7200000, which checkneedregresh
            // then compares with the clock.
            expires_in = String.valueOf(System.currentTimeMillis() + Long.parseLong(expires_in));
            CacheHelper.setToken(access_token);
            CacheHelper.setExpires_in(expires_in);
            if (MisiHelper.getuser() != null) {
                // A signed-in user whose new token reports is_login 0 loses the cached user_info
                // and is asked to sign in again.
                if (token.getString("is_login").equals("0")) {
                    CacheHelper.removeCache("user_info");
                    MisiHelper.toast("您的账号已经失效请重新登录");
                }
            }


            // Cleared before the replay, so a 401 during it can start a new fetch.
            fetchingToken = false;


            // The lists are copied and emptied first because doRequest may park the same request
            // again during the loop. Without the copy, the list being walked would keep growing.
            List<DataRepeater> repeaters = new ArrayList<DataRepeater>(repeaterTemp);
            List<DataManager> managers = new ArrayList<DataManager>(managerTemp);
            repeaterTemp.clear();
            managerTemp.clear();
            for (int i = 0; i < repeaters.size(); i++) {
                DataRepeater waiting = repeaters.get(i);
                // The old token follows its key, so an empty one (none stored yet) is found too.
                if (waiting.getRequestUrl().contains("msh_access_token")) {
                    // Only one place is rewritten: when the URL carries the token, the body is
                    // left as it is.
                    waiting.setRequestUrl(waiting.getRequestUrl().replace("msh_access_token=" + tmptoken, "msh_access_token=" + CacheHelper.getString("access_token", "", false)));
                } else if (waiting.getBody() != null && waiting.getBody().contains("msh_access_token")) {
                    waiting.setBody(waiting.getBody().replace("msh_access_token=" + tmptoken, "msh_access_token=" + CacheHelper.getString("access_token", "", false)));
                }

                // Each request is paired with its manager by index, which relies on the two lists
                // having been filled together.
                doRequest(waiting, managers.get(i));
            }
            // Posted after the replay, when the new token and expiry are already stored.
            EventBus.getDefault().post(GetTokenEvent.GET_TOKEN_EVENT);
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    private void onJsonError(DataRepeater result, StatusInfo status) {
        StatusInfo jsonStatus = new StatusInfo();
        jsonStatus.setMessage(app.getString(R.string.jsonErr));
        setResult(result, null, jsonStatus, StatusInfo.JSON_ERR, false);
    }

    /**
     * Writes the outcome, status and value onto the repeater. The value is copied to the update
     * source only when the repeater saves cache; CacheManager.saveCache then stores it, or deletes
     * the key when the value is null.
     */
    private void setResult(DataRepeater result, String value, StatusInfo status, int code, boolean isSuccess) {
        result.setIsResponseSuccess(isSuccess);
        result.setStatusInfo(status);
        result.setResponseValue(value);
        if (result.getSaveCache()) {
            result.setUpdateDataSource(value);
        }

    }

    private boolean checkError(int checkCode) {
        switch (checkCode) {
            case 0:
            case 80:
                return true;
            default:
                return false;
        }
    }

    /**
     * Every request carries the client version. Only authenticated ones add the Credential header
     * from CacheHelper, so the token call, built with isAuth false, goes without it.
     */
    private Map<String, String> getHeaders(boolean isAuth) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put(REQ_KEY_CLIENTVERSION, "5.6.0.a_rel");
        if (isAuth) {
            headers.put(REQ_KEY_CREDENTIAL, CacheHelper.getCredential());
        }
        return headers;
    }

    /**
     * Fetches an absolute URL with GET and passes the raw text to the listener. It bypasses the
     * API base, the token checks and the JSON status rules. Errors reach nobody, and an empty
     * reply makes no callback.
     */
    public void requestUrl(final DataRepeater rpt, final DataManager.ResponseListener responseListener) {

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogWrapper.print("onResponse==>" + response);
                if (!TextUtils.isEmpty(response)) {
                    rpt.setResponseValue(response);
                    if (responseListener != null)
                        responseListener.requestDone(rpt);

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        StringRequest request = new StringRequest(Request.Method.GET, rpt.getRequestUrl(), listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String str = null;
                try {
                    // The body is decoded as UTF-8 whatever charset the headers name, while the
                    // cache entry is still built from the response headers.
                    str = new String(response.data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return rpt.getRequestParameter();
            }
        };
        int rptTimeOut = rpt.getTimeOut();
        if (rptTimeOut == 0) {
            rptTimeOut = 15000;
        }
        request.setRetryPolicy(new DefaultRetryPolicy(rptTimeOut, 0, 1.0F));
        MisiApp.getApplication().getRequestQueue().add(request);
    }
}
