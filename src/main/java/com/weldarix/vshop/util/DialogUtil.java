/*
 * Builds the app's dialogs: a photo source picker that slides up from the bottom, a two-button
 * confirm dialog, and one loading dialog whose spinner a timer keeps turning. The loading dialog
 * lives in static fields shared by dialogloading and dialogloadingmiss, so only the most recent
 * loading dialog can be dismissed. The timer runs on its own thread and sends messages to a
 * handler, which restarts the rotation on the handler's thread. Button listeners are called before
 * their dialog is dismissed.
 */
package com.weldarix.vshop.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldarix.vshop.R;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * Class Desc: dialog 共同类
 */
public class DialogUtil {
	/**
	 * Loading-dialog state held in static fields, overwritten by each dialogloading call and
	 * stopped only by dialogloadingmiss.
	 */
	private static Animation animation;
	private static Timer animationTimer;
	private static ImageView infoOperatingIV;
	private static Dialog dialog;
	private static final int DURATION = 800;//动画旋转时长 单位毫秒
	
	@SuppressLint("HandlerLeak")
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			infoOperatingIV.setAnimation(animation);
			animation.start();
		}
	};
	/**
	 * 选择相册或拍照的对话框
	 * @param context
	 * @param listener
	 */
	public static void showPhotoDialog(final Context context,final OnPhotoDialogClickListener listener) {
		View view = MisiHelper.getView(context,R.layout.dialog_upload_icon) ;
		final Dialog dialog = new Dialog(context,R.style.Dialog_TransparentFrameWindowStyle);
		dialog.setContentView(view);
		Button album = (Button) view.findViewById(R.id.dialog_button_album);
		Button camera = (Button) view.findViewById(R.id.dialog_button_camera);
		Button cancle = (Button) view.findViewById(R.id.dialog_button_cancle);
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAlbumClick();
				}
				dialog.dismiss();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onCameraClick();
				}
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Places the dialog at the bottom, with the slide animation, before it is shown.
		diaLogDisplayDown(context, dialog);
		dialog.setCanceledOnTouchOutside(true);
		// Because this comes after setCanceledOnTouchOutside, cancelling is off for both the back
		// key and outside touches, so the buttons are the only way to close the dialog.
		dialog.setCancelable(false);
		dialog.show();
		return ;
	}
	public interface OnPhotoDialogClickListener {
		/**
		 * 相册点击
		 */
		void onAlbumClick();
		/**
		 * 拍摄点击
		 */
		void onCameraClick();
	}
	/** 对话框下部出来状态的显示*/
	public static void diaLogDisplayDown(Context context,Dialog dialog){
		dialogDisplayDown(context,dialog,0);
	}
	
	/** 对话框下部出来状态的显示*/
	public static void dialogDisplayDown(Context context,Dialog dialog,int height){
		Window window = dialog.getWindow();   
		window.setWindowAnimations(R.style.show_dialogdown_animstyle);  
		WindowManager.LayoutParams wl = window.getAttributes();   
		wl.x = 0;   
		// Setting y to the display height pushes the window toward the bottom edge. The cast means
		// context must be an Activity.
		wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();   
		//当Dialog的大小改变时用于同步调整位置   
		wl.width = WindowManager.LayoutParams.MATCH_PARENT ;
		// A height of 0 or less means wrap content.
		if(height>0){
			wl.height = height ;
		}else{
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT ;
		}
		dialog.onWindowAttributesChanged(wl);   
		//设置触摸对话框意外的地方取消对话框   
		dialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * 对话框，加载中。。
	 */
	public static void dialogloading(Context context) {

		View view = MisiHelper.getView(context,R.layout.dialog_loading) ;
		dialog = new Dialog(context,R.style.Dialog_TransparentFrameWindowStyle); // 声明一个对话框窗口
		dialog.setContentView(view); // 支持定义不同的UI
		infoOperatingIV = (ImageView) view.findViewById(R.id.rotate);
		animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		// A timer left from an earlier call that was not dismissed is stopped before it is replaced.
		if (animationTimer != null) {
			animationTimer.cancel();
		}
		animationTimer = new Timer();
		// The task fires at once and then every 1600 ms, twice the 800 ms DURATION, each time
		// posting the rotation to the handler.
		animationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, 0, DURATION*2);
		dialog.getWindow().setDimAmount(0.0f);
		// An exception from show is swallowed, which leaves the dialog unshown while the timer
		// keeps running until dialogloadingmiss.
		try {
			dialog.show();
		} catch (Exception e) {
		}

	}
	public static void dialogloadingmiss() {
		if (animationTimer != null) {
			animationTimer.cancel();
			animation.cancel();
		}
		// Removes rotation messages the timer has already queued, so none of them restarts the
		// animation after dismissal.
		handler.removeMessages(1);
		if (dialog != null && dialog.isShowing()) {

			dialog.dismiss();
		}

	}
	/**
	 * 带左右两个按钮的通用对话框
	 * @param context
	 * @param detial
	 * @param listener
	 */
	public static void showCommonDialog(final Context context, String detial,OnCommonDialogClickListener listener) {
		View view = MisiHelper.getView(context,R.layout.dialog_common) ;
		final Dialog dialog = new Dialog(context,R.style.Dialog_TransparentFrameWindowStyle);
		dialog.setContentView(view);
		Button right = (Button) view.findViewById(R.id.dialog_button_right);
		Button left = (Button) view.findViewById(R.id.dialog_button_left);
		TextView tv = (TextView) view.findViewById(R.id.tv_dialog_cart_tilte);
		tv.setText(detial);

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRightClick();
				}
				dialog.dismiss();
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onLeftClick();
				}
				dialog.dismiss();
			}
		});
		// As in showPhotoDialog, the later setCancelable(false) leaves the two buttons as the only
		// way to close the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(false);
		dialog.show();
		return ;
	}
	public interface OnCommonDialogClickListener {
		/**
		 * 右侧按钮点击
		 */
		void onRightClick();
		void onLeftClick();
	}

}
