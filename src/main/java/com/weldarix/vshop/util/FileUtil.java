/*
 * Helpers for picking a photo from the gallery or camera, turning it into an upright bitmap, and
 * saving a small JPEG to a myImage folder on external storage. A caller first starts a pick or a
 * capture. In its result handler it then either resolves the gallery URI with getBitmapByURI or
 * rebuilds the camera URI with getUriByCamera, which reads back the path that takePicByCamera
 * stored in CacheHelper. getBitmapByURI chains getPathByUri, readPictureDegree and
 * rotaingImageView, while saveFile, getAvatarBitmap and deleteAvatar work on fixed file paths.
 */
package com.weldarix.vshop.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	public static final String TAG = FileUtil.class.getSimpleName();// console 线索
	
	/**
	 * Built once at class load from the external storage root, and ends with a slash so file names
	 * can be appended directly.
	 */
	private static final String BASE_URL =  Environment
            .getExternalStorageDirectory() + "/myImage/";// 指定存放在SD卡上的路径
	
	/**
	 * CacheHelper key where takePicByCamera leaves the target path for getUriByCamera to read
	 * back.
	 */
	private static final String IMG_KEY = "IMG_KEY";
	
	/**
	 * 拍照获取缩略图后存放到SD卡上的全路径文件名
	 */
	private static final String AVARTA_NAME = BASE_URL + "avarta.jpg";
	
	/**
	 *从相册中选择一张照片
	 */
	public static void takePicByAlbum(FragmentActivity activity){
		Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1101 marks a gallery pick, so the caller's onActivityResult must check for
		// it; the chosen image comes back as a URI in the result data.
		activity.startActivityForResult(intent,1101);
	}
	
	/**
	 * 通过拍照获取一张照片
	 */
	public static void takePicByCamera(FragmentActivity activity,String filename){
		File file=new File(filename);
		Uri u = Uri.fromFile(file);
		// The path is stored before launching because, with EXTRA_OUTPUT set, the camera writes to
		// that file and the result need not carry it; getUriByCamera recovers it from here.
		CacheHelper.putString(IMG_KEY, filename,true);
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		// Request code 1102 marks a camera capture, distinct from the gallery's 1101.
		activity.startActivityForResult(intent,1102);
	}
	
	/**
	 * 从相册中选择一张照片
	 */
	public static void takePicByAlbum(Fragment fragment){
		Intent intent=new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		fragment.startActivityForResult(intent,1101);
	}
	
	/**
	 * 从相机中获取照片
	 */
	public static void takePicByCamera(Fragment fragment,String filename){
		File file=new File(filename);
		Uri u = Uri.fromFile(file);
		CacheHelper.putString(IMG_KEY, filename,true);
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		// Same steps as the activity version, but the result is delivered to the fragment.
		fragment.startActivityForResult(intent,1102);
	}
	
	public static Uri getUriByCamera( Context context){
		// Falls back to the fixed avatar path when no camera path was stored, so a file URI is
		// returned even if no such file exists.
		String url = CacheHelper.getString(IMG_KEY, AVARTA_NAME,true);
		File file=new File(url);
		return  Uri.fromFile(file);
	}
	
	/**
	 * 将图片缩放后保存到SD卡上
	 * 
	 * @param bitmap
	 * @param fileFullName
	 * @return 完整文件名，SD卡不可用时为null
	 */
	@SuppressLint("SdCardPath")
	public static String saveFile(Bitmap bitmap, String fileFullName) {
		// Returns null without writing when external storage is not mounted.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}
		// Scales to exactly 320 by 320 whatever the source shape, so a 640x480 photo is stretched
		// rather than cropped.
		Bitmap bitmapCompress = Bitmap.createScaledBitmap(bitmap, 320, 320,
				true);
		// Only BASE_URL is created here; if fileFullName lies in another folder, that folder must
		// already exist.
		File dir = new File(BASE_URL);
		if (!dir.exists()) {                      //不存在 就创建
		    dir.mkdirs();
		}
		File file = new File(fileFullName);
		try {
			if (!file.createNewFile()) {
				LogWrapper.print("File already exists");
			}
		} catch (IOException e) {
		}
		try {
			// Quality 100 keeps JPEG loss minimal; an existing file at this path is overwritten.
			FileOutputStream out = new FileOutputStream(fileFullName);
			bitmapCompress.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// Returned even when writing failed, since the exceptions above are only printed.
		return fileFullName;
	}
	
	public static String getFileName(){
		// The name is BASE_URL plus the value from DateUtil plus .jpg, so two calls that get the
		// same value give the same file name.
		return BASE_URL+DateUtil.getCurrentTimeMillis()+".jpg";
	}
	
	public static String getAvatarName(){
		return AVARTA_NAME;
	}
	
	public static  Bitmap getAvatarBitmap(Context ctx){
		return BitmapFactory.decodeFile(AVARTA_NAME);
	}

	public static Bitmap getBitmapByURI(Uri u, Context context){
		String path = getPathByUri(context, u);
		// The orientation is read from the file on disk before decoding, because the decoded
		// bitmap carries no EXIF data.
		int degree = readPictureDegree(path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2;
		// Decodes against a 640 by 640 target; if this returns null, the method returns null and
		// no rotation is attempted.
		Bitmap cbitmap = BitmapDecodeUtil.decodeSampledBitmapFromPath(path, 640, 640);
		Bitmap res = null;
		if(cbitmap!=null){
			res = rotaingImageView(degree, cbitmap);
		}
		return res;
	}

	@TargetApi(11)
	public static String getPathByUri(Context context,Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String path;
		// loadInBackground runs the query synchronously on the calling thread, so this call blocks
		// like a direct query.
		CursorLoader loader  = new CursorLoader(context, uri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		if (cursor != null && !cursor.isClosed()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} else {
			// With no usable cursor, for example for a plain file URI, the URI's own path
			// component is used.
			path = uri.getPath();
		}
		return path;
	}
	
	/**
	 * 读取照片exif信息中的旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped. Normal, undefined, flipped and transposed
			// values leave degree at 0, as does a file that ExifInterface cannot read.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 *            角度
	 * @param bitmap
	 *            bitamp
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// For 90 or 270 degrees the new bitmap has its width and height swapped; filtering smooths
		// the resampled pixels.
		matrix.postRotate(angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	/**
	 * Removes only the fixed avatar file; files named by getFileName are left in place.
	 */
	public static void deleteAvatar(){
		File avatarfile=new File(AVARTA_NAME);
		if(avatarfile.exists()){
			avatarfile.delete();
		}
	}
	
}
