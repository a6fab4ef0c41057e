// Stands in for yixia's MediaObject (not served): one recording, its parts (each with its file and its wall-clock
// start and end) and the paths of the joined mp4 and its thumbnail.
package com.yixia.camera.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaObject implements Serializable {
    private final String mKey;
    private final String mOutputDirectory;
    private final ArrayList<MediaPart> mParts = new ArrayList<MediaPart>();

    public MediaObject(String key, String outputDirectory) {
        mKey = key;
        mOutputDirectory = outputDirectory;
    }

    public MediaPart buildMediaPart() {
        MediaPart part = new MediaPart();
        part.mediaPath = mOutputDirectory + File.separator + mKey + "_" + mParts.size() + ".mp4";
        part.startTime = System.currentTimeMillis();
        part.recording = true;
        mParts.add(part);
        return part;
    }

    public List<MediaPart> getMediaParts() {
        return mParts;
    }

    public MediaPart getCurrentPart() {
        return mParts.isEmpty() ? null : mParts.get(mParts.size() - 1);
    }

    public int getDuration() {
        long duration = 0;
        for (MediaPart part : mParts) {
            duration += (part.recording ? System.currentTimeMillis() : part.endTime) - part.startTime;
        }
        return (int) duration;
    }

    public void delete() {
        for (MediaPart part : mParts) {
            new File(part.mediaPath).delete();
        }
        mParts.clear();
        new File(getOutputTempVideoPath()).delete();
        new File(getOutputVideoThumbPath()).delete();
    }

    public String getOutputTempVideoPath() {
        return mOutputDirectory + File.separator + mKey + ".mp4";
    }

    public String getOutputVideoThumbPath() {
        return mOutputDirectory + File.separator + mKey + ".jpg";
    }

    public static class MediaPart implements Serializable {
        public boolean remove;
        public boolean recording;
        public String mediaPath;
        public long startTime;
        public long endTime;
    }
}
