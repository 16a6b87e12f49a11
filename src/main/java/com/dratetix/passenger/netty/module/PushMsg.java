/*
 * Notice message with a title and body text; the constructor sets type PUSH, and both strings stay
 * null until they are set.
 */
package com.dratetix.passenger.netty.module;

/**
 * A plain notice from the server (PUSH).
 */
public class PushMsg extends BaseMsg {
    private String title;
    private String content;

    public PushMsg() {
        super();
        this.setType(MsgType.PUSH);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
