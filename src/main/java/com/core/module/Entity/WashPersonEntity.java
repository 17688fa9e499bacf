/*
 * Describes the staff member assigned after an order succeeds: name, phone, avatar address and
 * visit time, all as strings. It implements Parcelable so it can be handed between Android
 * components and rebuilt on the other side.
 */
package com.core.module.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：下单成功后分配的上门人员（generateClothesOrder / generateManagerBespeakOrder 的result）
 * <br>time为上门时间,空或"-1"表示没有时间
 */
public class WashPersonEntity implements Parcelable {
    private String realName;
    private String phoneNumber;
    private String headImageUrl;
    /**
     * An empty value and the text "-1" both mean no visit time is set, so a check for only one of
     * them misses the other.
     */
    private String time;

    public WashPersonEntity() {
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    public WashPersonEntity(Parcel in) {
        realName = in.readString();
        phoneNumber = in.readString();
        headImageUrl = in.readString();
        time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four fields are strings, so a change in order here would not fail at read time; it
        // would silently put values into the wrong fields.
        dest.writeString(realName);
        dest.writeString(phoneNumber);
        dest.writeString(headImageUrl);
        dest.writeString(time);
    }

    /**
     * Looked up by name by the Parcelable mechanism; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<WashPersonEntity> CREATOR = new Creator<WashPersonEntity>() {
        @Override
        public WashPersonEntity createFromParcel(Parcel in) {
            return new WashPersonEntity(in);
        }

        @Override
        public WashPersonEntity[] newArray(int size) {
            return new WashPersonEntity[size];
        }
    };

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
