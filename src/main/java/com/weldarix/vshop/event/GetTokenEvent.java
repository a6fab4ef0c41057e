/*
 * One-constant enum marking a completed token fetch; it carries no token itself.
 */
package com.weldarix.vshop.event;

/**
 * 获得token成功自定义事件
 */
public enum GetTokenEvent {
    GET_TOKEN_EVENT
}
