package com.priravan.market.updatesdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新信息
 */
public class AppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hasUpdate;
    private long size;
    private String versionName;
    private int versionCode;
    private String updateContent;
    /** 每项为 {String, Integer} */
    private List<Object[]> deltaInfos = new ArrayList<Object[]>();

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public List<Object[]> getDeltaInfos() {
        return deltaInfos;
    }

    @Override
    public String toString() {
        return "AppInfo[hasUpdate=" + hasUpdate + ", size=" + size + ", versionName=" + versionName
                + ", versionCode=" + versionCode + ", updateContent=" + updateContent
                + ", deltaInfos=" + deltaInfos.size() + "]";
    }
}
