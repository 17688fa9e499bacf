/*
 * Carries one saved address (id, contact name, phone, address text and delivery address) and
 * implements Parcelable so it can be passed between Android components inside an Intent or Bundle.
 * writeToParcel and the Parcel constructor must keep the same field order and types, and CREATOR
 * is the static hook Android uses to rebuild instances from a Parcel.
 */
package com.core.module.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：常用地址的entity（queryClothesAddress的resultList）
 * <br>deliveryAddress为空表示工作人员还未完善地址,不能下单
 */
public class WashAddressEntity implements Parcelable {
    private int addressId;
    private String username;
    private String phoneNumber;
    private String address;
    private String deliveryAddress;

    public WashAddressEntity() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public WashAddressEntity(Parcel in) {
        addressId = in.readInt();
        username = in.readString();
        phoneNumber = in.readString();
        address = in.readString();
        deliveryAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first; reordering any write here without the same change in the Parcel
        // constructor shifts every later field and corrupts the rebuilt object.
        dest.writeInt(addressId);
        dest.writeString(username);
        dest.writeString(phoneNumber);
        dest.writeString(address);
        dest.writeString(deliveryAddress);
    }

    /**
     * Must stay public, static and named CREATOR, since the Parcelable mechanism looks it up by
     * that name; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<WashAddressEntity> CREATOR = new Creator<WashAddressEntity>() {
        @Override
        public WashAddressEntity createFromParcel(Parcel in) {
            return new WashAddressEntity(in);
        }

        @Override
        public WashAddressEntity[] newArray(int size) {
            return new WashAddressEntity[size];
        }
    };

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }
}
