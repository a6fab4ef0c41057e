/*
 * Converts playback time to a 0..100 progress value and back; for example, 30000 of 120000 gives
 * 25, and 25 of 120000 gives 30000.
 */
package com.weldarix.vshop.ui.video.edit;

/**
 * 播放进度与时间的换算 (progress 0..100).
 */
public class Utilities {

    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        return (int) (currentDuration * 100 / totalDuration);
    }

    public int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps progress * totalDuration from overflowing int before the division.
        return (int) ((long) progress * totalDuration / 100);
    }
}
