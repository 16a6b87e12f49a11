package com.dratetix.passenger.netty.module;

import java.util.Date;

/**
 * What a push connection belongs to: the user (clientId), the token it was opened with, a state
 * (0 = open) and when it was opened. Kept as the channel attribute "netty.channel".
 */
public class NettyChannel {
    private String clientId;
    private String token;
    private int state;
    private Date createDate;

    public NettyChannel(String clientId, String token, int state) {
        this.clientId = clientId;
        this.token = token;
        this.state = state;
        this.createDate = new Date();
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
