/*
 * Holds one named album and the ordered list of its photos. The list starts empty, so photos can
 * be added at once. The size and first-photo lookups also handle a list that was later set to
 * null, giving 0 and null.
 */
package com.core.module.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：相册
 */
public class PhotoCatalogEntity {
    //相册名字
    private String photoCatalogName;
    //相册图片列表
    private List<PhotoEntity> photoEntityList;

    public PhotoCatalogEntity(String photoCatalog) {
        photoCatalogName = photoCatalog;
        photoEntityList = new ArrayList<>();
    }

    public String getPhotoCatalogName() {
        return photoCatalogName;
    }

    public void setPhotoCatalogName(String photoCatalog) {
        photoCatalogName = photoCatalog;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show up in this album.
     */
    public List<PhotoEntity> getPhotoEntityList() {
        return photoEntityList;
    }

    public void setPhotoEntityList(List<PhotoEntity> photoEntityList) {
        this.photoEntityList = photoEntityList;
    }

    public int getCatalogPhotoSize(){
        return photoEntityList != null ? photoEntityList.size() : 0;
    }

    public PhotoEntity getFirstPhotoEntity(){
        // Gives null both for a null list and for an empty one, such as a newly made album.
        return photoEntityList != null && !photoEntityList.isEmpty() ? photoEntityList.get(0) : null;
    }

    public void addPhotoEntity(PhotoEntity photoEntity){
        // If setPhotoEntityList put null here, the photo is dropped without any error.
        if(photoEntityList != null){
            photoEntityList.add(photoEntity);
        }
    }
}
