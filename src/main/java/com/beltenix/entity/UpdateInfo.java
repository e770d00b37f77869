/*
 * Holds one version-update record as plain strings with a getter and setter per field; isForce()
 * turns the mustUpdate flag into a boolean, so callers need not compare the raw string.
 */
package com.beltenix.entity;

import com.beltenix.utils.StringUtils;

public class UpdateInfo {

    /**
     * Version number kept as text and never parsed here.
     */
    private String versionNum;
    /**
     * 部署版本说明
     */
    private String deployNote;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 文件id
     */
    private String appFileId;
    /**
     * 是否强制更新 0 不是 1是
     */
    private String mustUpdate;

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getDeployNote() {
        return deployNote;
    }

    public void setDeployNote(String deployNote) {
        this.deployNote = deployNote;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppFileId() {
        return appFileId;
    }

    public void setAppFileId(String appFileId) {
        this.appFileId = appFileId;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    /**
     * True only for the string "1"; "0" or any other text gives false.
     */
    public boolean isForce() {
        return StringUtils.equals("1", mustUpdate);
    }
}
