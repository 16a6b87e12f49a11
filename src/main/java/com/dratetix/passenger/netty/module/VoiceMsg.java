/*
 * Message typed VOICE that adds one text field, voiceMessage, to the base fields.
 */
package com.dratetix.passenger.netty.module;

public class VoiceMsg extends BaseMsg {
    /**
     * Package-private and null until set.
     */
    String voiceMessage;

    public VoiceMsg() {
        super();
        this.setType(MsgType.VOICE);
    }

    public String getVoiceMessage() {
        return voiceMessage;
    }

    public void setVoiceMessage(String voiceMessage) {
        this.voiceMessage = voiceMessage;
    }
}
