package com.weldarix.vshop.model;

/**
 * 退货详情行 (placeholder rows).
 */
public class RejectBetailModel {
}
