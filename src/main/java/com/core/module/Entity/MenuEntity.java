package com.core.module.Entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 类描述：侧滑菜单项（assets/json/json_menus.json的SlidMenuList,Gson按字段解析）
 * <br>menuId为菜单标识,menuName/menuIcon为显示的名字与图标名（drawable名字）,
 * activityClass为打开的Activity全名,login表示需要登录（JSON键"login"或"isLogin"）,
 * menuSubList为子菜单
 */
public class MenuEntity {
    private String menuId;
    private String menuName;
    private String menuIcon;
    private String activityClass;
    @SerializedName(value = "login", alternate = { "isLogin" })
    private boolean login;
    private List<MenuEntity> menuSubList;

    public MenuEntity() {
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * 显示的名字（menuName）
     */
    public String getName() {
        return menuName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    /**
     * 图标的drawable名字（menuIcon）
     */
    public String getIcon() {
        return menuIcon;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(String activityClass) {
        this.activityClass = activityClass;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public List<MenuEntity> getMenuSubList() {
        return menuSubList;
    }

    public void setMenuSubList(List<MenuEntity> menuSubList) {
        this.menuSubList = menuSubList;
    }
}
