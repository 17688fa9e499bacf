package com.core.module.evenbus;

/**
 * <p/>
 * Package: com.core.module.evenbus
 * <p/>
 * Description: 地址刷新Event
 */
public class EventAddrRefresh {
}
