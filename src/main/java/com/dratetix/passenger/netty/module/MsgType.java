package com.dratetix.passenger.netty.module;

public enum MsgType {
    PING,      // s/c
    ASK,       // s
    REPLY,      // c

    LOGIN,      // s
    PUSH,       // c
    LOCATION,   // s
    REGISTER,   // s
    PONG,       // c
    ORDER,      // s/c
    ORDER_RECIVE,//c
    DR_STATUS,   // c
    ORDER_CANCEL,//c //s
    ORDER_END,  //c
    USER_TRACK, //c
    CU_STATUS,
    ORDER_START,   //c //s //保留
    CU_SUBSCRIBE,    // s  起点接机
    ORDER_ASSIGN,    // c
    DISCONNECT,
    DRIVER_MISS,    //c 司机抢单不成功
    ORDER_PR_MISS,  //c  乘客主动取消不成功
    ORDER_DRIVER_ARRIVE, //c
    ORDER_DRIVER_PICKUP, //c
    ORDER_DISPATCH_MISS,              //c  无车可派送， 不成功

    PL_ORDER_START,    // s/c  //拼车订单的接机//C的保留
    PL_ORDER_GETON,    // c    //拼车订单的上车
    PL_ORDER_NOTGETON,    // c  //拼车订单的乘客不可到
    PL_ORDER_GETOFF,    // c    //拼车订单的下车
    PL_ORDER_ENDWITHERR,    // c    //拼车订单的异常结束
    PL_ORDER_ASSIGN,    // c    //拼车订单的分派

    MOCK_LOCATION,      //mock位置信息的消息类型
    GET_COUPON,          //获取优惠券
    VOICE, //语音播报
    ORDER_THK_AMOUNT // 感谢红包
    , NO_DRIVER
}
