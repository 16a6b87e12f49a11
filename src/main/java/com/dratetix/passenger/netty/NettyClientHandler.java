/*
 * Handles inbound messages and connection events on the long-lived channel. Idle events drive the
 * heartbeat and reconnection, and channelActive attaches per-channel client data that
 * messageReceived later reads. messageReceived parses each JSON string as BaseMsg to get its type,
 * and parses it again into the matching message class when specific fields are needed. Many server
 * events are passed on unparsed through EventBus, while a few types get a direct reply on the same
 * channel. Unless the handler is marked force-closed, idle timeout, channel loss or an error calls
 * PushClient.reConnect.
 */
package com.dratetix.passenger.netty;

import android.util.Log;

import com.google.gson.Gson;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.http.progress.CustomDialog;
import com.dratetix.passenger.netty.module.AttributeMapConstant;
import com.dratetix.passenger.netty.module.BaseMsg;
import com.dratetix.passenger.netty.module.CustatusMsg;
import com.dratetix.passenger.netty.module.LocationMsg;
import com.dratetix.passenger.netty.module.LoginMsg;
import com.dratetix.passenger.netty.module.NettyChannel;
import com.dratetix.passenger.netty.module.OrderRecMsg;
import com.dratetix.passenger.netty.module.PingMsg;
import com.dratetix.passenger.netty.module.PushMsg;
import com.dratetix.passenger.netty.module.ReplyClientBody;
import com.dratetix.passenger.netty.module.ReplyMsg;
import com.dratetix.passenger.util.eventbus.EventBusUtils;
import com.dratetix.passenger.util.eventbus.EventCode;
import com.dratetix.passenger.util.eventbus.EventMessage;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.Attribute;
import io.netty.util.ReferenceCountUtil;

/**
 *@Description: Socket channel 客户端处理类 处理所有服务端返回的数据
 */
public class NettyClientHandler extends SimpleChannelInboundHandler<String> {



    /**
     * 上次发送心跳的时间
     */
    private long lastPingTime = 0;
    private static Gson g = new Gson();
    private CustomDialog contactDialog;

    /**
     * Set only through the constructor or setIs_force_close; once true, idle timeouts, channel
     * loss and errors no longer start a reconnect.
     */
    private  boolean is_force_close = false;
    public NettyClientHandler(boolean is_force_close){
        this.is_force_close = is_force_close;
    }

    /**
     * A one-way switch: nothing here sets the flag back to false, and a new connection gets a new
     * handler from the bootstrap.
     */
    public void setIs_force_close(){
        this.is_force_close = true;
    }


    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt)  {

        try {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                switch (event.state()) {
                    case READER_IDLE:
                        // 读空闲时同样发送心跳
                    case WRITER_IDLE:
                        // Limits pings to one per 5 seconds. lastPingTime starts at 0, so the
                        // first idle event always sends; an event 3 seconds after that is skipped,
                        // because 3000 is not above 5000.
                        if (System.currentTimeMillis() - lastPingTime > MIN_CLICK_DELAY_TIME) {
                            lastPingTime = System.currentTimeMillis();
                            PingMsg msg = new PingMsg();
                            msg.setClientId(TFApplication.getInstance().getUid());
                            ctx.writeAndFlush(g.toJson(msg));
                            Log.d("TCP Log","send ping to server----------"+g.toJson(msg));

                        }
                        break;
                    // Fires after the all-idle period passes with neither reads nor writes;
                    // PushClient.reConnect returns early if an attempt is already running.
                    case ALL_IDLE:
                        System.out.println("userEventTriggered 连接。---------"+is_force_close);
                        if(!this.is_force_close) {

                            PushClient.reConnect();
                        }
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Minimum gap between pings in milliseconds, 1000 times 5, which is 5000.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000*5;
    @Override
    public void channelActive(ChannelHandlerContext ctx){
        try {
            Channel channel = ctx.channel();
            System.out.println("SimpleChatClient  channelActive :"+channel.remoteAddress() + "在线"+"  "+channel.id());

            // The first time the channel becomes active, attaches a NettyChannel built from the
            // current uid, the token and 0. messageReceived reads its client id, so it depends on
            // this having run.
            Attribute<NettyChannel> attr = ctx.attr(AttributeMapConstant.NETTY_CHANNEL_KEY);
            NettyChannel nchannel = attr.get();
            if(null == nchannel){
                NettyChannel nettyChannel =new NettyChannel(TFApplication.getInstance().getUid(),TFApplication.getInstance().getToken(),0);
                attr.setIfAbsent(nettyChannel);
            }else{//说明attributeMap 里面有值

                System.out.println("attributeMap 中是有值的");
                System.out.println(nchannel.getClientId()+"======="+nchannel.getCreateDate());
            }

            System.out.println("ClientHandler Active");
            // Passes the event on to later handlers in the pipeline.
            ctx.fireChannelActive();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx)  {
        try {
            super.channelInactive(ctx);

            ctx.close();
            System.out.println("重连了。---------");
            // The same force-close check as the idle and error paths keeps PushClient.close from
            // being followed by a reconnect.
            if(!this.is_force_close) {
                System.out.println("连接。---------");
                PushClient.reConnect();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        try {
            // Forwards the exception down the pipeline before closing the channel and prints the
            // trace last; anything thrown meanwhile is caught and printed so it does not
            // propagate.
            super.exceptionCaught(ctx, cause);
            ctx.close();
            System.out.println("出现异常了。。。。。。。。。。。。。");
            if(!this.is_force_close) {
                System.out.println("连接。---------");
                PushClient.reConnect();
            }
            cause.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void messageReceived(ChannelHandlerContext ctx, String s) {
        System.out.println("uuuu11=========" + s);
        // The first parse reads only the type; cases that need specific fields parse the same
        // string again into their own class.
        BaseMsg msg = g.fromJson(s, BaseMsg.class);
        NettyChannel nChannel = ctx.attr(AttributeMapConstant.NETTY_CHANNEL_KEY).get();
        System.out.println("uuuu=========" + g.toJson(msg));
        System.out.println("nChannel  ＋＋＋＋＋＋＋＋＋ ----------"+nChannel.getClientId());
        System.out.println("nChannel  ＋＋＋＋＋＋＋＋＋ ----------"+msg.getType());
        // Stops messages whose type is missing or not recognized by Gson, because a switch on a
        // null enum throws.
        if (msg.getType() == null) {
            return;
        }
        switch (msg.getType()) {

            case LOGIN:
                LoginMsg loginMsg = g.fromJson(s, LoginMsg.class);
                loginMsg.setAccessToken("android-token");
                loginMsg.setPassword("YOUR_PASSWORD");
                loginMsg.setUserName("demo-user");
                ctx.writeAndFlush(g.toJson(loginMsg));
                break;
            case ASK:
                //客户端收到一个ask请求，就主动返回一个ReplyMsg包文
                ReplyClientBody body = new ReplyClientBody("client info **** !!!");
                ReplyMsg reply = new ReplyMsg();
                reply.setBody(body);
                ctx.writeAndFlush(g.toJson(reply));
                break;
            case REPLY:
                //收到的reply消息
                ReplyMsg replyMsg = g.fromJson(s, ReplyMsg.class);
                ReplyClientBody bodyServer = (ReplyClientBody) replyMsg.getBody();
                System.out.println("receive client msg: " + bodyServer.getClientInfo());
                break;
            case VOICE:
                //收到服务端发来的语音消息
                dealIntent(s);
                break;
            case PONG:
                //处理ping -pong
                System.out.println("receive ping from server----------");
                break;
            case PUSH:
                //收到服务端发来的push消息
                PushMsg pushMsg = g.fromJson(s, PushMsg.class);
                System.out.println(pushMsg.getTitle() + " , " + pushMsg.getContent());
                break;
            case ORDER_RECIVE:
                OrderRecMsg orderMsg = g.fromJson(s, OrderRecMsg.class);
                // Records the order id in the application's running-orders collection before
                // subscribers are notified.
                TFApplication.runningOrders.add(orderMsg.getOrderId());
                dealIntent(s);
                System.out.println("ORDER_RECIVE msg: " + s);
                break;
            case NO_DRIVER:
            case ORDER_DISPATCH_MISS:
                //派单失败
            case GET_COUPON:
            case ORDER_THK_AMOUNT:
            case ORDER_CANCEL://自行取消
            case DISCONNECT:
            case DRIVER_MISS://到达目的地前司机退订单
            case ORDER_END:
            case ORDER_PR_MISS://预约抢单失败
            case ORDER_START :
            case ORDER_DRIVER_ARRIVE /*司机已到上车点*/:
            case ORDER_DRIVER_PICKUP /*司机已上车*/ :
                // These types are forwarded unparsed, so subscribers of EVENT_SOCKET must parse
                // the JSON themselves.
                dealIntent(s);
                break;
            // These types are recognized but take no action, which keeps them out of the default
            // branch's logging.
            case PL_ORDER_ASSIGN:
                break;
            case PL_ORDER_ENDWITHERR:
                break;
            case PL_ORDER_GETOFF://乘客下车
                break;
            case PL_ORDER_NOTGETON://乘客未上车
                break;
            case PL_ORDER_START:
            case PL_ORDER_GETON:

                break;
            case LOCATION:
                LocationMsg locationMsg = g.fromJson(s, LocationMsg.class);
                dealIntent(s);
                System.out.println("receive client LOCATION msg: " + locationMsg.getTimestamp());
                break;
            case CU_STATUS:
                // Replies on this channel with a status message built from fixed values.
                CustatusMsg custatusMsg = new CustatusMsg();
                custatusMsg.setOrderId("0001");
                custatusMsg.setStatus(1);
                custatusMsg.setPayStatus(0);
                System.out.println("CU_STATUS-----------------" + custatusMsg.toString());
                ctx.writeAndFlush(g.toJson(custatusMsg));
                break;
            default:
                System.out.println("default.........." +msg.getType() +";"+s);
                break;
        }
        ReferenceCountUtil.release(msg);
    }

    private void dealIntent(String s ){
        System.out.println(s);
        // Posts the raw JSON string under EVENT_SOCKET, so the event carries the exact text the
        // server sent.
        EventBusUtils.post(new EventMessage(EventCode.EVENT_SOCKET,s));
    }

}
