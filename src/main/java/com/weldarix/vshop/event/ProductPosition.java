/*
 * Mutable carrier of one int position, which stays 0 until setPosition is called.
 */
package com.weldarix.vshop.event;

/**
 * 产品位置
 */
public class ProductPosition {
    /**
     * Package-private, so code in the same package can read or write it without the accessors.
     */
    int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
