/*
 * Plain data holder pairing a String key with a list of nested BeanNation entries, each a name
 * plus a long code; the accessors only read and write fields, and toString prints both levels.
 */
package com.dratetix.passenger.model.city;

import java.util.List;

public class NationPieceModel {

    private String initial;

    /**
     * The list is stored and returned as the same reference without copying, so a caller's changes
     * through either accessor are seen here; it is null until set.
     */
    private List<BeanNation> nationList;

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

    public List<BeanNation> getNationList() {
        return nationList;
    }

    public void setNationList(List<BeanNation> nationList) {
        this.nationList = nationList;
    }

    @Override
    public String toString() {
        return "NationPieceModel{" +
                "initial='" + initial + '\'' +
                ", nationList=" + nationList +
                '}';
    }

    public static class BeanNation{
        String nationName;
        /**
         * A primitive long that reads as 0 when never set, so an unset code cannot be told apart
         * from a real 0.
         */
        long nationCode;

        public String getNationName() {
            return nationName;
        }

        public void setNationName(String nationName) {
            this.nationName = nationName;
        }

        public long getNationCode() {
            return nationCode;
        }

        public void setNationCode(long nationCode) {
            this.nationCode = nationCode;
        }

        @Override
        public String toString() {
            return "BeanNation{" +
                    "nationName='" + nationName + '\'' +
                    ", nationCode=" + nationCode +
                    '}';
        }
    }

}
