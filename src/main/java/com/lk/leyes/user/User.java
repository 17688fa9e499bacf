/*
 * Plain serializable holder for one user's head image URL, mobiePhone, username and validId,
 * filled and read only through its getters and setters. UserManager builds it from JSON by these
 * bean properties, and a non-empty validId there counts as logged in.
 */
package com.lk.leyes.user;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {

    /**
     * Fixed so that serialized copies stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 7917534768503865242L;
    
    private String headImageUrl;
    private String mobiePhone;
    private String username;
    private String validId;
    public String getHeadImageUrl() {
        return headImageUrl;
    }
    
    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }
    
    public String getMobiePhone() {
        return mobiePhone;
    }
    
    public void setMobiePhone(String mobiePhone) {
        this.mobiePhone = mobiePhone;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getValidId() {
        return validId;
    }
    
    public void setValidId(String validId) {
        this.validId = validId;
    }

    
    /**
     * Prints all four fields, null ones as "null".
     */
    @Override
    public String toString() {
        return "User [headImageUrl=" + headImageUrl + ", mobiePhone=" + mobiePhone + ", username=" + username
                + ", validId=" + validId + "]";
    }

}
