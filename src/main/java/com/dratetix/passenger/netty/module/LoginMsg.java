/*
 * Login message with user name and password as plain strings; its only constructor marks each new
 * instance LOGIN.
 */
package com.dratetix.passenger.netty.module;

/**
 * A login on the push channel (LOGIN).
 */
public class LoginMsg extends BaseMsg {
    private String userName;
    private String password;

    public LoginMsg() {
        super();
        this.setType(MsgType.LOGIN);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
