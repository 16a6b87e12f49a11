package com.dratetix.passenger.enums;

/**
 * The ride services. nameEn is the server's service code; index is the tab position given by the
 * service list of the current city (NavigatorUtil sets it), -1 while the city does not offer it.
 */
public enum CarType {
    KUAICHE("快车", "KC"),
    ZHUANCHE("专车", "ZC"),
    CHUZUCHE("出租车", "CZC"),
    JIESONGJI("接送机", "JSJ"),
    CHENGJI("城际专线", "CJZX"),
    DAIJIA("代驾", "DJ");

    private int index = -1;
    private String name;
    private String nameEn;

    CarType(String name, String nameEn) {
        this.name = name;
        this.nameEn = nameEn;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    /**
     * The service code of the tab at index, or "" when no service has that index.
     */
    public static String getEnNameForIndex(int index) {
        for (CarType type : values()) {
            if (type.index == index && index >= 0) {
                return type.nameEn;
            }
        }
        return "";
    }
}
