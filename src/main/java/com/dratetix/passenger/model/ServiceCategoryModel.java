package com.dratetix.passenger.model;

/**
 * 服务类别 (serviceCategory): value is the code (KC, ZC, CZC, JSJ, CJZX, DJ), label the shown name.
 */
public class ServiceCategoryModel {
    private String value;
    private String label;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
