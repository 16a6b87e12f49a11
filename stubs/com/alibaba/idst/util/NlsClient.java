// Stand-in for the Alibaba NLS SDK's NlsClient (com.alibaba.idst.util): makes synthesizer
// requests. Speech synthesis is a service not rebuilt here; see SpeechSynthesizer.
package com.alibaba.idst.util;

public class NlsClient {

    public NlsClient() {
    }

    public SpeechSynthesizer createSynthesizerRequest(SpeechSynthesizerCallback callback) {
        return new SpeechSynthesizer(callback);
    }

    public void release() {
    }
}
