// Stand-in for the Alibaba NLS SDK's SpeechSynthesizerCallback (com.alibaba.idst.util): the
// events of one synthesis, delivered on the synthesizer's own thread.
package com.alibaba.idst.util;

public interface SpeechSynthesizerCallback {

    void onSynthesisStarted(String sessionId, int code);

    void onBinaryReceived(byte[] data, int code);

    void onMetaInfo(String sessionId, int code);

    void onSynthesisCompleted(String sessionId, int code);

    void onTaskFailed(String sessionId, int code);

    void onChannelClosed(String sessionId, int code);
}
