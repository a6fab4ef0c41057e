// Stands in for yixia's recorder (not served). The camera is a device, not rebuilt: this opens Android's Camera
// preview on the holder where it can, records each part with Android's MediaRecorder where it can (failures are
// ignored, the part still keeps its wall-clock times), and joins the part files with MediaExtractor/MediaMuxer on a
// worker thread, calling the encode callbacks on the main thread. It cannot do here: filters, and under Robolectric
// any real capture or joining (the output is then an empty mp4 file and a blank thumbnail).
package com.yixia.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.yixia.camera.model.MediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaRecorderBase {

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener mOnErrorListener;
    private OnEncodeListener mOnEncodeListener;
    private MediaObject mMediaObject;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    private int mCameraId;
    private int mOrientation;
    private MediaRecorder mRecorder;
    private MediaObject.MediaPart mRecordingPart;

    public static boolean isSupportFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnEncodeListener(OnEncodeListener l) {
        mOnEncodeListener = l;
    }

    public MediaObject setOutputDirectory(String key, String path) {
        new File(path).mkdirs();
        mMediaObject = new MediaObject(key, path);
        return mMediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    public void prepare() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mOrientation = info.orientation;
            mCamera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation) % 360 : info.orientation);
        } catch (RuntimeException e) {
            // no camera here: parts are still timed
        }
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // the surface is not ready yet: surfaceCreated tries again
        }
    }

    public MediaObject.MediaPart startRecord() {
        if (mMediaObject == null || mRecordingPart != null) {
            return null;
        }
        mRecordingPart = mMediaObject.buildMediaPart();
        if (mCamera != null) {
            MediaRecorder recorder = new MediaRecorder();
            try {
                mCamera.unlock();
                recorder.setCamera(mCamera);
                recorder.setOnErrorListener((mr, what, extra) -> {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onVideoError(what, extra);
                    }
                });
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                recorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
                recorder.setOrientationHint(mOrientation);
                recorder.setOutputFile(mRecordingPart.mediaPath);
                recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
                recorder.prepare();
                recorder.start();
                mRecorder = recorder;
            } catch (IOException | RuntimeException e) {
                recorder.release();
                relock();
            }
        }
        return mRecordingPart;
    }

    public void stopRecord() {
        if (mRecordingPart == null) {
            return;
        }
        mRecordingPart.endTime = System.currentTimeMillis();
        mRecordingPart.recording = false;
        mRecordingPart = null;
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // too short to hold a frame
            }
            mRecorder.release();
            mRecorder = null;
            relock();
        }
    }

    private void relock() {
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            // already ours
        }
    }

    public void switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        release();
        mCameraId = (mCameraId + 1) % count;
        prepare();
    }

    public void release() {
        stopRecord();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startEncoding() {
        final MediaObject media = mMediaObject;
        mMainHandler.post(() -> mOnEncodeListener.onEncodeStart());
        new Thread(() -> {
            boolean ok;
            try {
                join(media);
                FFMpegUtils.captureThumbnails(media.getOutputTempVideoPath(), media.getOutputVideoThumbPath(), "480x480");
                ok = true;
            } catch (IOException | RuntimeException e) {
                ok = false;
            }
            final boolean done = ok;
            mMainHandler.post(() -> {
                if (done) {
                    // Progress is reported only once, as 100, right before completion, unlike
                    // yixia's recorder, which reports intermediate percentages while it encodes.
                    mOnEncodeListener.onEncodeProgress(100);
                    mOnEncodeListener.onEncodeComplete();
                } else {
                    mOnEncodeListener.onEncodeError();
                }
            });
        }).start();
    }

    private static void join(MediaObject media) throws IOException {
        String output = media.getOutputTempVideoPath();
        MediaMuxer muxer = null;
        int[] tracks = null;
        long offset = 0;
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (MediaObject.MediaPart part : media.getMediaParts()) {
            if (new File(part.mediaPath).length() == 0) {
                continue;
            }
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(part.mediaPath);
            if (muxer == null) {
                muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                tracks = new int[extractor.getTrackCount()];
                for (int i = 0; i < tracks.length; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                    }
                    tracks[i] = muxer.addTrack(format);
                }
                muxer.start();
            }
            for (int i = 0; i < Math.min(tracks.length, extractor.getTrackCount()); i++) {
                extractor.selectTrack(i);
            }
            long last = offset;
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.offset = 0;
                info.presentationTimeUs = offset + extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                last = Math.max(last, info.presentationTimeUs);
                extractor.advance();
            }
            offset = last + 33000;
            extractor.release();
        }
        if (muxer != null) {
            muxer.stop();
            muxer.release();
        } else {
            new FileOutputStream(output).close();
        }
    }
}
