package com.baozi.Zxing.utils;
// SKELETON (qr helper replaces)
public class ZXingUtils {
    public static String syncDecodeQRCode(String path) { return null; }
    public static String recode(String text) { return text; }
}
