/*
 * Single-constant enum; the type alone forms the signal and carries no data.
 */
package com.weldarix.vshop.event;

/**
 * 首页全局变更
 */
public enum ChangeHomeEvent {
    CHANGE_HOME_EVENT
}
