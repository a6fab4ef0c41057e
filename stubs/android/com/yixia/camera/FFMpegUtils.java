// Stands in for yixia's FFMpegUtils (not served): no ffmpeg here; a thumbnail is a frame taken by Android's
// MediaMetadataRetriever, scaled to the size asked for, or a blank picture of that size when no frame can be read.
package com.yixia.camera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class FFMpegUtils {

    public static boolean captureThumbnails(String videoPath, String outputPath, String wh) {
        String[] size = wh.split("x");
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            frame = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // no frame: a blank picture below
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
        Bitmap thumb = frame != null ? Bitmap.createScaledBitmap(frame, w, h, true) : Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            return thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }
}
