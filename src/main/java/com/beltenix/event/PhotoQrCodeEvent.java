package com.beltenix.event;

/**
 * 从照片中找到二维码
 */

public class PhotoQrCodeEvent {
}
