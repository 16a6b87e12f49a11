/*
 * Holds system notices as a list of beans, each with id, title, full text and date text, and gives
 * both levels a toString for debugging.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告 (getNoticeList).
 */
public class NoticeListModel {
    /**
     * Starts empty; setNoticeList may replace it with null, which toString then prints as "null".
     */
    private List<NoticeListBean> noticeList = new ArrayList<>();

    public List<NoticeListBean> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(List<NoticeListBean> noticeList) {
        this.noticeList = noticeList;
    }

    @Override
    public String toString() {
        // Relies on the list's own toString, which calls each bean's toString below.
        return "NoticeListModel{" +
                "noticeList=" + noticeList +
                '}';
    }

    public static class NoticeListBean {
        private String id;
        private String noticeTitle;
        private String noticeDetail;
        private String dateStr;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNoticeTitle() {
            return noticeTitle;
        }

        public void setNoticeTitle(String noticeTitle) {
            this.noticeTitle = noticeTitle;
        }

        public String getNoticeDetail() {
            return noticeDetail;
        }

        public void setNoticeDetail(String noticeDetail) {
            this.noticeDetail = noticeDetail;
        }

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        @Override
        public String toString() {
            // Prints only id and title; noticeDetail and dateStr are left out, so long notice
            // bodies do not appear in this text.
            return "NoticeListBean{" +
                    "id='" + id + '\'' +
                    ", noticeTitle='" + noticeTitle + '\'' +
                    '}';
        }
    }
}
