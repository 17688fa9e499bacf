package com.core.module.evenbus;

/**
 * <p/>
 * Package: com.core.module.evenbus
 * <p/>
 * Description: 登录界面刷新的Event
 */
public class EventLoginRefresh {
}
