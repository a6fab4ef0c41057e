/*
 * One-constant enum; it signals a cart addition without carrying the item.
 */
package com.weldarix.vshop.model;

/**
 * 添加购物车自定义事件
 */
public enum  AddShoppingCartEvent {
    ADD_SHOPPING_CART_EVENT
}
