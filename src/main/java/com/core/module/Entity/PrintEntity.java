/*
 * Describes one photo picked for printing: three paths to its image, a size value, a copy count
 * and the price of one copy. A new entry starts with all three paths equal and one copy. The
 * setters then let the paths, the count and the price change separately. PrintEntityManager reads
 * the count and the price when it totals an order.
 */
package com.core.module.Entity;

import java.math.BigDecimal;

/**
 * 类描述：订单的entity
 */
public class PrintEntity {
    private String originalPath;
    private String editPath;
    private String orderPath;
    private int printSize;
    /**
     * Number of copies; PrintEntityManager.getTotal multiplies it by unitPrice and adds it to the
     * copy total.
     */
    private int printCount;
    /**
     * Kept as BigDecimal, so the add and multiply steps in getTotal stay exact in decimal.
     */
    private BigDecimal unitPrice;

    public PrintEntity(String path, int printSize,BigDecimal unitPrice) {
        // The chained assignment gives all three paths the same starting value.
        orderPath = originalPath = editPath = path;
        this.printCount = 1;
        this.printSize = printSize;
        this.unitPrice = unitPrice;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getEditPath() {
        return editPath;
    }

    public void setEditPath(String editPath) {
        this.editPath = editPath;
    }

    public String getOrderPath() {
        return orderPath;
    }

    public void setOrderPath(String orderPath) {
        this.orderPath = orderPath;
    }

    public int getPrintSize() {
        return printSize;
    }

    public void setPrintSize(int printSize) {
        this.printSize = printSize;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }
}
