/*
 * Data holder for an activity list, one bean per activity with id, name, date text and note.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表 (getActivityList).
 */
public class ActListModel {
    /**
     * Starts as an empty list, so getActivityList is non-null until setActivityList replaces it,
     * possibly with null.
     */
    private List<ActivityListBean> activityList = new ArrayList<>();

    public List<ActivityListBean> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<ActivityListBean> activityList) {
        this.activityList = activityList;
    }

    /**
     * One activity entry; all fields are plain strings, dateStr included, and stay null until set.
     */
    public static class ActivityListBean {
        private String id;
        private String activityName;
        private String dateStr;
        private String note;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getActivityName() {
            return activityName;
        }

        public void setActivityName(String activityName) {
            this.activityName = activityName;
        }

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }
    }
}
