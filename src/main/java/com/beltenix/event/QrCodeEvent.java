package com.beltenix.event;

/**
 * 扫描二维码事件
 */
public class QrCodeEvent {
}
