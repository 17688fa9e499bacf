package com.core.module.evenbus;

/**
 * <p/>
 * Package: com.core.module.evenbus
 * <p/>
 * Description: 刷新的EventBus
 */
public class EventRefresh {
}
