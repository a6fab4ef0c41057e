/*
 * Acts as a Picasso Target for one product image. Placeholder and error drawables go straight to
 * the wrapped ImageView, and a loaded bitmap is resized to screen width before it is shown. The
 * callbacks use the ImageView passed to the first constructor.
 */
package com.weldarix.vshop.ui.widget.picsliding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldarix.vshop.util.MisiHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/** 
 * Class Desc: 详情大图加载View
 */
public class ProductLayout extends LinearLayout implements Target{
	public static final String TAG = "ProductImageView";
	private ImageView mIv;
	public ProductLayout(Context context, ImageView iv) {
		super(context);
		this.mIv = iv;
	}

	public ProductLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		mIv.setImageDrawable(errorDrawable);
	}

	@Override
	public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
		//处理大图
		int width = MisiHelper.getWidth();
		if (b != null) {
			int bw = b.getWidth();
			int bh = b.getHeight();
			float sx = (float) (width) / bw;

			// The height keeps the bitmap's aspect ratio at screen width; width 720 and a 360x480
			// bitmap give 960, which is not below 720, so no top margin is added.
			int yy = (int) (bh * sx);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, yy);
			if (yy < width) {
				params.setMargins(0, (width - yy) / 2, 0, 0);
			}
			mIv.setLayoutParams(params);
			mIv.setImageBitmap(b);
		}
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		mIv.setImageDrawable(placeHolderDrawable);
	}

}
