// Stands in for kbeanie imagechooser's ChosenVideo (not served): the chosen file and its thumbnail.
package com.kbeanie.imagechooser.api;

public class ChosenVideo {
    private final String mVideoFilePath;
    private final String mThumbnailPath;

    public ChosenVideo(String videoFilePath, String thumbnailPath) {
        mVideoFilePath = videoFilePath;
        mThumbnailPath = thumbnailPath;
    }

    public String getVideoFilePath() {
        return mVideoFilePath;
    }

    public String getThumbnailPath() {
        return mThumbnailPath;
    }
}
