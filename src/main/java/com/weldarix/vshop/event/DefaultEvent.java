/*
 * One-constant enum used as a bare signal value with no fields.
 */
package com.weldarix.vshop.event;

/**
 * 公共自定义事件
 */
public enum DefaultEvent {
    DEFAULT_EVENT
}
