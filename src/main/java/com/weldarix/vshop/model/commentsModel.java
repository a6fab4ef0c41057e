/*
 * Read-only comment entry holding the avatar URL, nickname, text and creation time; the time stays
 * a string and is not parsed here.
 */
package com.weldarix.vshop.model;

/**
 * 评论 (JSON comments.lists[]).
 */
public class commentsModel {
    private String avatar_url;
    private String nickname;
    private String content;
    private String create_time;

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }
}
