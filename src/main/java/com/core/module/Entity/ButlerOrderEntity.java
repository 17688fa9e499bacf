/*
 * Plain data holder for one butler order row, pairing each private field with a getter and setter
 * that copy the value straight through without validation or conversion.
 */
package com.core.module.Entity;

/**
 * 类描述：管家订单列表的entity（queryManagerOrder的resultList）
 * <br>paystatus "1"为已支付；status "0"可取消、"3"已完成；appraiseId为0表示未评价
 */
public class ButlerOrderEntity {
    private String id;
    private String orderNumber;
    private String price;
    private String orderDate;
    /**
     * Kept as text, so comparing against a code such as "1" needs String equals, not a numeric
     * test.
     */
    private String paystatus;
    private String status;
    /**
     * An int rather than a String, so if no value is ever set it keeps Java's default of 0, the
     * value the class note reads as not yet rated.
     */
    private int appraiseId;

    public ButlerOrderEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getAppraiseId() {
        return appraiseId;
    }

    public void setAppraiseId(int appraiseId) {
        this.appraiseId = appraiseId;
    }
}
