/*
 * Plain data holder for one home banner: an image address and a link address, each read and
 * written through a matching getter and setter with no checks.
 */
package com.core.module.Entity;

/**
 * 类描述：首页广告条（checkUpdate的banners,Gson按字段解析）
 * <br>imageUrl为图片地址,linkUrl为点击打开的网页（相对服务地址）
 */
public class BannersEntity {
    private String imageUrl;
    private String linkUrl;

    public BannersEntity() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
