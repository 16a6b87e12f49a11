package com.dratetix.passenger.activity.common.bean;

/**
 * One row of the permissions screen: an icon (mipmap id), a title and what it is used for.
 */
public class QuanXianBean {

    private String title;
    private String content;
    private int logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
