package com.zhongjh.albumcamerarecorder.settings;
import android.content.Intent;
import java.util.List;
// SKELETON (qr helper replaces)
public class MultiMediaSetting {
    public static List<String> obtainPathResult(Intent data) { return null; }
}
