/*
 * Plays one video in a Vitamio VideoView under a custom control bar: seek bar, time label, play
 * and pause buttons, subtitle text, and like and comment counters. A Handler drives two messages.
 * SHOW_PROGRESS reschedules itself about once a second to sync the seek bar, the time label and
 * the subtitle, and to post a ProductPosition event over EventBus for the product whose time
 * window holds the position. FADE_OUT hides the controls once the timeout passed to show runs out.
 * After the views exist, the host supplies data through setvideo, setuser, setsubtitles and
 * setproducts; setvideo needs the comment view that onViewCreated binds. playRequested records
 * whether the user wants playback, and it drives the buttons and the auto-start in onInfo. onPause
 * saves the position and onResume restores it.
 */
package com.weldarix.vshop.ui.video.videodetails;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.datacenter.DataManager;
import com.weldarix.vshop.datacenter.DataRepeater;
import com.weldarix.vshop.event.ProductPosition;
import com.weldarix.vshop.event.ScorllEvent;
import com.weldarix.vshop.model.VideoModels;
import com.weldarix.vshop.model.VideoUserModel;
import com.weldarix.vshop.model.productsModel;
import com.weldarix.vshop.model.subtitlesModel;
import com.weldarix.vshop.ui.login.LoginAcitivty;
import com.weldarix.vshop.util.CacheHelper;
import com.weldarix.vshop.util.CollectionUtil;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.StringUtil;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as each VideoView listener in onCreateView, and as the DataManager listener for
 * like requests.
 */
public class FragmentVideoPlay extends Fragment implements MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnTouchListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, DataManager.ResponseListener {

    public static final String TAG = "FragmentVideoPlay";
    View view;
    private VideoView mVideoView;
    private SeekBar mSeekBar;
    private TextView mCurrentTime; // 当前时间
    private TextView subtitle, play_like, comment;
    private RelativeLayout top_layout, video_layout, bottom_layout, player_title_layout;
    private SeekBar.OnSeekBarChangeListener mSeekListener;
    private ImageView imageView, mediacontroller_play_pause, play, pause;
    private final static int sDefaultTimeout = 3000;
    private boolean mDragging; // SeekBar拖动状态
    private long mProgress = 0; // 进度
    private boolean mShowing = true; // 是否显示控制条；
    /**
     * Written by onPause, then consumed and reset to 0 by onResume; 0 means there is nothing to
     * restore, so a pause at position 0 causes no seek.
     */
    private long mPosition = 0;//恢复播放的点
    private VideoUserModel userModel;
    /**
     * Refreshed from the player on every progress tick.
     */
    private long mDuration = 0;// 视频总时长
    private DataManager mDataManager;
    private DataRepeater mDataRepeater;
    /**
     * Holds the user's intent, not the player state; it starts true so info events start playback
     * until the user pauses.
     */
    private Boolean playRequested = true;
    private VideoModels videomodel;
    /**
     * Both lists are replaced by reference through the setters. Their start and end times are
     * strings, parsed on every tick.
     */
    private List<subtitlesModel> subtitles = new ArrayList<>();
    private List<productsModel> mlists = new ArrayList<>();
    /**
     * Reset to true at the end of each tick, so every tick starts by assuming nothing matched.
     */
    private Boolean noProductShown = true;
    private int productIndex = 0;
    private Boolean noSubtitleShown = true;
    private int subtitleIndex = 0;



    @SuppressLint("HandlerLeak")
    private Handler mHandler = null;

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hide() {
        if (bottom_layout != null) {
            bottom_layout.setVisibility(View.GONE);
        }
        mSeekBar.setEnabled(false);
        EventBus.getDefault().post(ScorllEvent.HideOrShow.HIDE);
        try {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, MisiHelper.dipToPx(getActivity(), -11));
            mSeekBar.setLayoutParams(lp);
            mSeekBar.getThumb().setAlpha(0);
        } catch (Exception e) {
        }
        mShowing = false;
        play.setVisibility(View.GONE);
        pause.setVisibility(View.GONE);
    }

    /**
     * Returns the playback position in milliseconds, or 0 while dragging or with no view; the
     * handler uses this value to align the next tick.
     */
    private long setProgress() {
        if (mVideoView == null || mDragging) {
            return 0;
        }
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();

        if (mSeekBar != null) {

            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mSeekBar.setProgress((int) pos);
            }
            int percent = mVideoView.getBufferPercentage();
            // The buffer percentage (0..100) is scaled by 10 to fit the same 0..1000 range.
            mSeekBar.setSecondaryProgress(percent * 10);
        }

        // Picks the first product whose open interval strictly contains the position, so a
        // position equal to a start or end time does not match. The event is posted on every tick,
        // even when the index is unchanged.
        for (int i = 0; i < mlists.size(); i++) {
            if (position > Long.parseLong(mlists.get(i).getStart_time())
                    && position < Long.parseLong(mlists.get(i).getEnd_time())) {
                productIndex = i;
                ProductPosition ev = new ProductPosition();
                ev.setPosition(productIndex);
                EventBus.getDefault().post(ev);
                noProductShown = false;
                break;
            }
        }

        // A position of -1 tells listeners that no product window covers the current time.
        if (noProductShown) {
            ProductPosition ev = new ProductPosition();
            ev.setPosition(-1);
            EventBus.getDefault().post(ev);
        }
        noProductShown = true;

        for (int i = 0; i < subtitles.size(); i++) {

            // Subtitle times are compared directly with the millisecond position, so they must use
            // the same unit. Only the first matching entry is shown.
            if (position > Double.parseDouble(subtitles.get(i).getStart_time())
                    && position < Double.parseDouble(subtitles.get(i).getEnd_time())) {
                subtitleIndex = i;
                noSubtitleShown = false;
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(subtitles.get(i).getContent());
                break;
            }

        }
        if (noSubtitleShown) {
            subtitle.setVisibility(View.GONE);
        }
        noSubtitleShown = true;

        mDuration = duration;
        if (mCurrentTime != null) {
            // Shows elapsed and total time, joined by a slash.
            mCurrentTime.setText(StringUtils.generateTime(position) + "/" + StringUtils.generateTime(mDuration));
        }

        return position;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
            releaseViews((ViewGroup) view);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the tree depth-first, clearing each child's drawing cache after its own children.
     */
    private void releaseViews(ViewGroup v) {
        int count = v.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                releaseViews((ViewGroup) child);
            }
            child.destroyDrawingCache();
        }
    }


    private void releasePlayer() {
        try {
            if (mVideoView != null) {
                mVideoView.stopPlayback();
            }
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inithandler();
        view = inflater.inflate(R.layout.video_play_layout, null);
        mVideoView = (VideoView) view.findViewById(R.id.surface_view);
        video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        subtitle = (TextView) view.findViewById(R.id.subtitle);
        play_like = (TextView) view.findViewById(R.id.play_like);
        mCurrentTime = (TextView) view.findViewById(R.id.mediacontroller_time_current);
        bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        player_title_layout = (RelativeLayout) view.findViewById(R.id.player_title_layout);
        play = (ImageView) view.findViewById(R.id.play);
        pause = (ImageView) view.findViewById(R.id.pause);
        play.setOnClickListener(this);
        pause.setOnClickListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnTouchListener(this);
        // Applies the portrait layout sizes before the controls are first shown.
        doVideoFullOrWindow(false);
        initListener();
        // Starts the progress tick loop and schedules the first fade-out.
        show(5000);
        return view;
    }

    private void inithandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FADE_OUT:
                        hide();
                        break;
                    case SHOW_PROGRESS:
                        // setsubtitles() is called on each tick but has an empty body.
                        long pos = setProgress();
                        setsubtitles();
                        // The loop stops while dragging; onStopTrackingTouch restarts it.
                        if (!mDragging) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // Aligns ticks to whole seconds of playback; at pos 12345 the delay is
                            // 1000 - 345 = 655 ms, so the next tick lands near 13000.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        break;
                }
            }


        };

    }

    public VideoView getvideoview() {
        return this.mVideoView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setuser(VideoUserModel model) {
        this.userModel = model;
        if (model.getIs_like() == 1) {
            play_like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like_highlight), null, null, null);
        } else {
            play_like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like_white), null, null, null);
        }
    }

    /**
     * Keeps the controls up for 30 seconds instead of the usual 5.
     */
    public void showControlsLonger() {
        show(30000);
    }

    public void showControls() {
        show(5000);
    }

    /**
     * Must follow onViewCreated, because comment is bound there. Keeps the model, whose hashid
     * requestlike reads.
     */
    public void setvideo(final VideoModels videos) {
        this.comment.setText(String.valueOf(videos.getCount_comments()));
        this.play_like.setText(String.valueOf(videos.getCount_likes()));
        play_like.setOnClickListener(this);
        comment.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 Intent intent = new Intent(getActivity(), VideoCommentActivity.class);
                 intent.putExtra("hashid", videos.getHashid());
                 getActivity().startActivity(intent);
             }
         });
        this.videomodel = videos;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void show(int timeout) {
        mSeekBar.setEnabled(true);
        mShowing = true;
        bottom_layout.setVisibility(View.VISIBLE);
        try {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // A 30dp bottom margin lifts the seek bar above the controls, and the thumb is made
            // opaque again.
            lp.setMargins(0, 0, 0, MisiHelper.dipToPx(getActivity(), 30));
            mSeekBar.setLayoutParams(lp);
            mSeekBar.getThumb().setAlpha(255);
        } catch (Exception e) {
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (timeout != 0) {
            // Removing the pending fade restarts the countdown; calling show(5000) 4 seconds in
            // pushes the hide to 9 seconds.
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
            EventBus.getDefault().post(ScorllEvent.HideOrShow.SHOW);
        }
        // playRequested decides which button shows, independent of the player's actual state.
        if(playRequested) {
            pause.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
        }else{
            play.setVisibility(View.VISIBLE);
            pause.setVisibility(View.GONE);
        }
    }

    public void startPlayer() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    private void initListener() {

        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            // Stops the ticks so setProgress does not move the bar while the user holds the thumb.
            public void onStartTrackingTouch(SeekBar bar) {
                mDragging = true;
                mHandler.removeMessages(SHOW_PROGRESS);
            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            }

            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();

                if (mVideoView != null) {
                    // Converts the 0..1000 bar value back to milliseconds; for example, 500 of a
                    // 120000 ms video seeks to 60000.
                    mVideoView.seekTo(progress * mVideoView.getDuration() / 1000);
                    playRequested = true;
                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                }
                mHandler.removeMessages(SHOW_PROGRESS);
                mDragging = false;
                // Restarts the tick loop after a one-second delay.
                mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
            }
        };
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        video_layout.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // comment is bound only here, after onCreateView has returned the view.
        comment = (TextView)view.findViewById(R.id.comment);


    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public void onClick(View v) {
        // play, pause and video_layout are wired in onCreateView, and play_like in setvideo.
        switch (v.getId()) {
            case R.id.play:
                // The isPlaying checks leave playRequested and the buttons unchanged when the player
                // is already in the requested state.
                if (!mVideoView.isPlaying()) {
                    mVideoView.start();
                    playRequested = true;
                    play.setVisibility(View.GONE);
                    pause.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pause:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playRequested = false;
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                }
                break;
            case R.id.video_layout:
                // Tapping the video area toggles the controls; showing them again gives them a
                // 5-second timeout.
                if (mShowing) {
                    hide();
                } else {
                    show(5000);
                }
                break;
            case R.id.play_like:
                // With no cached user_info, the login screen opens and the like state is left
                // unchanged.
                if (CacheHelper.openObject("user_info", true) == null) {
                    startActivity(new Intent(getActivity(), LoginAcitivty.class));
                } else {
                    // Updates the UI at once, before the server replies: icon, count and flag. The
                    // count is the label text plus or minus 1, so "12" becomes "11" on unlike; the
                    // label must hold an integer.
                    if (userModel.getIs_like() == 1) {
                        requestlike(0);
                        play_like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like_white), null, null, null);
                        play_like.setText(String.valueOf(Integer.parseInt(play_like.getText().toString()) - 1));
                        userModel.setIs_like(0);
                    } else {
                        requestlike(1);
                        play_like.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.like_highlight), null, null, null);
                        play_like.setText(String.valueOf(Integer.parseInt(play_like.getText().toString()) + 1));
                        userModel.setIs_like(1);
                    }
                }
                break;

        }
    }

    /**
     * Sends a PUT to /videos/<hashid>/likes with a body built from the like flag (1 likes, 0
     * unlikes). Needs videomodel from setvideo. A new DataManager is made per call, and the reply
     * arrives in requestDone.
     */
    private void requestlike(int like) {
        mDataManager = new DataManager(getActivity(), this, getTAG());
        mDataRepeater = new DataRepeater(String.format(
                "/videos/%1$s/likes", videomodel.getHashid()));
        // The tag is the unformatted pattern, so every like request shares one tag whatever the
        // video.
        mDataRepeater.setRequestTag("/videos/%1$s/likes");
        mDataRepeater.setBody(StringUtil.get_video_like(like));
        mDataRepeater.setIsAuth(false);
        mDataRepeater.setMethod("PUT");
        mDataManager.sendRequest(mDataRepeater);

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // An info event calls start() unless the user has paused, and is reported as handled.
        if (playRequested) {
            startPlayer();
        }
        return true;
    }

    public String getTAG() {
        return TAG;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Set the progress bar's total to 1000
        mSeekBar.setMax(1000);
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Stops the parent from intercepting the gesture, and returns false so the touch still reaches
     * click handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //拦截touch事件，由OnClick监听处理
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * Only the windowed path (false) is called here. It locks portrait, sets the video width to
     * the screen width and its height to the same value, hides the title bar and sizes
     * video_layout to match. Does nothing without an activity.
     */
    private void doVideoFullOrWindow(boolean isFull) {
        if (getActivity() != null) {
            if (isFull) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                Display mydisplay = getActivity().getWindowManager().getDefaultDisplay();
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                int[] wh = CollectionUtil.calculateInSampleSize(mydisplay.getWidth(), mydisplay.getHeight());
                lp.width = wh[0];
                lp.height = wh[1];
                if (mVideoView != null) {
                    mVideoView.setLayoutParams(lp);
                }
                lp = video_layout.getLayoutParams();
                lp.width = mydisplay.getWidth();
                lp.height = mydisplay.getHeight();
                if (video_layout != null) {
                    video_layout.setLayoutParams(lp);
                }
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Display mydisplay = getActivity().getWindowManager().getDefaultDisplay();
                ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
                lp.width = mydisplay.getWidth();
                lp.height = (mydisplay.getWidth() * 9) / 9;
                if (mVideoView != null) {
                    mVideoView.setLayoutParams(lp);
                }
                if (player_title_layout != null) {
                    player_title_layout.setVisibility(View.GONE);
                }
                if (video_layout != null) {
                    ViewGroup.LayoutParams layoutLp = video_layout.getLayoutParams();
                    layoutLp.width = lp.width;
                    layoutLp.height = lp.height;
                    video_layout.setLayoutParams(layoutLp);
                }


            }
        }

    }

    @Override
    public void onPause() {
        // The position is saved and the player paused, not released, so onResume can seek back
        // and start it again; pending ticks are dropped so none run while paused.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
        mHandler.removeMessages(FADE_OUT);
        mHandler.removeMessages(SHOW_PROGRESS);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Seeks only when onPause saved a position above 0, then clears it so a later resume does
        // not seek again.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mPosition = 0;
        }
        super.onResume();
        mVideoView.start();
    }

    /**
     * Kept by reference and read on every progress tick.
     */
    public void setsubtitles(List<subtitlesModel> subtitles) {
        this.subtitles = subtitles;
    }

    public void setsubtitles() {
    }

    /**
     * Kept by reference; each entry's time window is checked on every tick to pick the product
     * index.
     */
    public void setproducts(List<productsModel> mlists) {
        this.mlists = mlists;
    }

    @Override
    public void requestDone(DataRepeater rpt) {
        MisiHelper.toast(rpt.getResponseValue());
    }
}
