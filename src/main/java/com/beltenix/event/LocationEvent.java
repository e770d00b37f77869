package com.beltenix.event;

/**
 * 位置信息事件
 */
public class LocationEvent {
}
