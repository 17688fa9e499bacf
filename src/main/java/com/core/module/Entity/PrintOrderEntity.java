/*
 * Carries one order from an order list, with every value held as a string, and can be passed
 * between Android components as a Parcelable. The no-argument constructor fills every field with
 * an empty string. The Parcel constructor and writeToParcel move the eight fields in one fixed
 * order, and CREATOR connects the two for the platform.
 */
package com.core.module.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：订单列表的entity
 */
public class PrintOrderEntity implements Parcelable{
    private String orderNum;
    private String createDate;
    private String exStatus;
    private String exStatusDesc;
    private String fetchCode;
    private String price;
    private String printNum;
    private String orderId;

    /**
     * Every field starts as an empty string rather than null.
     */
    public PrintOrderEntity() {
        orderNum = "";
        createDate = "";
        exStatus = "";
        exStatusDesc = "";
        fetchCode = "";
        price = "";
        printNum = "";
        orderId = "";
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If one side changes its
     * order and the other does not, each value lands in the wrong field.
     */
    public PrintOrderEntity(Parcel in) {
        orderNum = in.readString();
        createDate = in.readString();
        exStatus = in.readString();
        exStatusDesc = in.readString();
        fetchCode = in.readString();
        price = in.readString();
        printNum = in.readString();
        orderId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the Parcel constructor, field by field.
        dest.writeString(orderNum);
        dest.writeString(createDate);
        dest.writeString(exStatus);
        dest.writeString(exStatusDesc);
        dest.writeString(fetchCode);
        dest.writeString(price);
        dest.writeString(printNum);
        dest.writeString(orderId);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to make typed arrays of them.
     */
    public static final Creator<PrintOrderEntity> CREATOR = new Creator<PrintOrderEntity>() {
        @Override
        public PrintOrderEntity createFromParcel(Parcel in) {
            return new PrintOrderEntity(in);
        }

        @Override
        public PrintOrderEntity[] newArray(int size) {
            // The array slots start as null; the platform fills them.
            return new PrintOrderEntity[size];
        }
    };

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExStatus() {
        return exStatus;
    }

    public void setExStatus(String exStatus) {
        this.exStatus = exStatus;
    }

    public String getExStatusDesc() {
        return exStatusDesc;
    }

    public void setExStatusDesc(String exStatusDesc) {
        this.exStatusDesc = exStatusDesc;
    }

    public String getFetchCode() {
        return fetchCode;
    }

    public void setFetchCode(String fetchCode) {
        this.fetchCode = fetchCode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrintNum() {
        return printNum;
    }

    public void setPrintNum(String printNum) {
        this.printNum = printNum;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
