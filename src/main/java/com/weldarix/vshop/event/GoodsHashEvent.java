/*
 * Mutable carrier for one string id; getHashid returns null until setHashid runs.
 */
package com.weldarix.vshop.event;

/**
 * 商品自定义事件
 */
public class GoodsHashEvent {
    private String hashid;

    public String getHashid() {
        return hashid;
    }

    public void setHashid(String hashid) {
        this.hashid = hashid;
    }
}
