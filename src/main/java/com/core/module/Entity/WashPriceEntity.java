/*
 * Holds one price category with its name, its normal and selected icon addresses, and the
 * category's item list kept as an unparsed fastjson JSONArray.
 */
package com.core.module.Entity;

import com.alibaba.fastjson.JSONArray;

/**
 * 类描述：洗衣价格分类（queryClothesPrice的resultList）
 * <br>url/urlChecked为分类图标（普通/选中,相对地址）,data为该分类的衣物价格列表
 */
public class WashPriceEntity {
    private String name;
    private String url;
    private String urlChecked;
    /**
     * Left as a raw JSONArray, so each item's fields are read by key when used rather than mapped
     * to a typed class.
     */
    private JSONArray data;

    public WashPriceEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlChecked() {
        return urlChecked;
    }

    public void setUrlChecked(String urlChecked) {
        this.urlChecked = urlChecked;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
