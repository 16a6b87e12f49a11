/*
 * Manages one long-lived TCP connection through a lazily created shared instance. It builds a
 * Netty client whose pipeline carries UTF-8 JSON strings, each framed with a 4-byte length prefix,
 * and connects asynchronously, leaving ConnectListener to store the channel or schedule a retry.
 * The isConnecting flag is set before each attempt and cleared by the listener, and startNetty and
 * reConnect return early while it is true, so only one attempt runs at a time. The send methods
 * serialize a message with Gson and write it to the stored channel, or start a connection when
 * none is stored.
 */
package com.dratetix.passenger.netty;

import com.google.gson.Gson;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.constant.AppConstant;
import com.dratetix.passenger.netty.module.BaseMsg;
import com.dratetix.passenger.util.DeviceUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;
import io.netty.util.concurrent.EventExecutorGroup;

import java.net.InetSocketAddress;

public class NettyClientBootstrap {

    private static final EventExecutorGroup group = new DefaultEventExecutorGroup(20);
    private int port = AppConstant.TCP_port;
    private String host = AppConstant.TCP_ip;
    /**
     * Set by ConnectListener on success and cleared by reConnect; every send method checks only
     * that it is non-null, not that it is open.
     */
    public SocketChannel socketChannel;
    private NettyClientHandler nettyClientHandler;
    private static Gson g = new Gson();
    private Bootstrap bootstrap;
    /**
     * Volatile so that a value set on an event-loop thread by ConnectListener is seen by callers
     * on other threads. It stays true from just before a connect call until the listener reports
     * the outcome.
     */
    private volatile Boolean isConnecting = false;
    private NioEventLoopGroup eventLoopGroup;

    // 单例模式
    private static volatile NettyClientBootstrap mInstance = null;
    /**
     * Double-checked locking: the second null test inside the lock stops two threads that both saw
     * null from creating two instances.
     */
    public static NettyClientBootstrap getInstance() {
        if (mInstance == null){
            synchronized (NettyClientBootstrap.class) {
                if (mInstance == null) {
                    mInstance = new NettyClientBootstrap();
                }
            }
        }
        return mInstance;
    }

    /**
     * Replaces the instance that getInstance returns; PushClient passes back the same instance it
     * fetched.
     */
    public static NettyClientBootstrap setInstance(NettyClientBootstrap instance) {
        synchronized (NettyClientBootstrap.class) {
            mInstance = instance;
        }
        return mInstance;
    }

    public synchronized void startNetty() {
        // Does nothing while an attempt is in flight or when the device reports no network, so
        // callers can invoke it repeatedly.
        if(isConnecting || !DeviceUtil.isNetworkConnected(TFApplication.getContext())){
            return;
        }
        if (socketChannel!=null && socketChannel.isOpen()) {
            System.out.println("connect server  已经连接");
        }else{
            System.out.println("connect server  长链接开始"+isConnecting);
            this.start();
        }
    }

    public NettyClientHandler getNettyClientHandler(){
        return nettyClientHandler;
    }
    /**
     * Each call discards the previous event-loop group and bootstrap and builds new ones.
     * reConnect reuses the bootstrap built here, so start has to have run once first.
     */
    private void start() {
        NioEventLoopGroup loopGroup = null;
        try {
            if (eventLoopGroup != null) {
                eventLoopGroup.shutdownGracefully();
            }
            loopGroup = new NioEventLoopGroup();
            eventLoopGroup = loopGroup;
            bootstrap = new Bootstrap();
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
            bootstrap.group(loopGroup);
            bootstrap.remoteAddress(host, port);
            bootstrap.handler(new ChannelInitializer() {
                @Override
                protected void initChannel(io.netty.channel.Channel channel) {
                    // Idle thresholds in seconds: reader idle after 20, writer idle after 10 and
                    // all idle after 30. NettyClientHandler sends a ping on the first two and
                    // reconnects on the third.
                    channel.pipeline().addLast(new IdleStateHandler(20, 10, 30));
                    // Reads a 4-byte length at offset 0 and then strips those 4 bytes, so a frame
                    // 00 00 00 03 'a' 'b' 'c' yields the 3 bytes abc for the string decoder.
                    channel.pipeline().addLast("frameDecoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4, 0, 4));
                    // On the way out, StringEncoder runs first and this handler then prefixes the
                    // 4-byte byte count, mirroring the inbound framing.
                    channel.pipeline().addLast("frameEncoder", new LengthFieldPrepender(4));
                    channel.pipeline().addLast("decoder", new StringDecoder(CharsetUtil.UTF_8));
                    channel.pipeline().addLast("encoder", new StringEncoder(CharsetUtil.UTF_8));
                    // Each channel gets a new handler, which is kept in this field so
                    // PushClient.close can mark it force-closed.
                    nettyClientHandler = new NettyClientHandler(false);
                    channel.pipeline().addLast(nettyClientHandler);
                }
            });

            ChannelFuture f = null;
            try {
                // Set before connect so that a concurrent startNetty or reConnect returns early;
                // ConnectListener clears it when the attempt finishes.
                isConnecting = true;
                f = bootstrap.connect(new InetSocketAddress(host, port));
                f.addListener(new ConnectListener(this));
            }catch (Exception e){
                System.out.println("connect server  无法连接----------------");
                // Only reached when the connect call itself throws; an attempt that fails
                // asynchronously is handled by ConnectListener instead.
                if (f!=null && f.channel()!=null){
                    f.channel().close();
                    f.channel().closeFuture();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void closeChannel(){
        if(null != socketChannel){
            socketChannel.close();
        }
    }

    public boolean isOpen(){
        if(socketChannel != null){
            System.out.println("isOpen --------- "+socketChannel.isOpen());
            return socketChannel.isOpen();
        }else{
            return false;
        }
    }

    /**
     * Stamps the current access token before sending. When no channel is stored, the message is
     * neither sent nor kept, and a connection is started instead. Returns false on both paths.
     */
    public boolean registerSend(BaseMsg baseMsg ){

        baseMsg.setAccessToken(TFApplication.getInstance().getToken());
        if (socketChannel!=null) {
            // 消息中带有访问令牌，日志里只打印类型
            System.out.println("connect server  connect server  registerSend:type=" + baseMsg.getType());
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            startNetty();
        }
      return  false;
    }

    public void custatusSend(BaseMsg baseMsg){
        if (socketChannel!=null) {
            System.out.println("connect server  custatusSend:baseMsg=" + new Gson().toJson(baseMsg));
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            System.out.println("connect server  custatusSend:socketChannel==NULL");
            startNetty();
        }
    }

    public void cusubscribeSend(BaseMsg baseMsg){
        if (socketChannel!=null) {
            System.out.println("connect server  cusubscribeSend:baseMsg=" + new Gson().toJson(baseMsg));
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            System.out.println("connect server  custatusSend:socketChannel==NULL");
            startNetty();
        }
    }

    public void orderSend(BaseMsg baseMsg){
        if (socketChannel!=null) {
            System.out.println("connect server  orderSend:baseMsg=" + g.toJson(baseMsg));
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            System.out.println("connect server  orderSend:socketChannel==NULL");
            startNetty();
        }
    }


    public boolean locationSend(BaseMsg baseMsg){

        baseMsg.setAccessToken(TFApplication.getInstance().getToken());
        if (socketChannel!=null) {
            // 消息中带有访问令牌，日志里只打印类型
            System.out.println("connect server  connect server  locationSend:type=" + baseMsg.getType());
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            startNetty();
        }
        return false;
    }

    public boolean orderCancel(BaseMsg baseMsg){
        if (socketChannel!=null) {
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            startNetty();
        }
        return false;
    }

    public boolean historySend(BaseMsg baseMsg){
        if (socketChannel!=null) {
            socketChannel.writeAndFlush(g.toJson(baseMsg));
        }else{
            startNetty();
        }
        return false;
    }

    public void setIsConnecting(Boolean s){
        isConnecting = s;
    }

    /**
     * Clears the stored channel, then reuses the bootstrap built by start. Returns at once while
     * an attempt is in flight.
     */
    public synchronized void reConnect(){
        try {

            if(isConnecting){
                return;
            }
            System.out.println("connect server  do reConnect ---------"+isConnecting);
            socketChannel = null;
            isConnecting = true;
            bootstrap.connect(new InetSocketAddress(host, port)).addListener(new ConnectListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
