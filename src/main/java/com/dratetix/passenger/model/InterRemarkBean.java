/*
 * Pairs one remark text with a selected flag. The no-argument constructor leaves the remark
 * unselected with null text, while the two-argument constructor sets both.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 城际订单备注model
 */
public class InterRemarkBean implements Serializable {

    public InterRemarkBean() {
    }

    public InterRemarkBean(boolean isSelect, String markInfo) {
        this.isSelect = isSelect;
        this.markInfo = markInfo;
    }

    private boolean isSelect;//是否被选中

    private String markInfo;//留言内容

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * The setter is named setSelect for the isSelect field, so bean-style tools see a property
     * named select.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMarkInfo() {
        return markInfo;
    }

    public void setMarkInfo(String markInfo) {
        this.markInfo = markInfo;
    }

}
