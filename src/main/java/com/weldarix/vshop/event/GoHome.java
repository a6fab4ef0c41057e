/*
 * One-constant enum with no fields, so it signals without carrying any data.
 */
package com.weldarix.vshop.event;

/**
 * 跳转到首页自定义事件
 */
public enum GoHome {
    GO_HOME
}
