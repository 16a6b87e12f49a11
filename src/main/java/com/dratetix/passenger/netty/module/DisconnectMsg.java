/*
 * Message with no payload of its own, typed DISCONNECT.
 */
package com.dratetix.passenger.netty.module;

public class DisconnectMsg extends BaseMsg {

	public DisconnectMsg() {
		super();
		this.setType(MsgType.DISCONNECT);
	}

}
