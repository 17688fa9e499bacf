/*
 * Pairs an image's file path with its id, both as strings, set together in the constructor and
 * replaceable later through setters.
 */
package com.core.module.Entity;

/**
 * 类描述：相册中的一张图片（来自MediaStore的路径与id）
 */
public class PhotoEntity {
    //图片路径
    private String photoPath;
    //图片id
    private String photoId;

    /**
     * There is no no-argument constructor, so both values must be supplied when an instance is
     * created.
     */
    public PhotoEntity(String photoPath, String photoId) {
        this.photoPath = photoPath;
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }
}
