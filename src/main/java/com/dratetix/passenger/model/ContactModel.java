/*
 * Serializable holder for one emergency contact: id, name, phone number and an on/off flag.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 紧急联系人 (contactList); id is null for a contact not yet saved.
 */
public class ContactModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String telNo;
    /**
     * Primitive flag that is false until set.
     */
    private boolean autoSwitch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public boolean isAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }
}
