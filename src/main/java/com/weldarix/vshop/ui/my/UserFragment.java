/*
 * Shows the user's profile page and routes its entries to other screens. The view is filled from
 * the userModel cached under "user_info", or with placeholders when nothing is cached. On each
 * resume with a cached user, the fragment re-requests /users, writes the fresh details and counts
 * back into the cache, and refills the view. A LogoutEvent on the EventBus also triggers a refill,
 * so the page can switch to its signed-out state. Most clicks go through loginIntent() before
 * opening their screen; help and settings open without that check.
 */
package com.weldarix.vshop.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melnykov.fab.FloatingActionButton;
import com.weldarix.vshop.R;
import com.weldarix.vshop.StackFragment;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.model.LogoutEvent;
import com.weldarix.vshop.model.counts;
import com.weldarix.vshop.model.detials;
import com.weldarix.vshop.model.userModel;
import com.weldarix.vshop.ui.my.detail.PersonDetailActivity;
import com.weldarix.vshop.ui.my.help.HelpActivity;
import com.weldarix.vshop.ui.my.invite.InviteActivity;
import com.weldarix.vshop.ui.my.jifen.JifenActivity;
import com.weldarix.vshop.ui.my.misi.MisiActivity;
import com.weldarix.vshop.ui.my.setting.SettingActivity;
import com.weldarix.vshop.ui.my.sign.SignActivity;
import com.weldarix.vshop.ui.my.video.MyVideoActivity;
import com.weldarix.vshop.ui.order.MyOrderActivity;
import com.weldarix.vshop.ui.shoppingcart.ShoppingCartActivity;
import com.weldarix.vshop.ui.video.videopageviews.VideoPageView;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.ImageLoadUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.ParseUtils;
import com.weldarix.vshop.util.StringUtil;
import com.weldarix.vshop.util.exception.AppException;
import com.weldarix.vshop.util.roundbitmap.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class UserFragment extends StackFragment implements View.OnClickListener, DataManager.ResponseListener {
    public static final String TAG="UserFragment";
    protected ViewGroup mContentView;
    private RelativeLayout user_video,user_message,invite,user_helps,user_head;
    private TextView order,whishes,shoppingcart,view_image,text_help,textView2;
    private TextView like,followers,nickname,misi_count,sign,jifen;
    private VideoPageView mVideoView;
    private PullToRefreshListView mListView;
    private RoundedImageView head_avater;
    private LinearLayout misi_lt,jifen_ly;
    private userModel user;
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;

    private FloatingActionButton fab;
    /**
     * Guards EventBus registration so that a recreated view does not register the fragment twice;
     * it is unregistered only in onDestroy.
     */
    private Boolean isRegister = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout is set and the bus registered only while mContentView is still null.
            if (mContentView == null) {
                // 解析Fragment对应的布局文件
                setContentView(R.layout.fragment_my,true);

                if (!isRegister) {
                    EventBus.getDefault().register(this);
                    isRegister = true;
                }
            }
            // View lookup, listener setup and the fill from the cache run on every call, after the
            // layout has been set.
            initview();
            initlistener();
            initdata();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initdata() {
        // The cache is read twice, and the second read supplies the object shown. Counts become
        // text by appending "", so 12 followers shows "12".
        if (CacheHelper.openObject("user_info",true)!= null){
            user = (userModel) CacheHelper.openObject("user_info",true);
            nickname.setText(user.getDetial().getNickname());

            misi_count.setText(user.getCount().getTotal_followers()+"");
            jifen.setText(user.getCount().getTotal_available_credits()+"");
            ImageLoadUtil.loadImage(head_avater, user.getDetial().getAvatar_url(), R.drawable.user_head_placehold, R.drawable.user_head_placehold, getActivity());

        }else {
            // Signed-out state: the avatar loads from an empty URL, so the placeholder shows, and
            // both counts read zero.
            nickname.setText("未登录");
            ImageLoadUtil.loadImage(head_avater, "", R.drawable.user_head_placehold, R.drawable.user_head_placehold, getActivity());
            jifen.setText("0");
            misi_count.setText("0");
        }



    }
    /**
     * Called from onResume only when a cached user exists; the user's details are dereferenced
     * here, so an empty cache would throw. The path resolves to "/users" followed by
     * StringUtil.common(). The request is sent without auth, and its reply goes to requestDone.
     */
    public void requestUserInfo(){
        // user is reassigned here so that requestDone updates and saves this same object.
        user = (userModel) CacheHelper.openObject("user_info",true);
        mDataManager = new DataManager(getActivity(), this,getTAG());
        HashMap<String, String> mCommonParams = new HashMap<String, String>();
        mDataRepeater = new DataRepeater(String.format("/users", user.getDetial().getHashid())+StringUtil.common());
        mDataRepeater.setRequestTag("/users");
        mDataRepeater.setIsAuth(false);
        mDataManager.sendRequest(mDataRepeater);
        // The dialog is dismissed at the end of requestDone, whatever the response.
        DialogUtil.dialogloading(getActivity());
    }

    /**
     * DataManager receives this tag to label the fragment's requests.
     */
    public String getTAG() {
        return TAG;
    }
    @Override
    public void onResume() {
        super.onResume();

            // Refreshes from the server each time the page returns to the front, but only while a
            // user is cached.
            if (CacheHelper.openObject("user_info",true)!=null){
                requestUserInfo();
            }

    }

    private void initlistener() {
        user_video.setOnClickListener(this);
        user_message.setOnClickListener(this);
        invite.setOnClickListener(this);
        user_helps.setOnClickListener(this);
        order.setOnClickListener(this);
        user_head.setOnClickListener(this);
        shoppingcart.setOnClickListener(this);
        head_avater.setOnClickListener(this);
        whishes.setOnClickListener(this);
        sign.setOnClickListener(this);
        misi_lt.setOnClickListener(this);
        jifen_ly.setOnClickListener(this);
    }
    /**
     * A logout only refills the view from the cache, so the signed-out state appears once
     * "user_info" no longer returns an object.
     */
    public void onEvent(LogoutEvent defaultEvent) {
        initdata();
    }

    @Override
    public void onDestroy() {
        // Matches the one-time register call in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initview() {
        mTitleBar.setTitleText("我的", getResources().getColor(R.color.white));
        // Clicks on the settings button go to this fragment's onClick.
        mTitleBar.setRightMenuButton(R.drawable.set_up_highlight, this);

        user_video= (RelativeLayout) findViewById(R.id.user_video);
        user_message= (RelativeLayout) findViewById(R.id.user_message);
        // The invite row has the id relativeLayout, and onClick matches it by that id.
        invite= (RelativeLayout) findViewById(R.id.relativeLayout);
        user_helps= (RelativeLayout) findViewById(R.id.user_helps);
        order= (TextView) findViewById(R.id.order);
        whishes= (TextView) findViewById(R.id.whishes);
        shoppingcart= (TextView) findViewById(R.id.shopingcart);
        view_image= (TextView) findViewById(R.id.view_image);
        text_help= (TextView) findViewById(R.id.text_help);
        textView2= (TextView) findViewById(R.id.textView2);
        followers= (TextView) findViewById(R.id.followers);
        user_head= (RelativeLayout) findViewById(R.id.user_head);
        nickname= (TextView) findViewById(R.id.nickname);
        misi_count= (TextView) findViewById(R.id.misi_count);
        sign= (TextView) findViewById(R.id.sign);
        jifen= (TextView) findViewById(R.id.jifen);
        head_avater= (RoundedImageView) findViewById(R.id.head_avater);
        misi_lt= (LinearLayout) findViewById(R.id.misi_lt);
        jifen_ly= (LinearLayout) findViewById(R.id.jifen_ly);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.head_avater:


                    // Opens the profile screen only when loginIntent() returns true; the user_head
                    // case below does the same.
                    if (loginIntent()) {
                        Intent personDetail = new Intent(getActivity(), PersonDetailActivity.class);
                        getActivity().startActivity(personDetail);

                    }

                break;
            case R.id.shopingcart:
                if (loginIntent()) {
                    Intent cart = new Intent(getActivity(), ShoppingCartActivity.class);
                    getActivity().startActivity(cart);
                }
                break;
            case R.id.user_head:

                    if (loginIntent()) {
                        Intent personDetail = new Intent(getActivity(), PersonDetailActivity.class);
                        getActivity().startActivity(personDetail);

                    }



                break;
            case R.id.misi_lt:

                    if (loginIntent()) {
                        Intent sign = new Intent(getActivity(), MisiActivity.class);
                        getActivity().startActivity(sign);
                    }

                break;
            case R.id.jifen_ly:

                    if (loginIntent()) {
                        Intent jifen = new Intent(getActivity(), JifenActivity.class);
                        getActivity().startActivity(jifen);
                    }



                break;
            case R.id.sign:

                    if (loginIntent()) {
                        Intent sign = new Intent(getActivity(), SignActivity.class);
                        getActivity().startActivity(sign);
                    }

                break;
            case R.id.whishes:


                    if (loginIntent()) {
                        Intent whishes = new Intent(getActivity(), ShoppingCartActivity.class);
                        // Opens the same screen as the cart entry, switched by the "whishes" value
                        // under the "type" key.
                        whishes.putExtra("type","whishes");
                        getActivity().startActivity(whishes);
                    }


                break;
            case R.id.order:
                if (loginIntent()) {
                    Intent order = new Intent(getActivity(), MyOrderActivity.class);
                    getActivity().startActivity(order);
                }
                break;
            case R.id.user_video:

                    if (loginIntent()) {
                        Intent intent = new Intent(getActivity(), MyVideoActivity.class);
                        getActivity().startActivity(intent);
                    }
                break;
            case R.id.user_message:


                    if (loginIntent()) {
                        // Messages do not open a screen; signed-in users get a coming-soon toast.
                        MisiHelper.toast("该功能即将带来，尽请期待");
                    }


                break;
            case R.id.relativeLayout:

                    if (loginIntent()) {
                        Intent invite = new Intent(getActivity(), InviteActivity.class);
                        // Passes "invite" under the "web" key to the invite screen.
                        invite.putExtra("web", "invite");
                        getActivity().startActivity(invite);
                    }

                break;
            case R.id.user_helps:
                // Help and settings open without the login check.
                Intent help = new Intent(getActivity(), HelpActivity.class);
                getActivity().startActivity(help);
                break;
            case R.id.title_right_menu:
                Intent setting = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(setting);
                break;
            default:
                break;
        }
    }

    @Override
    public void requestDone(DataRepeater rpt) {

        if (rpt.getIsResponseSuccess()) {


            try {
                // Expects a "users" field holding the details and counts sections. Tokens are not
                // read from this reply, so the token already stored in user is kept.
                JSONObject jo = new JSONObject(rpt.getResponseValue());
                JSONObject users=new JSONObject(jo.getString("users"));
                detials detial= ParseUtils.parseJson(users.getString("details"),
                        new TypeToken<detials>() {
                        }.getType());
                user.setDetial(detial);
                counts count= ParseUtils.parseJson(users.getString("counts"),
                        new TypeToken<counts>() {
                        }.getType());
                user.setCount(count);
                // The merged user is saved and the view redrawn; a failure before this save leaves
                // the cache unchanged.
                CacheHelper.saveObject("user_info", user, true);
                initdata();



            }catch (Exception err){
                AppException.newException(AppException.ERR_TYPE.DATA, err).toastErr();
            }

        }
        // Runs after success, failure or a caught exception, dismissing the dialog opened in
        // requestUserInfo.
        DialogUtil.dialogloadingmiss();

    }

}
