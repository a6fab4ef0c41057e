package com.weldarix.vshop.model;

/**
 * 消息行 (placeholder rows).
 */
public class msgModel {
}
