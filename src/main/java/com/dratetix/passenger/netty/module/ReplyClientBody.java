/*
 * Serializable reply body with one string field; the empty constructor leaves clientInfo null to
 * be filled by its setter, and the other sets it directly.
 */
package com.dratetix.passenger.netty.module;

/**
 * The body of a REPLY: the client's description.
 */
public class ReplyClientBody extends ReplyBody {
    private static final long serialVersionUID = 1L;
    private String clientInfo;

    public ReplyClientBody() {
    }

    public ReplyClientBody(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }
}
