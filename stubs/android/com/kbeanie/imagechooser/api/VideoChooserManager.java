// Stands in for kbeanie imagechooser's VideoChooserManager (not served): hands on to Android's own pick intent
// (ACTION_GET_CONTENT "video/*", request code = the chooser type, 295 for picking), then on a worker thread resolves
// the chosen Uri to a file path (file://, MediaStore DATA, or a copy into the cache dir), writes a thumbnail
// (a blank one when no frame can be read) and calls onVideoChosen from that thread.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoChooserManager {
    private final Activity mActivity;
    private final int mType;
    private VideoChooserListener mListener;
    private String mFilePath;

    public VideoChooserManager(Activity activity, int type) {
        this(activity, type, true);
    }

    public VideoChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        mActivity = activity;
        mType = type;
    }

    public void setVideoChooserListener(VideoChooserListener listener) {
        mListener = listener;
    }

    public void reinitialize(String filePath) {
        mFilePath = filePath;
    }

    public void choose() throws Exception {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        mActivity.startActivityForResult(intent, mType);
    }

    public void submit(int requestCode, final Intent data) {
        new Thread(() -> {
            try {
                Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(mFilePath));
                String path = resolve(uri);
                mListener.onVideoChosen(new ChosenVideo(path, thumbnail(path)));
            } catch (IOException | RuntimeException e) {
                mListener.onError(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    private String resolve(Uri uri) throws IOException {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = mActivity.getContentResolver();
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).isFile()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // no DATA column: copied below
        }
        File copy = new File(mActivity.getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }

    private String thumbnail(String videoPath) throws IOException {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        } catch (RuntimeException e) {
            // no frame: a blank picture below
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.RGB_565);
        }
        File thumb = new File(mActivity.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return thumb.getPath();
    }
}
