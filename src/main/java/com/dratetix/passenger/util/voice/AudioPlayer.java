package com.dratetix.passenger.util.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays 16 kHz mono 16-bit PCM as it arrives: chunks given to setAudioData are queued and written
 * to an AudioTrack by a player thread, which starts with the first chunk and ends after a pause
 * with no data. stop() drops what is queued; the player can be fed again afterwards.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    private static final int SAMPLE_RATE = 16000;
    // the player thread ends after this long without data
    private static final long IDLE_MS = 3000;

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private Thread thread;
    private AudioTrack track;

    public AudioPlayer() {
    }

    /**
     * Queues a chunk of PCM and starts playing if needed.
     */
    public synchronized void setAudioData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        queue.offer(data);
        if (thread == null) {
            thread = new Thread(this::playLoop, "AudioPlayer");
            thread.start();
        }
    }

    /**
     * Stops playing and drops the queued audio.
     */
    public synchronized void stop() {
        queue.clear();
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        AudioTrack t = track;
        if (t != null) {
            try {
                // stop also wakes a write that waits for room
                t.pause();
                t.flush();
                t.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop " + e);
            }
        }
    }

    private void playLoop() {
        AudioTrack t = openTrack();
        if (t == null) {
            synchronized (this) {
                queue.clear();
                if (thread == Thread.currentThread()) {
                    thread = null;
                }
            }
            return;
        }
        synchronized (this) {
            track = t;
        }
        try {
            t.play();
            while (!Thread.currentThread().isInterrupted()) {
                byte[] data = queue.poll(IDLE_MS, TimeUnit.MILLISECONDS);
                if (data == null) {
                    synchronized (this) {
                        // idle: end, unless a chunk came in meanwhile
                        if (queue.isEmpty()) {
                            if (thread == Thread.currentThread()) {
                                thread = null;
                            }
                            break;
                        }
                    }
                    continue;
                }
                int off = 0;
                while (off < data.length && !Thread.currentThread().isInterrupted()) {
                    int n = t.write(data, off, data.length - off);
                    if (n <= 0) {
                        break;
                    }
                    off += n;
                }
            }
        } catch (InterruptedException e) {
            // stop() ends the thread
        } catch (IllegalStateException e) {
            Log.w(TAG, "play " + e);
        } finally {
            synchronized (this) {
                if (track == t) {
                    track = null;
                }
                if (thread == Thread.currentThread()) {
                    thread = null;
                }
            }
            try {
                t.stop();
            } catch (IllegalStateException ignored) {
                // never started
            }
            t.release();
        }
    }

    private AudioTrack openTrack() {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int size = Math.max(minSize, SAMPLE_RATE * 2 / 5);
        try {
            AudioTrack t = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            if (t.getState() != AudioTrack.STATE_INITIALIZED) {
                t.release();
                return null;
            }
            return t;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "open " + e);
            return null;
        }
    }
}
