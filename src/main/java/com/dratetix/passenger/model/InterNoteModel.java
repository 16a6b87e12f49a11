/*
 * Wraps the list of preset note strings; it starts empty, and the setter may replace it with any
 * list, null included.
 */
package com.dratetix.passenger.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 城际拼车备注选项 (getPoolingNotes).
 */
public class InterNoteModel {
    private List<String> noteList = new ArrayList<>();

    public List<String> getNoteList() {
        return noteList;
    }

    public void setNoteList(List<String> noteList) {
        this.noteList = noteList;
    }
}
