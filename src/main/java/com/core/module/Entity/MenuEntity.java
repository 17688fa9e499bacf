/*
 * Read-only description of one side-menu item, with nested items forming a tree through
 * menuSubList; there is no constructor argument and no setter, so fields are filled only by a
 * reflection-based JSON parser.
 */
package com.core.module.Entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 类描述：侧滑菜单项（assets/json/json_menus.json的SlidMenuList,Gson按字段解析）
 * <br>menuId为菜单标识,menuName/menuIcon为显示的名字与图标名（drawable名字）,
 * activityClass为打开的Activity全名,isLogin表示需要登录,menuSubList为子菜单
 */
public class MenuEntity {
    private String menuId;
    private String menuName;
    private String menuIcon;
    private String activityClass;
    /**
     * Without this annotation the parser would look for a JSON key named login, and the flag would
     * stay false.
     */
    @SerializedName("isLogin")
    private boolean login;
    private List<MenuEntity> menuSubList;

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public String getActivityClass() {
        return activityClass;
    }

    public boolean isLogin() {
        return login;
    }

    public List<MenuEntity> getMenuSubList() {
        return menuSubList;
    }
}
