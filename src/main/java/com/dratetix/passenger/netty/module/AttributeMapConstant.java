/*
 * Defines the one Netty attribute key under which a NettyChannel is stored on a channel;
 * AttributeKey.valueOf returns the same key for the same name.
 */
package com.dratetix.passenger.netty.module;

import io.netty.util.AttributeKey;

public class AttributeMapConstant {
    // 存放NettyChannel的key
    public static final AttributeKey<NettyChannel> NETTY_CHANNEL_KEY = AttributeKey
            .valueOf("netty.channel");
}
