/*
 * Message of type CU_SUBSCRIBE that also carries a list of strings in connectUser.
 */
package com.dratetix.passenger.netty.module;

import java.util.List;

public class CusubscribeMsg extends BaseMsg {
    /**
     * Null until setConnectUser is called.
     */
    private List<String> connectUser;

    public List<String> getConnectUser() {
        return connectUser;
    }

    public void setConnectUser(List<String> connectUser) {
        this.connectUser = connectUser;
    }

    public CusubscribeMsg() {
        super();
        this.setType(MsgType.CU_SUBSCRIBE);
    }


}
