package com.beltenix.consts;

/**
 * rn事件常量
 */
public interface RNEvent {

    /**
     * RN事件，app初始化完成
     */
    String APP_INIT_COMPLETE = "APP_INIT_COMPLETE";

    /**
     * 切换域名
     */
    String CHANGE_HOST = "CHANGE_HOST";

    /**
     * RN事件，调用选点页面返回
     */
    String LOCATION_RESULT = "LOCATION_RESULT";

    /**
     * 监控地图，marker被点击
     */
    String MAP_MONITOR_MARKER_CLCIK = "MAP_MONITOR_MARKER_CLCIK";

    /**
     * map层级
     */
    String MAP_ZOOM_LEVEL = "MAP_ZOOM_LEVEL";

    /**
     * 监控地图，地图区域被点击
     */
    String MAP_TAP_POSITION = "MAP_TAP_POSITION";

    /**
     * RN事件，支付完成
     */
    String PAY_RESULT = "PAY_RESULT";

    /**
     * 通知RN切换pager页面事件
     */
    String PAGE_CONTROL = "PAGE_CONTROL";

    /**
     * pager退出
     */
    int PAGE_CONTROL_EXIT = 1;

    /**
     * 通知rN切换pager页面事件，显示扫描二维码的loading
     */
    String PAGE_CONTROL_QRCODE = "PAGE_CONTROL_QRCODE";

    /**
     * 返回加油页
     */
    String OIL_BACK = "OIL_BACK";

    /**
     * 扫描二维码
     */
    String QR_CODE_RESULT = "QR_CODE_RESULT";

    /**
     * 视频播放
     */
    String VIDEO_PLAY_STATE = "VIDEO_PLAY_STATE";

    /**
     * 播放中
     */
    int PLAYING = 1;

    /**
     * 暂停中
     */
    int PAUSE = 2;

    /**
     * 播放完成
     */
    int STOP = 3;

    /**
     * 录音文件
     */
    String RECORD_FILE_RESULT = "RECORD_FILE_RESULT";
}
