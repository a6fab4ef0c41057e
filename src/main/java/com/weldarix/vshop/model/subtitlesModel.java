/*
 * Read-only subtitle line: start and end times as strings plus the text; the times must be parsed
 * before comparing.
 */
package com.weldarix.vshop.model;

/**
 * 视频字幕 (JSON videos.subtitles[]); times are milliseconds.
 */
public class subtitlesModel {
    private String start_time;
    private String end_time;
    private String content;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getContent() {
        return content;
    }
}
