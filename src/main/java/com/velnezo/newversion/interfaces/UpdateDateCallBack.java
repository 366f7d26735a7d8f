/*
 * Single callback that asks implementers to refresh their order list.
 */
package com.velnezo.newversion.interfaces;

/**
 * 刷新订单数据的接口回调
 *
 */
public interface UpdateDateCallBack {
    void updateOrderList();
}
