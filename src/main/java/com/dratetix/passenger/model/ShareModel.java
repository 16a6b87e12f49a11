/*
 * Holder for the share texts of a trip: the title, description, restUrl and picUrl strings.
 */
package com.dratetix.passenger.model;

/**
 * 行程分享 (getShareTripUrl); a relative picUrl is prefixed by the caller.
 */
public class ShareModel {
    private String title;
    private String description;
    private String restUrl;
    /**
     * picUrl may be relative; this class stores it as given and adds no prefix.
     */
    private String picUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
