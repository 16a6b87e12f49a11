package com.dratetix.passenger.model;

/**
 * 版本信息 (getVersion). isNew 0 means a newer version exists; needPromotion 1 makes the update
 * forced. isNew defaults to 1, so an answer without it prompts nothing.
 */
public class VersionEntity {
    private int isNew = 1;
    private int needPromotion;
    private String versionName;
    private String note;
    private String url;

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getNeedPromotion() {
        return needPromotion;
    }

    public void setNeedPromotion(int needPromotion) {
        this.needPromotion = needPromotion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
