/*
 * Storage paths under a base folder taken from SDCardUtils.getLocalPath(), plus the file provider
 * authority; all are computed once, when the interface is first initialized.
 */
package com.beltenix.consts;

import com.beltenix.MainApplication;
import com.beltenix.utils.SDCardUtils;

public interface FileConst {

    //基础目录
    String BASE_DIR = SDCardUtils.getLocalPath() + "/xmgj";
    //apk目录
    String APK_DIR = BASE_DIR + "/apk/";
    //照片目录
    String PHOTO_DIR = BASE_DIR + "/img/";
    //更新文件目录
    String UPDATE_PATH = BASE_DIR + "/update/";

    /**
     * Bare file name; UPDATE_PATH already ends in a slash.
     */
    String UPDATE_APK = "xmgj.apk";
    //数据库目录
    String DB_PATH = BASE_DIR + "/db/";

    //录音目录
    String RECORD = BASE_DIR + "/record/";
    //录音临时文件
    String RECORD_CACHE = "cache_record.mp4";

    String fileProvider = MainApplication.getApplication().getPackageName() + ".fileProvider";

}
