/*
 * Reacts to the result of an asynchronous connect started by NettyClientBootstrap. On failure it
 * schedules a retry 10 seconds later on the channel's event loop. On success it hands the channel
 * to the bootstrap and sends a registration message as JSON.
 */
package com.dratetix.passenger.netty;

import android.util.Log;

import com.google.gson.Gson;
import com.dratetix.passenger.netty.module.RegisterMsg;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.socket.SocketChannel;

import java.util.concurrent.TimeUnit;

public class ConnectListener implements ChannelFutureListener {

    private static final String TAG = "ConnectListener";
    private static Gson g = new Gson();
    private NettyClientBootstrap nettyClient;
    public ConnectListener(NettyClientBootstrap nettyClient) {
        this.nettyClient = nettyClient;
    }
    @Override
    public void operationComplete(final ChannelFuture future) throws Exception {

        Log.d(TAG, "connect server  operationComplete ------- "+future.isSuccess());
        if(!future.isSuccess()) {
            future.channel().eventLoop().schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "connect server  连接失败，发起重连");
                    // The connecting flag has to be cleared before reConnect, because reConnect
                    // returns at once while it is true, and leaving it set would stop every retry.
                    nettyClient.setIsConnecting(false);
                    nettyClient.reConnect();
                }
            }, 10, TimeUnit.SECONDS);
        }else{

            nettyClient.setIsConnecting(false);
            // The send methods write to this field, so storing it here is what lets later messages
            // reach the new channel.
            nettyClient.socketChannel = (SocketChannel) future.channel();
            RegisterMsg msg = new RegisterMsg();
            nettyClient.socketChannel.writeAndFlush(g.toJson(msg));
            Log.d(TAG, "connect server  成功---------");
        }
    }
}
