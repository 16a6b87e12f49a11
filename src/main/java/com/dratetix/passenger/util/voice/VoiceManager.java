/*
 * Speaks a piece of text through the speech SDK's synthesizer. init asks the server for an access
 * token through AccountImpl. On success the token is kept in the token field and in AppCache, and
 * unless onDestroy has already run, a TO_PLAY message carrying the text is posted to mPlayHandler
 * with a 500 ms delay. The handler calls doPlay, which builds and starts a synthesizer request.
 * The PCM chunks that arrive in MyCallback go to the shared static AudioPlayer, and the request is
 * stopped when synthesis completes or fails. onDestroy cancels pending messages, stops the player
 * and releases the client.
 */
package com.dratetix.passenger.util.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.idst.util.NlsClient;
import com.alibaba.idst.util.SpeechSynthesizer;
import com.alibaba.idst.util.SpeechSynthesizerCallback;
import com.dratetix.passenger.TFApplication;
import com.dratetix.passenger.action.ActionCallbackListener;
import com.dratetix.passenger.cache.AppCache;
import com.dratetix.passenger.http.entity.ReturnEntity;
import com.dratetix.passenger.impl.AccountImpl;

import java.lang.ref.WeakReference;

public class VoiceManager extends Handler {
    private static final String TAG = "AliSpeechDemo";
    NlsClient client;
    /**
     * Static, so every VoiceManager writes into the same player, and onDestroy on any instance
     * stops it for all of them.
     */
    private static AudioPlayer audioPlayer;
    private SpeechSynthesizer speechSynthesizer;
    private Context mContext;
    public static final int TO_PLAY = 10001;
    private String token;

    private String textVoice;
    private boolean destroyed;

    public VoiceManager(Context context) {
        mContext = context;
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // client is an instance field, so this check always passes and each VoiceManager creates
        // its own NlsClient.
        if (client == null) {
            client = new NlsClient();
        }
    }

    public void init(String text) {
        getVoiceToken(text);
    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that constructs this VoiceManager. A doPlay reached through a token fetch therefore runs on
     * that thread.
     */
    private Handler mPlayHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "mPlayHandler success ");
            switch (msg.what) {
                case TO_PLAY:
                    String text = (String) msg.obj;
                    doPlay(text);
                    break;
            }
        }
    };

    public void doPlay(String text) {
        textVoice = text;
        // Without a token, playback is deferred: getVoiceToken fetches one and re-enters doPlay
        // through mPlayHandler. The text is spoken once that fetch succeeds, and not at all if it
        // fails.
        if (!TextUtils.isEmpty(token)) {
            MyCallback listener = new MyCallback();

            // 默认初始化
            speechSynthesizer = client.createSynthesizerRequest(listener);
            // The callback needs the request it belongs to, so it can stop that request from
            // onSynthesisCompleted and onTaskFailed.
            listener.setSynthesizer(speechSynthesizer);

            // 设置token。
            speechSynthesizer.setToken(token);
            // 设置appkey。
            speechSynthesizer.setAppkey("YOUR_APP_KEY");
            // 设置待合成文本。合成前要提前设置。
            speechSynthesizer.setText(text);
            // 设置返回音频的编码格式。合成前要提前设置。
            speechSynthesizer.setFormat("pcm");
            // 设置返回音频的采样率。合成前要提前设置。
            speechSynthesizer.setSampleRate("16000");
            // 发音人音量。
            speechSynthesizer.setVolume(100);
            // 语速。
            speechSynthesizer.setSpeechRate(0);
            // 语调。
            speechSynthesizer.setPitchRate(0);

            // 调用start方法合成。
            if (speechSynthesizer.start() < 0) {
                // A negative start result is treated as failure, so the request is stopped at
                // once.
                speechSynthesizer.stop();
            }
        } else {
            getVoiceToken(text);
        }
    }

    public void onDestroy() {
        // The token callback may finish after this call. This flag keeps it from posting a new
        // TO_PLAY after the queue has been cleared on the next line.
        destroyed = true;
        mPlayHandler.removeCallbacksAndMessages(null);
        audioPlayer.stop();
        client.release();
    }

    /***阿里语音token**/
    private void getVoiceToken(String text) {
        // Success overwrites the token field, so later doPlay calls reuse the token without
        // another request.
        new AccountImpl(mContext).getVoiceRecognitionToken("", new ActionCallbackListener<ReturnEntity>() {
            @Override
            public void onSuccess(ReturnEntity data) {
                token = data.getAliAccessToken();
                AppCache.saveVoiceToken(TFApplication.mContext, token);
                AppCache.saveVoiceTokenTime(TFApplication.mContext, data.getExpireTime());
                // The token is cached before this check, so it is stored even when playback is
                // cancelled.
                if (destroyed) {
                    return;
                }
                Message message = mPlayHandler.obtainMessage(TO_PLAY);
                message.obj = text;
                // Posting moves doPlay onto mPlayHandler's looper thread, 500 ms later, instead of
                // running it inside this network callback.
                mPlayHandler.sendMessageDelayed(message,500);
            }

            @Override
            public void onFailure(String errorMessage) {
                Log.d(TAG, "getVoiceToken " + errorMessage);
            }
        });
    }

    /**
     * Bridges synthesizer events to the player. Only onBinaryReceived moves data, the completion
     * and failure callbacks stop the request, and the rest only log.
     */
    private class MyCallback implements SpeechSynthesizerCallback {
        private WeakReference<SpeechSynthesizer> synthesizerWeakReference;

        public void setSynthesizer(SpeechSynthesizer synthesizer) {
            synthesizerWeakReference = new WeakReference<SpeechSynthesizer>(synthesizer);
        }

        @Override
        public void onSynthesisStarted(String sessionId, int code) {
            Log.d(TAG, "OnSynthesisStarted " + sessionId + ": " + String.valueOf(code));
        }

        @Override
        public void onBinaryReceived(byte[] data, int code) {
            Log.i(TAG, "binary received length: " + data.length);
            // Each chunk is passed on as it arrives. The player is static, so chunks from every
            // instance go to the same player.
            audioPlayer.setAudioData(data);
        }

        @Override
        public void onMetaInfo(String sessionId, int code) {
            Log.d(TAG, "onMetaInfo " + sessionId + ": " + String.valueOf(code));
        }

        @Override
        public void onSynthesisCompleted(String sessionId, int code) {
            Log.d(TAG, "OnSynthesisCompleted " + sessionId + ": " + String.valueOf(code));
            synthesizerWeakReference.get().stop();
        }

        @Override
        public void onTaskFailed(String sessionId, int code) {
            Log.d(TAG, "OnTaskFailed " + sessionId + ": " + String.valueOf(code));
            synthesizerWeakReference.get().stop();
        }

        @Override
        public void onChannelClosed(String sessionId, int code) {
            Log.d(TAG, "OnChannelClosed " + sessionId + ": " + String.valueOf(code));
        }
    }
}
