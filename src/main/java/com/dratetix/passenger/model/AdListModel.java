/*
 * Data holder for an ad list, one bean per ad with id, title, type, picture address and link.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表 (getAdList).
 */
public class AdListModel {
    /**
     * Starts empty, so getAdList is non-null until setAdList is given null.
     */
    private List<AdListBean> adList = new ArrayList<>();

    public List<AdListBean> getAdList() {
        return adList;
    }

    public void setAdList(List<AdListBean> adList) {
        this.adList = adList;
    }

    /**
     * One ad; type "0" = home floating banner. id is sent back by clickAdLog.
     */
    public static class AdListBean {
        /**
         * All fields are strings stored without checking; type is compared as text, not as a
         * number.
         */
        private String id;
        private String title;
        private String type;
        private String picUrl;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
