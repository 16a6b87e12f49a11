/*
 * Serializable type with no fields besides its serialVersionUID.
 */
package com.dratetix.passenger.netty.module;

import java.io.Serializable;

public class ReplyBody implements Serializable {
	private static final long serialVersionUID = 1L;

}
