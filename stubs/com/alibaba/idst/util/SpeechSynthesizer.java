// Stand-in for the Alibaba NLS SDK's SpeechSynthesizer (com.alibaba.idst.util). The speech
// service is not rebuilt: start() answers on a background thread with silent 16-bit mono PCM at
// the set sample rate (16 kHz by default), 0.2 s per character of the text, in chunks of 0.1 s,
// framed by onSynthesisStarted and onSynthesisCompleted, then onChannelClosed. stop() ends the
// chunks early.
package com.alibaba.idst.util;

import java.util.UUID;

public class SpeechSynthesizer {

    private static final double SECONDS_PER_CHAR = 0.2;

    private final SpeechSynthesizerCallback callback;
    private String token;
    private String appkey;
    private String text;
    private String format = "pcm";
    private int sampleRate = 16000;
    private int volume = 50;
    private int speechRate;
    private int pitchRate;
    private volatile boolean stopped;
    private boolean started;

    SpeechSynthesizer(SpeechSynthesizerCallback callback) {
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSampleRate(String sampleRate) {
        try {
            this.sampleRate = Integer.parseInt(sampleRate.trim());
        } catch (RuntimeException e) {
            this.sampleRate = 16000;
        }
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSpeechRate(int speechRate) {
        this.speechRate = speechRate;
    }

    public void setPitchRate(int pitchRate) {
        this.pitchRate = pitchRate;
    }

    /** 0 when the synthesis was started; negative without a text or callback, or if already started. */
    public synchronized int start() {
        if (started || callback == null || text == null || text.isEmpty() || sampleRate <= 0) {
            return -1;
        }
        started = true;
        final String sessionId = UUID.randomUUID().toString().replace("-", "");
        final int samples = (int) Math.round(text.length() * SECONDS_PER_CHAR * sampleRate);
        final int total = samples * 2;
        final int chunk = Math.max(2, sampleRate / 10 * 2);
        Thread thread = new Thread(() -> {
            callback.onSynthesisStarted(sessionId, 0);
            int sent = 0;
            while (sent < total && !stopped) {
                int n = Math.min(chunk, total - sent);
                callback.onBinaryReceived(new byte[n], 0);
                sent += n;
            }
            if (sent >= total) {
                callback.onSynthesisCompleted(sessionId, 0);
            }
            callback.onChannelClosed(sessionId, 0);
        }, "nls-synthesizer");
        thread.setDaemon(true);
        thread.start();
        return 0;
    }

    public int stop() {
        stopped = true;
        return 0;
    }
}
