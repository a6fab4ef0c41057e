/*
 * Holds one upload progress value; the setter stores any int as given and no range is enforced
 * here.
 */
package com.weldarix.vshop.event;

/**
 * 上传进度自定义事件 (0..100).
 */
public class UploadProgressEvent {
    private int percent;

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
