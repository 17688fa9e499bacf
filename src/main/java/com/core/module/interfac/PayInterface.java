/*
 * Contract exposing an order number and a hook that refreshes order status.
 */
package com.core.module.interfac;

/**
 * 支付相关接口
 */
public interface PayInterface
{
    public String getOrderNo();

    public void updateOrderStatus();
}
