/*
 * Two constants carry a yes-or-no state: IN_WHISH_EVENT or NOT_IN_WHISH_EVENT.
 */
package com.weldarix.vshop.event;

/**
 * 心愿单自定义事件
 */
public enum InWhishEvent {
    IN_WHISH_EVENT,NOT_IN_WHISH_EVENT
}
