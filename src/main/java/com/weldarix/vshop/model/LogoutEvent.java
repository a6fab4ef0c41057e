package com.weldarix.vshop.model;

/**
 * 退出自定义事件
 */
public enum LogoutEvent {
    LOGOUT_EVENT
}
