/*
 * Holds only a title, which can be set but not read back.
 */
package com.weldarix.vshop.model;

/**
 * 商品行 (placeholder rows).
 */
public class product {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }
}
