/*
 * Static entry point over the shared NettyClientBootstrap: each call fetches the singleton and
 * delegates to it. start and close store the same instance back after use.
 */
package com.dratetix.passenger.netty;

import com.dratetix.passenger.netty.module.BaseMsg;
import com.dratetix.passenger.netty.module.RegisterMsg;

public class PushClient {

    private static NettyClientBootstrap getBootstrap(){
        return NettyClientBootstrap.getInstance();
    }

    private static void setBootstrap(NettyClientBootstrap instance){
        NettyClientBootstrap.setInstance(instance);
    }

    public static void create(){
        setBootstrap(NettyClientBootstrap.getInstance());
    }

    /**
     * Serialized on PushClient.class and again inside the synchronized startNetty, so concurrent
     * starts run one after another.
     */
    public static void start(){
        synchronized (PushClient.class) {
            NettyClientBootstrap bootstrap = getBootstrap();
            bootstrap.startNetty();
            setBootstrap(bootstrap);
        }
    }

    /**
     * Closes the channel, then marks the current handler force-closed so its idle, inactive and
     * error callbacks stop calling reConnect. The handler is null until start has built a channel
     * pipeline.
     */
    public static void close(){
        NettyClientBootstrap bootstrap = getBootstrap();
        bootstrap.closeChannel();
        if(bootstrap.getNettyClientHandler()!= null){
            bootstrap.getNettyClientHandler().setIs_force_close();
        }

        setBootstrap(bootstrap);
    }

    public static boolean isOpen(){
        return getBootstrap().isOpen();
    }

    public static void custatusSend(BaseMsg baseMsg) {
        getBootstrap().custatusSend(baseMsg);
    }

    /**
     * Sends a new RegisterMsg, which registerSend stamps with the access token.
     */
    public static boolean registerSend() {
        return getBootstrap().registerSend(new RegisterMsg());
    }


    public static boolean locationSend(BaseMsg baseMsg) {
        return getBootstrap().locationSend(baseMsg);
    }

    public static void orderSend(BaseMsg orderSendMsg) {
        getBootstrap().orderSend(orderSendMsg);
    }
    public static void orderCancel(BaseMsg orderSendMsg) {
        getBootstrap().orderCancel(orderSendMsg);
    }

    public static void historySend(BaseMsg orderSendMsg) {
        getBootstrap().historySend(orderSendMsg);
    }

    public static void cusubscribeSend(BaseMsg orderSendMsg) {
        getBootstrap().cusubscribeSend(orderSendMsg);
    }

    public static void reConnect() {
        getBootstrap().reConnect();
    }
}
