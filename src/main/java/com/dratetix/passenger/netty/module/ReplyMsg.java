package com.dratetix.passenger.netty.module;

/**
 * The answer to an ASK (REPLY). The body is kept as a ReplyClientBody, so a REPLY parsed from
 * JSON gives one (callers cast getBody() to it).
 */
public class ReplyMsg extends BaseMsg {
    private ReplyClientBody body;

    public ReplyMsg() {
        super();
        this.setType(MsgType.REPLY);
    }

    public ReplyBody getBody() {
        return body;
    }

    public void setBody(ReplyBody body) {
        this.body = body instanceof ReplyClientBody ? (ReplyClientBody) body : null;
    }
}
