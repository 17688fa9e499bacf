/*
 * Holds the version details from an update check: a numeric version code for comparison, plus the
 * update mode, description, download address and package size as text.
 */
package com.core.module.Entity;

/**
 * 类描述：版本信息（checkUpdate的versionInfo,Gson按字段解析）
 * <br>updateType "1"为强制更新；appSize为安装包字节数,可为空
 */
public class VersionEntity {
    /**
     * The only numeric field; if the parsed data lacks it, it stays 0.
     */
    private int versionCode;
    private String updateType;
    private String updateDescription;
    private String updateUrl;
    /**
     * Kept as a string that may be empty, so any size display or arithmetic must parse it and
     * handle the empty case first.
     */
    private String appSize;

    public VersionEntity() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }
}
