/*
 * Signs a user in through WeChat authorization and stores the resulting session. A click on the
 * login button starts OAuth verification through the social service set up in initdata. When that
 * completes, the user's WeChat profile is fetched, and requestlogin posts its fields to
 * /users/logins without auth. requestDone parses the tokens, details and counts sections of the
 * reply into a userModel, caches the access token and the user under "user_info", and closes the
 * screen. initdata must run before any click, because onClick uses the controller it creates.
 */
package com.weldarix.vshop.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.model.counts;
import com.weldarix.vshop.model.detials;
import com.weldarix.vshop.model.tokens;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LoginAcitivty extends BaseActivity implements View.OnClickListener, DataManager.ResponseListener {
    private Button login;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Created in initdata and used by onClick for both the OAuth step and the profile fetch, so it
     * is null until onCreate has finished.
     */
    private UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.layout_login,true);
        // Views are looked up before listeners are attached, because initListener dereferences the
        // login button.
        initviews();
        initListener();
        initdata();
    }

    private void initdata() {
        // Registers a WeChat handler with the social SDK so that SHARE_MEDIA.WEIXIN can be used
        // for authorization below.
        UMWXHandler wxHandler = new UMWXHandler(LoginAcitivty.this,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
        wxHandler.addToSocialSDK();
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    }

    private void initListener() {
        login.setOnClickListener(this);
        setTitleText("登录", getResources().getColor(R.color.white));
        setTitleLeftMenu(R.drawable.back, this);
    }
    private void initviews() {

        login = (Button) findViewById(R.id.lgoin);
    }

    public void onEvent(DefaultEvent defaultEvent) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.lgoin:
                if(OauthHelper.isAuthenticated(LoginAcitivty.this, SHARE_MEDIA.WEIXIN)){
                }
                // Authorization runs on every click; the profile is fetched only after it
                // completes.
                mController.doOauthVerify(LoginAcitivty.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA shareMedia) {

                    }

                    @Override
                    public void onError(SocializeException socializeException, SHARE_MEDIA shareMedia) {
                        // Shows the SDK error code followed by its message; a cancelled
                        // authorization goes to onCancel, which shows nothing.
                        MisiHelper.toast(socializeException.getErrorCode()+"授权错误"+socializeException.getMessage());
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // A second SDK call fetches the WeChat profile, whose values become the
                        // fields of the login request.
                        mController.getPlatformInfo(LoginAcitivty.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(LoginAcitivty.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // Only a 200 status with a non-null map leads to a login request;
                                // any other result is only logged.
                                if(status == 200 && info != null){
                                    StringBuilder sb = new StringBuilder();
                                    Set<String> keys = info.keySet();
                                    for(String key : keys){
                                        sb.append(key+"="+info.get(key)+"\r\n");
                                    }

                                    // A key the profile lacks, or holds null, is sent empty.
                                    requestlogin(str(info.get("openid")),str(info.get("unionid")),str(info.get("headimgurl")),str(info.get("nickname"))
                                            ,str(info.get("sex")),str(info.get("country")),str(info.get("province")),str(info.get("city")));
                                }else{
                                    Log.d("TestData","发生错误："+status);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA shareMedia) {

                    }
                });
                break;
            case R.id.title_cancel:
                finish();
                break;

        }

    }

    /**
     * Turns a profile value into request text: null becomes "", and anything else becomes its
     * toString(), so an Integer 1 becomes "1".
     */
    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Builds a POST to /users/logins whose body StringUtil.Login makes from the "weixin" source
     * and the eight profile strings in this order. The request is sent without auth because no
     * token exists yet. Each call creates a new DataManager with this activity as its listener, so
     * the reply arrives in requestDone.
     */
    private void requestlogin(String openid,String unionid ,String headimgurl,String nickname,String sex,String country,String province,String city) {
        mDataManager = new DataManager(this, this, getTAG());
        HashMap<String, String> mCommonParams = new HashMap<String, String>();
        mDataRepeater = new DataRepeater("/users/logins");
        mDataRepeater.setRequestTag("/users/logins");
        mDataRepeater.setBody(StringUtil.Login("weixin",openid,unionid,headimgurl,nickname,sex,country,province,city));
        mDataRepeater.setIsAuth(false);
        mDataRepeater.setMethod("post");
        mDataManager.sendRequest(mDataRepeater);

    }

    @Override
    public void requestDone(DataRepeater rpt) {
        // An unsuccessful response is ignored and the login screen stays open.
        if (rpt.getIsResponseSuccess()) {

            try {
                // getString returns the nested "logins" value as text, which is parsed again here.
                // A missing "logins", "tokens", "details" or "counts" key throws and lands in the
                // catch.
                JSONObject jo = new JSONObject(rpt.getResponseValue());
                JSONObject logins=new JSONObject(jo.getString("logins"));
                userModel user = new userModel();
                tokens token = ParseUtils.parseJson(logins.getString("tokens"),
                        new TypeToken<tokens>() {
                        }.getType());
                user.setToken(token);
                detials detial= ParseUtils.parseJson(logins.getString("details"),
                        new TypeToken<detials>() {
                        }.getType());
                user.setDetial(detial);
                counts count= ParseUtils.parseJson(logins.getString("counts"),
                        new TypeToken<counts>() {
                        }.getType());
                user.setCount(count);
                // The token is cached before the user object, and both happen only after all three
                // sections have parsed without throwing.
                CacheHelper.setToken(user.getToken().getAccess_token());
                CacheHelper.saveObject("user_info", user, true);
                // Closing the activity returns to the caller once the session is stored.
                finish();



            }catch (Exception err){
                // Any parse or cache failure shows its message and keeps the login screen open.
                MisiHelper.toast(err.getMessage());
            }

        }



    }

}
