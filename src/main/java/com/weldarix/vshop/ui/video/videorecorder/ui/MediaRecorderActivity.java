/*
 * Records video from a camera preview with a native recorder and hands the encoded result, or a
 * local video the user picks, to VideoEditActivity. onResume creates or re-prepares the recorder,
 * and onPause stops recording, cancels the clock and releases the recorder. The rec, play and
 * pause buttons start and stop the recorder together with a one-second Timer. Each timer tick goes
 * through myHandler to addCount, which advances the hh:mm:ss title and a 0–1000 seek bar and
 * enables the end button from 15 s on. End starts encoding, and onEncodeComplete builds a
 * thumbnail and opens the editor; a picked file goes through VideoChooserManager to onVideoChosen,
 * which rejects clips shorter than RECORD_TIME_MIN.
 */
package com.weldarix.vshop.ui.video.videorecorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.VideoChooserListener;
import com.kbeanie.imagechooser.api.VideoChooserManager;
import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.UploadEvent;
import com.weldarix.vshop.ui.video.edit.VideoEditActivity;
import com.weldarix.vshop.util.MisiHelper;
import com.weldarix.vshop.util.roundbitmap.RoundedImageView;
import com.yixia.camera.FFMpegUtils;
import com.yixia.camera.MediaRecorderBase;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.MediaRecorderSystem;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.FileUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class MediaRecorderActivity extends BaseActivity implements MediaRecorderBase.OnErrorListener, View.OnClickListener, MediaRecorderBase.OnPreparedListener, MediaRecorderBase.OnEncodeListener, VideoChooserListener {
	/**
	 * Message codes for mHandler. The hide-focus and stop-record cases do nothing when handled, so
	 * HANDLE_STOP_RECORD only matters as a pending message that stopRecord and onClick remove.
	 */
	private static final int HANDLE_HIDE_RECORD_FOCUS = 2;
	/** 更新进度条 */
	private static final int HANDLE_INVALIDATE_PROGRESS = 0;
	/** 中断录制 */
	private static final int HANDLE_STOP_RECORD = 1;
	/** 录制最长时间 */
	public static final int RECORD_TIME_MAX = 300 * 1000;
	/** 录制最小时间 */
	public static final int RECORD_TIME_MIN = 15 * 1000;

	/** 请求码：拍摄视频 */
	private static final int REQUEST_CAPTURE_VIDEO = 292;
	/** 请求码：选择本地视频 */
	private static final int REQUEST_PICK_VIDEO = 295;

	/** 预览控件 */
	private SurfaceView mSurfaceView;
	private RelativeLayout bottom_layout;
	private SeekBar seekbar;
	private MediaObject mMediaObject;
	/**
	 * Volatile; true from a successful startRecord until stopRecord. While it is true the progress
	 * message keeps reposting itself and a touch release stops recording.
	 */
	private volatile boolean mPressedStatus;
	/**
	 * False until onCreate has finished, so the preview touch listener does not consume events
	 * during setup.
	 */
	private boolean mCreated;
	private int mWindowWidth;
	private int mFocusWidth;
	/**
	 * Set true when a recorder is built or recording starts, passed to the editor as "Rebuild",
	 * and cleared once the editor is launched.
	 */
	private boolean mRebuild;

	/** 对焦动画 */
	private Animation mFocusAnimation;

	/**
	 * Closes the recorder whenever an UploadEvent is delivered to this method.
	 */
	public void onEvent(UploadEvent uploadEvent) {
		finish();
	}

	/** 录制 */
	private TextView play, pause, end, cancel, local_file;
	/**
	 * Built on the local_file click, or rebuilt in onActivityResult from the restored chooserType
	 * and filePath when it is null after recreation.
	 */
	private VideoChooserManager videoChooserManager;
	private String filePath;
	/**
	 * Created in onCreate on the main thread, so timer ticks posted from the Timer thread run
	 * addCount where views may be touched.
	 */
	private Handler myHandler;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Elapsed clock shown in the title, changed only by addCount. start() only cancels and
	 * replaces the timer, so the count carries on across pause and play.
	 */
	private int hour, minute, sec;
	private RoundedImageView rec;
	/** 摄像头 */
	private MediaRecorderBase mMediaRecorder;
	/**
	 * Lets onPause skip release; onPause clears it again afterwards.
	 */
	private volatile boolean mReleased;
	private int chooserType;

	/**
	 * 预览触摸，在 {@link #mMediaRecorder} 创建且界面初始化完成后消费事件
	 */
	private View.OnTouchListener mOnSurfaceViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = false;
			// Consumes the touch only when a recorder exists and onCreate has completed; otherwise
			// returns false and the view's default handling runs.
			if (mMediaRecorder != null && mCreated) {
				res = true;
			}
			return res;
		}
	};
	/**
	 * 录制控制，在mMediaRecorder == null无效
	 */
	private View.OnTouchListener mOnVideoControllerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean res = true;
			// Without a recorder the event is not consumed.
			if (mMediaRecorder == null) {
				res = false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 如果达到了最大录制时间则不能进行录制
					if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
						// At or above RECORD_TIME_MAX the press is consumed, but no new part is
						// started.
						res = true;
						return res;
					}
					// 判断是否需要删除上一个视频片段
					if (mMediaObject != null && !cancelDelete()) {
						// 开始录制
						startRecord();
					}
					res = true;
					break;
				case MotionEvent.ACTION_UP:

					// Only a press that actually started recording stops it on release.
					if (mPressedStatus) {
						stopRecord();
						if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
							res = true;
							return res;
						}
					}
					res = true;
					break;
				}
			}

			return res;
		}
	};

	/**
	 * HANDLE_INVALIDATE_PROGRESS forms a polling loop that reposts itself every 30 ms. The loop
	 * ends on its own once stopRecord clears mPressedStatus or the activity is finishing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_HIDE_RECORD_FOCUS:
				break;
			case HANDLE_INVALIDATE_PROGRESS:
				if (mMediaRecorder != null && !isFinishing()) {

					if (mPressedStatus) {
						sendEmptyMessageDelayed(HANDLE_INVALIDATE_PROGRESS, 30);
					}
				}
				break;
			case HANDLE_STOP_RECORD:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before layout so touch handling stays off until the final line of onCreate sets
		// it.
		mCreated = false;
		super.setContentView(R.layout.activity_media_recorder, true);
		tintManager.setTintColor(getResources().getColor(R.color.black));
		mTitleBar.SetBackGroundColors(R.color.black);
		// Keeps the screen on while this window is visible, so long recordings are not cut off by
		// the display sleeping.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		loadIntent();
		loadViews();
		initMyHandle();
		// The timer is created here so stop(), which onPause calls, has a timer to cancel even if
		// recording never began.
		initTimerAndTimerTask();
		mCreated = true;
	}

	private void loadIntent() {
		mWindowWidth = MisiHelper.getWidth();
	}

	private void loadViews() {
		setTitleLeftMenu(R.drawable.back, this);
		setTitleText("00:00:00", getResources().getColor(R.color.white));
		mSurfaceView = (SurfaceView) findViewById(R.id.record_preview);

		if (DeviceUtils.hasICS()) {
			mSurfaceView.setOnTouchListener(mOnSurfaceViewTouchListener);
		}
		play = (TextView) findViewById(R.id.play);
		local_file = (TextView) findViewById(R.id.local_file);
		local_file.setOnClickListener(this);
		play.setOnClickListener(this);
		pause = (TextView) findViewById(R.id.pause);
		pause.setOnClickListener(this);
		end = (TextView) findViewById(R.id.end);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		// The range 1000 matches addCount, which maps 0–300 s of elapsed time onto 0–1000.
		seekbar.setMax(1000);
		end.setOnClickListener(this);
		setRightMenuButton(R.drawable.change_camear, this);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		rec = (RoundedImageView) findViewById(R.id.rec);
		rec.setOnClickListener(this);
		if (MediaRecorderBase.isSupportFrontCamera()) {

		}
 
		if (DeviceUtils.isSupportCameraLedFlash(getPackageManager())) {

		}

		// 初始化预览控件大小

		initSurfaceView();
	}

	/**
	 * The preview is screen-width wide and 4:3 tall, and the bottom layout begins one screen width
	 * down. On a 1080 px wide screen the preview is 1080×1440 and the bottom layout's top margin
	 * is 1080.
	 */
	private void initSurfaceView() {
		// 底部布局的上边距等于屏幕宽度
		RelativeLayout.LayoutParams bottom_layoutlp = (RelativeLayout.LayoutParams) bottom_layout.getLayoutParams();

		bottom_layoutlp.topMargin = MisiHelper.getWidth();
		int width = MisiHelper.getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = width * 4 / 3;
		mSurfaceView.setLayoutParams(lp);
	}

	/** 初始化 */
	private void initMediaRecorder() {

		mMediaRecorder = new MediaRecorderNative();
		mRebuild = true;
		mMediaRecorder.setOnErrorListener(this);
		mMediaRecorder.setOnEncodeListener(this);

		// The cache directory must exist before setOutputDirectory places a session folder under
		// it.
		File f = new File(VCamera.getVideoCachePath());
		if (!FileUtils.checkFile(f))
			f.mkdirs();
		// The current time in milliseconds is both the media key and the subfolder name, so each
		// recorder instance writes to a new folder.
		String key = String.valueOf(System.currentTimeMillis());
		mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);

		// The surface holder is attached before prepare so the preview has a target.
		mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
		mMediaRecorder.prepare();

	}

	@Override
	public void onResume() {
		super.onResume();
		// 释放所有特效滤镜
		UtilityAdapter.freeFilterParser();
		// 初始化特效滤镜设置为空
		UtilityAdapter.initFilterParser();
		// The first resume builds the recorder. Later resumes re-prepare the same instance after
		// onPause released it.
		if (mMediaRecorder == null) {
			initMediaRecorder();
		} else {
			mMediaRecorder.prepare();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Any running part is stopped before the recorder is released.
		stopRecord();
		// The clock stops with the recording; play starts both again.
		stop();

		// 释放所有特效滤镜
		UtilityAdapter.freeFilterParser();

		// Releases unless mReleased is set, then clears the flag so the next pause releases again.
		if (!mReleased && mMediaRecorder != null)
			mMediaRecorder.release();
		mReleased = false;
	}

	/** 开始录制 */
	private void startRecord() {
		if (mMediaRecorder != null) {
			MediaObject.MediaPart part = mMediaRecorder.startRecord();
			// A null part means nothing started, so the pressed flag is not set and no progress or
			// timeout messages are posted.
			if (part == null)
				return;
			if (mMediaRecorder instanceof MediaRecorderSystem) {
			}
		}

		mRebuild = true;
		mPressedStatus = true;
		if (mHandler != null) {
			mHandler.removeMessages(HANDLE_INVALIDATE_PROGRESS);
			mHandler.sendEmptyMessage(HANDLE_INVALIDATE_PROGRESS);

			mHandler.removeMessages(HANDLE_STOP_RECORD);
			
			
			// The timeout equals the remaining budget: with 120000 ms already recorded, it is
			// posted 180000 ms ahead.
			mHandler.sendEmptyMessageDelayed(HANDLE_STOP_RECORD, RECORD_TIME_MAX - mMediaObject.getDuration());
		}

	}

	
	@Override
	public void onBackPressed() {
		// Calls delete on the current media object before closing, whenever one exists.
		if (mMediaObject != null)
			mMediaObject.delete();
		finish();
	}

	/** 停止录制 */
	private void stopRecord() {
		// Cleared first so the progress loop stops on its next tick.
		mPressedStatus = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.stopRecord();
		}
		mHandler.removeMessages(HANDLE_STOP_RECORD);
		checkStatus();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any click clears a pending stop-record timeout.
		if (mHandler.hasMessages(HANDLE_STOP_RECORD)) {
			mHandler.removeMessages(HANDLE_STOP_RECORD);
		}
		switch (id) {
		// Stops the clock and recording, then encodes. The results arrive through onEncodeStart
		// and onEncodeComplete.
		case R.id.end:
			stop();
			stopRecord();
			mMediaRecorder.startEncoding();
			break;
		case R.id.cancel:
			finish();
			break;
		case R.id.local_file:

			// The chooser's result returns through onActivityResult, which submits it, and then
			// onVideoChosen or onError.
			chooserType = REQUEST_PICK_VIDEO;
			videoChooserManager = new VideoChooserManager(this, chooserType);
			videoChooserManager.setVideoChooserListener(this);
			try {
				videoChooserManager.choose();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// First start of recording. End is shown at half opacity and is not clickable until
		// addCount reaches 15 s.
		case R.id.rec:
			startRecord();
			pause.setVisibility(View.VISIBLE);
			end.setVisibility(View.VISIBLE);
			rec.setVisibility(View.GONE);
			end.setAlpha(0.5f);
			end.setClickable(false);
			start();
			break;

		case R.id.play:
			start();
			pause.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
			startRecord();
			break;

		// Calls the recorder's stopRecord directly rather than this class's stopRecord, so
		// mPressedStatus is not cleared here.
		case R.id.pause:
			stop();
			pause.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
			mMediaRecorder.stopRecord();
			break;
		case R.id.title_cancel:
			finish();
			break;
		case R.id.title_right_menu:
			// 切换摄像头
			mMediaRecorder.switchCamera();
			break;

		}
	}

	/**
	 * A new Timer and TimerTask are built on every start, because java.util.Timer cannot be
	 * scheduled again after cancel and a TimerTask cannot be scheduled twice. The previous Timer is
	 * cancelled first so its thread ends. The first tick comes after 1 s, then one every 1 s.
	 */
	private void start() {
		reset();
		initTimerAndTimerTask();
		timer.schedule(timerTask, 1000, 1000);
	}

	private void stop() {
		// Cancelling ends the timer thread, but tick messages already posted to myHandler are not
		// removed.
		timer.cancel();
	}

	private void reset() {
		timer.cancel();
	}

	private void initMyHandle() {
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					addCount();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initTimerAndTimerTask() {
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
			}
		};
		// A daemon timer, so its thread does not keep the process alive.
		timer = new Timer(true);
	}

	public void addCount() {

		// Carries ripple upward: 00:00:59 becomes 00:01:00, 00:59:59 becomes 01:00:00, and
		// 23:59:59 wraps to 00:00:00.
		boolean carry_min = false;
		boolean carry_hou = false;
		int sec_int = sec;
		int min_int = minute;
		int hou_int = hour;

		if (sec_int == 59) {
			sec_int = 0;
			carry_min = true;
		} else {
			sec_int += 1;
		}
		if (carry_min == true) {
			if (min_int == 59) {
				min_int = 0;
				carry_hou = true;
			} else {
				min_int += 1;
			}
		}
		if (carry_hou == true) {
			if (hou_int == 23) {
				hou_int = 0;
			} else {
				hou_int += 1;
			}

		}
		setTitleText(String.format("%02d", hou_int) + ":" + String.format("%02d", min_int) + ":" + String.format("%02d", sec_int));
		hour = hou_int;
		minute = min_int;
		sec = sec_int;

		// Hours are ignored here. At 01:30, 90 s × 1000 / 300 gives a progress of 300 out of 1000.
		long pos = ((min_int * 60 + sec_int) * 1000L / 300);
		seekbar.setProgress((int) pos);

		// Below 15 s the end button stays disabled with the red drawable. From 15 s, which is
		// progress 50, it is enabled.
		if ((min_int * 60 + sec_int) < 15) {
			end.setAlpha(0.5f);
			end.setClickable(false);
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_red));
		} else {
			end.setAlpha(1f);
			end.setClickable(true);
			seekbar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_c10));
		}

	}

	/** 取消回删 */
	private boolean cancelDelete() {
		// If the current part is marked for removal, the mark is cleared and true is returned, so
		// the touch handler skips starting a recording for that press.
		boolean res = false;
		// 取消回删
		if (mMediaObject != null) {
			MediaObject.MediaPart part = mMediaObject.getCurrentPart();
			if (part != null) {
				if (part.remove) {
					part.remove = false;
					res = true;
				}
			}
		}
		return res;
	}

	/** 检查录制时间 */
	private int checkStatus() {
		// Returns 0 when the activity is finishing or there is no media object.
		int duration = 0;
		if (!isFinishing() && mMediaObject != null) {
			duration = mMediaObject.getDuration();
		}
		return duration;
	}

	@Override
	public void onEncodeStart() {
		// Shows a progress dialog until onEncodeComplete hides it.
		showProgress("", "正在处理中");
	}

	@Override
	public void onEncodeProgress(int progress) {

	}

	@Override
	public void onEncodeComplete() {
		hideProgress();

		Intent intent = new Intent(this, VideoEditActivity.class);

		// The caller's extras are reused, so whatever this activity was started with is forwarded
		// to the editor along with the recording's data.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle == null) {
			mBundle = new Bundle();
		}
		mBundle.putSerializable("extra_media_object", mMediaObject);
		mBundle.putString("output", mMediaObject.getOutputTempVideoPath());
		mBundle.putBoolean("Rebuild", mRebuild);
		// An 80x80 thumbnail is captured from the temp video before the editor starts, so the
		// "thumb" path already points to a written file.
		FFMpegUtils.captureThumbnails(mMediaObject.getOutputTempVideoPath(), mMediaObject.getOutputVideoThumbPath(), "80x80");
		mBundle.putString("thumb", mMediaObject.getOutputVideoThumbPath());
		intent.putExtras(mBundle);
		startActivity(intent);
		mRebuild = false;
	}

	@Override
	public void onEncodeError() {

	}

	@Override
	public void onVideoError(int what, int extra) {

	}

	@Override
	public void onAudioError(int what, String message) {

	}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onVideoChosen(ChosenVideo chosenVideo) {
		final ChosenVideo video = chosenVideo;
		// Runs on the main thread via runOnUiThread, whichever thread delivers the callback,
		// because it shows a toast and starts an activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(video.getVideoFilePath().toString());
				String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// The duration metadata is in ms and is compared with RECORD_TIME_MIN (15000). A
				// video without it counts as too short.
				if (time == null || Integer.parseInt(time) < RECORD_TIME_MIN) {
					MisiHelper.toast_custom("视频时长过短", R.drawable.emotion_sad);
				} else {
					Intent intent = new Intent(MediaRecorderActivity.this, VideoEditActivity.class);

					Bundle mBundle = getIntent().getExtras();
					if (mBundle == null) {
						mBundle = new Bundle();
					}
					// The recorder's own media object is still passed, while "output" points to
					// the picked file instead of the recording.
					mBundle.putSerializable("extra_media_object", mMediaObject);
					mBundle.putString("output", video.getVideoFilePath().toString());
					
					mBundle.putString("thumb", new File(video.getThumbnailPath()).toString());
					mBundle.putBoolean("Rebuild", mRebuild);
					intent.putExtras(mBundle);
					startActivity(intent);
					mRebuild = false;
				}
			}
		});

	}

	@Override
	public void onError(final String s) {
		// The chooser's error text is shown as a toast on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MisiHelper.toast(s);
			}
		});
	}

	private void reinitializeVideoChooser() {
		// Rebuilds the chooser from the saved type and path so a result arriving after recreation
		// can still be submitted.
		videoChooserManager = new VideoChooserManager(this, chooserType, true);
		videoChooserManager.setVideoChooserListener(this);
		videoChooserManager.reinitialize(filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for the capture and pick request codes reach the chooser;
		// everything else is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAPTURE_VIDEO || requestCode == REQUEST_PICK_VIDEO) {
				if (videoChooserManager == null) {
					reinitializeVideoChooser();
				}
				videoChooserManager.submit(requestCode, data);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so onRestoreInstanceState can bring them back for reinitializeVideoChooser.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each value is restored only when its key is present, so missing keys leave the current
		// field values in place.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

}
