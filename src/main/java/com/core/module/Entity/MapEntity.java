/*
 * Plain data holder for one terminal site's name, address and photo path, all stored as text with
 * no checks; image is kept exactly as received rather than resolved to a full address.
 */
package com.core.module.Entity;

/**
 * 类描述：自助终端网点（queryTerminalMap的resultList）
 * <br>image为网点照片（相对地址）
 */
public class MapEntity {
    private String name;
    private String address;
    private String image;

    public MapEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
