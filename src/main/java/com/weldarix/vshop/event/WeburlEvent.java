package com.weldarix.vshop.event;

/**
 * 商品详情地址自定义事件
 */
public class WeburlEvent {
    private String url;
    /** The goods whose detail page asked for the url. */
    private String hashid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHashid() {
        return hashid;
    }

    public void setHashid(String hashid) {
        this.hashid = hashid;
    }
}
