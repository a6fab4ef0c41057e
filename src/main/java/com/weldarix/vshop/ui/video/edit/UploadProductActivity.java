/*
 * Lets the user pick up to three product photos, from the camera or the album, and shows them in
 * three image slots. Tapping any slot opens the photo dialog. The chosen dialog option starts a
 * camera or album request, and onActivityResult adds the returned Uri to photo. changephoto then
 * copies each photo, in order, into the matching slot in image.
 */
package com.weldarix.vshop.ui.video.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.weldarix.vshop.BaseActivity;
import com.weldarix.vshop.R;
import com.weldarix.vshop.event.DefaultEvent;
import com.weldarix.vshop.util.DialogUtil;
import com.weldarix.vshop.util.FileUtil;
import com.weldarix.vshop.util.MisiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传商品 页面
 * 
 */

public class UploadProductActivity extends BaseActivity implements
		View.OnClickListener, DialogUtil.OnPhotoDialogClickListener {

	private ImageView image1, image2, image3;
	/**
	 * Chosen photo Uris in the order they were picked; capped at three by onActivityResult so that
	 * every index has a matching slot in image.
	 */
	private List<Uri> photo = new ArrayList<Uri>();
	/**
	 * Slots in display order; changephoto pairs photo index i with this index i.
	 */
	private List<ImageView> image = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_videoedit_upload_product, true);
		initviews();
		initListener();
		initdata();
	}

	private void initdata() {

	}

	private void initListener() {
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
	}

	private void initviews() {
		setTitleText("上传商品", getResources().getColor(R.color.white));
		setTitleLeftMenu(R.drawable.back, this);
		setTitleRight("提交", this);
		image2 = (ImageView) findViewById(R.id.image2);
		image1 = (ImageView) findViewById(R.id.image1);
		image3 = (ImageView) findViewById(R.id.image3);
		// The add order, not the findViewById order above, sets slot order: the first photo goes
		// to image1, the second to image2, the third to image3.
		image.add(image1);
		image.add(image2);
		image.add(image3);
	}

	public void onEvent(DefaultEvent defaultEvent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_cancel:       //触发title左键
			finish();
			break;
		case R.id.image1:
		case R.id.image2:
		case R.id.image3:
			// This activity is both the dialog's context and its listener, so the choice comes
			// back through onAlbumClick or onCameraClick.
			DialogUtil.showPhotoDialog(this, this);
			break;
		default:
			break;
		}
	}
	@SuppressLint({ "SimpleDateFormat", "SdCardPath" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera result carries no Uri in data, so the Uri is rebuilt through FileUtil,
			// and data is not null-checked here.
			case 1102: // 拍照返回
				if (photo.size() < 3) {
					photo.add(FileUtil.getUriByCamera(this));
				} else {
					MisiHelper.toast("只能选取3张图片");
				}
				// Also runs when the cap is hit; it redraws the existing photos and changes
				// nothing.
				changephoto();
				break;
			case 1101: // 相册返回
				// The album result depends on data.getData(), so a null intent adds nothing and
				// skips the redraw.
				if (data != null) {
					if (photo.size() < 3) {
						photo.add(data.getData());
					} else {
						MisiHelper.toast("只能选取3张图片");
					}
					changephoto();
				}
				break;

			default:
				break;
			}
		}
	}

	public void changephoto() {
		// Keeps image.get(i) in range for the three slots; for example, with two photos only
		// image1 and image2 are set and image3 keeps what it shows.
		if (photo.size() <= 3) {
			for (int i = 0; i < photo.size(); i++) {
				image.get(i).setImageURI(photo.get(i));
			}
		}
	}

	@Override
	public void onAlbumClick() {
		FileUtil.takePicByAlbum(this);
	}

	@Override
	public void onCameraClick() {
		FileUtil.takePicByCamera(this, FileUtil.getAvatarName());
	}
}
