/*
 * Bundles a service-time string with a contact phone, name, address text and saved-address id, and
 * implements Parcelable so the whole set can be handed to another Android component and rebuilt
 * there field by field.
 */
package com.core.module.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：不在服务时间内（状态000010）的下单信息
 * <br>serviceTime来自服务端的result,其余由客户端填入后用于再次提交；
 * addressId为-1表示没有常用地址（手填地址）
 */
public class WashNotTimeEntity implements Parcelable {
    private String serviceTime;
    private String phone;
    private String username;
    private String addressName;
    /**
     * Starts at -1 rather than Java's default 0, so an instance that never gets an id set reads as
     * having no saved address.
     */
    private int addressId = -1;

    public WashNotTimeEntity() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public WashNotTimeEntity(Parcel in) {
        serviceTime = in.readString();
        phone = in.readString();
        username = in.readString();
        addressName = in.readString();
        addressId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceTime);
        dest.writeString(phone);
        dest.writeString(username);
        dest.writeString(addressName);
        // Here the int is written after the four strings, the reverse of WashAddressEntity, so
        // code copied between the two classes must keep each class's own order.
        dest.writeInt(addressId);
    }

    /**
     * The public static CREATOR field is what Android reads to rebuild the object;
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an empty
     * array.
     */
    public static final Creator<WashNotTimeEntity> CREATOR = new Creator<WashNotTimeEntity>() {
        @Override
        public WashNotTimeEntity createFromParcel(Parcel in) {
            return new WashNotTimeEntity(in);
        }

        @Override
        public WashNotTimeEntity[] newArray(int size) {
            return new WashNotTimeEntity[size];
        }
    };

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }
}
