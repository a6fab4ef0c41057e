package com.weldarix.vshop.event;

/**
 * 商品详情地址自定义事件
 */
public class WeburlEvent {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
