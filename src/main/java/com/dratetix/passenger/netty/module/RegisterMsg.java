/*
 * Message typed REGISTER that carries the base fields with cdType 1.
 */
package com.dratetix.passenger.netty.module;

public class RegisterMsg extends BaseMsg {

    public RegisterMsg() {
        super();
        this.setCdType(1);
        this.setType(MsgType.REGISTER);
    }
}
