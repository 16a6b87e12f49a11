/*
 * Holds one user's account and profile data as plain mutable state: identity and tokens,
 * verification status, personal details, and home and company addresses. Each getter and setter
 * reads or writes its field with no checks or conversions, so unset references stay null, int
 * fields stay 0 and bind stays false. Instances are Serializable with default field-based
 * serialization and no declared serialVersionUID. Adding, removing or renaming a field therefore
 * changes the computed identifier, and data written with the earlier field set can no longer be
 * read back.
 */
package com.dratetix.passenger.model;

import java.io.Serializable;

/**
 * 用户登录信息
 */

public class AccountModel implements Serializable {

    private String uid;
    private String userHeader;
    private String nickname;
    /**
     * The access and refresh tokens are stored as independent opaque strings. Setting one leaves
     * the other unchanged, and nothing here checks their expiry.
     */
    private String access_token;
    private String refresh_token;
    private String username;
    /**
     * userAuthState and userAuthStateStr are separate fields. Setting the number does not update
     * the text, so a caller that changes the state must set both to keep them matching.
     */
    private int userAuthState;
    private String userAuthStateStr;
    private String schema;
    private String black_list;
    private int editSchemeFlag;
    private boolean bind;
    private int gender;
    private String job;
    private String signNote;
    private String authNote;
    private String realName;
    private String myId;
    private String myIdPicFront;
    private String myIdPicBack;
    /**
     * home and company hold AddressModel references directly. Default serialization walks into
     * them, so a non-null value must itself be serializable or writing this object throws
     * NotSerializableException.
     */
    private AddressModel home;
    private AddressModel company;
    private String name;
    private String staffNumber;//工号

    public String getStaffNumber() {
        return staffNumber;
    }

    public void setStaffNumber(String staffNumber) {
        this.staffNumber = staffNumber;
    }

    public String getAuthNote() {
        return authNote;
    }

    public void setAuthNote(String authNote) {
        this.authNote = authNote;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getMyId() {
        return myId;
    }

    public void setMyId(String myId) {
        this.myId = myId;
    }

    public String getMyIdPicFront() {
        return myIdPicFront;
    }

    public void setMyIdPicFront(String myIdPicFront) {
        this.myIdPicFront = myIdPicFront;
    }

    public String getMyIdPicBack() {
        return myIdPicBack;
    }

    public void setMyIdPicBack(String myIdPicBack) {
        this.myIdPicBack = myIdPicBack;
    }

    /**
     * Returns the stored reference itself, so edits made through it change this account's home
     * address without any setter call.
     */
    public AddressModel getHome() {
        return home;
    }

    public void setHome(AddressModel home) {
        this.home = home;
    }

    public AddressModel getCompany() {
        return company;
    }

    public void setCompany(AddressModel company) {
        this.company = company;
    }

    /**
     * The boolean accessor uses the isX form, so bean-style tools see a property named bind.
     */
    public boolean isBind() {
        return bind;
    }

    public void setBind(boolean bind) {
        this.bind = bind;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }


    public String getSignNote() {
        return signNote;
    }

    public void setSignNote(String signNote) {
        this.signNote = signNote;
    }

    public String getUserAuthStateStr() {
        return userAuthStateStr;
    }

    public void setUserAuthStateStr(String userAuthStateStr) {
        this.userAuthStateStr = userAuthStateStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getBlack_list() {
        return black_list;
    }

    public void setBlack_list(String black_list) {
        this.black_list = black_list;
    }

    public int getEditSchemeFlag() {
        return editSchemeFlag;
    }

    public void setEditSchemeFlag(int editSchemeFlag) {
        this.editSchemeFlag = editSchemeFlag;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUserAuthState() {
        return userAuthState;
    }

    public void setUserAuthState(int userAuthState) {
        this.userAuthState = userAuthState;
    }

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
