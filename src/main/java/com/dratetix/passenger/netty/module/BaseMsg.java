/*
 * Base for the Netty messages: each message is Serializable and, when constructed, takes the
 * client id and access token from TFApplication, with domain and cdType set to fixed defaults.
 * Each subclass shown calls super() and then sets its own MsgType in its constructor.
 */
package com.dratetix.passenger.netty.module;

import com.dratetix.passenger.TFApplication;

import java.io.Serializable;

public class BaseMsg implements Serializable {
    /**
     * Kept fixed so the serialized form of this class keeps matching across builds.
     */
    private static final long serialVersionUID = 1L;
    private MsgType type;
    private String domain = "RHProd";
    /**
     * Field initializers run once per construction, so a message keeps the uid and token that were
     * current when it was created.
     */
    private String clientId = TFApplication.getInstance().getUid();
    private String accessToken = TFApplication.getInstance().getToken();
    private int cdType = 1;

    public BaseMsg() {

    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getCdType() {
        return cdType;
    }

    public void setCdType(int cdType) {
        this.cdType = 1;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public MsgType getType() {
        return type;
    }

    public void setType(MsgType type) {
        this.type = type;
    }
}
