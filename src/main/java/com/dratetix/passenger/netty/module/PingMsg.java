/*
 * Payload-free message typed PING, carrying only the base fields.
 */
package com.dratetix.passenger.netty.module;

public class PingMsg extends BaseMsg {
	
	public PingMsg() {
		super();
		this.setType(MsgType.PING);
	}

}
