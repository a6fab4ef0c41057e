/*
 * Thin wrappers over Picasso for loading network or local images into views, plus a low-memory
 * decoder for bitmap resources. An empty URL is replaced with a fixed non-empty text, so Picasso
 * is never handed an empty string.
 */
package com.weldarix.vshop.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.weldarix.vshop.ui.widget.picsliding.ProductLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoadUtil{
	public static final String TAG=ImageLoadUtil.class.getSimpleName();
	
	public static void loadImage(ImageView img,String url, int placeholder, int errorId,Context context){
		String path = TextUtils.isEmpty(url) ? "url is Empty":url;
		// Placeholder and error images are set only when both ids are non-zero; if either is 0,
		// neither is used.
		if(errorId==0||placeholder==0){
			Picasso.with(context).load(path).into(img);
		}else{
			Picasso.with(context).load(path).error(errorId).placeholder(placeholder).into(img);
		}
	}
	
	public static void loadImageFile(ImageView img,String url, int placeholder, int errorId,Context context){
		String path = TextUtils.isEmpty(url) ? "url is Empty":url;
		if(errorId==0||placeholder==0){
			// Wraps the path in a File so Picasso reads local storage instead of treating the text
			// as a URL.
			Picasso.with(context).load(new File(path)).into(img);
		}else{
			Picasso.with(context).load(new File(path)).error(errorId).placeholder(placeholder).into(img);
		}
	}
	
	public static void loadProductImage(ProductLayout img, String url, int placeholder, int errorId,Context context){
		String path = TextUtils.isEmpty(url) ? "url is Empty":url;
		// Unlike the two methods above, both ids are passed on without the zero check.
		Picasso.with(context).load(path).placeholder(placeholder).error(errorId).into(img);
	}

	public static  Bitmap readBitMap(Resources resources,int id)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// RGB_565 uses two bytes per pixel instead of four, which halves memory but drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		opt.inPurgeable = true;    
		opt.inInputShareable = true;    
		//获取资源图片  
		InputStream is = resources.openRawResource(id);  
		Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);  
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;   
	}
	
}
