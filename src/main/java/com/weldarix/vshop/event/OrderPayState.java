/*
 * Three constants report one payment outcome each: success, failure or CANCLE.
 */
package com.weldarix.vshop.event;

/**
 * 订单支付状态 自定义事件
 */
public enum OrderPayState {
    ORDER_PAY_STATE_SUCCESS,ORDER_PAY_STATE_FAIL,ORDER_PAY_STATE_CANCLE
}
