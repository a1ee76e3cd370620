package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Speaks status texts and alerts through TextToSpeech, one at a time from a queue. Each text has a
 * cooldown by kind, spoken times are kept in prefs BikeTTSLogPrefs (text hash -> time), and
 * nothing but kind 0 is spoken during quiet hours. While speaking, the music stream is set to
 * BikeHelper.fontScaleThreshold (the TTS volume ratio) of its maximum and restored afterwards.
 */
public final class AlarmSpeaker {
    /** Kinds: 0 hint on screen (always), 1 alarm, 2 action/status, 3+ safety alert. */
    public static final int KIND_HINT = 0;
    public static final int KIND_ALARM = 1;
    public static final int KIND_ACTION = 2;

    public static AlarmSpeaker instance;
    public static final ConcurrentHashMap<Long, Long> spokenAt = new ConcurrentHashMap<>();

    public final Context appContext;
    public final TextToSpeech textToSpeech;
    public final AudioManager audioManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable durationStopper;
    public final LinkedList<String> queue = new LinkedList<>();
    public volatile boolean ttsReady;
    public boolean speaking;
    public boolean pendingNext;
    public int restoreVolume = -1;
    public int utteranceCount;

    public AlarmSpeaker(Context context) {
        this.appContext = context.getApplicationContext();
        this.audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        this.durationStopper = new TaskRunner(this, "tts_duration_stopper", 5);
        this.textToSpeech = new TextToSpeech(appContext, new TtsInitListener(this));
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AlarmSpeaker(context);
        }
    }

    public static long cooldownMs(int kind) {
        switch (kind) {
            case KIND_HINT:
                return 0L;
            case KIND_ALARM:
                return 60000L;
            case KIND_ACTION:
                return 3000L;
            default:
                return 600000L;
        }
    }

    /** Queues the text unless its kind is switched off, quiet hours hold, or it is in cooldown. */
    public static void speakWithCooldown(String text, int kind) {
        AlarmSpeaker speaker = instance;
        if (speaker == null || text == null || text.trim().isEmpty()) {
            return;
        }
        if (kind != KIND_HINT) {
            boolean enabled = kind == KIND_ACTION ? BikeHelper.backgroundScanEnabled : BikeHelper.debugLogging;
            if (!enabled || BikeHelper.isQuietHours()) {
                return;
            }
        }
        long key = text.hashCode();
        long now = System.currentTimeMillis();
        Long last = spokenAt.get(key);
        if (last != null && now - last < cooldownMs(kind)) {
            return;
        }
        spokenAt.put(key, now);
        SharedPreferences prefs = speaker.appContext.getSharedPreferences("BikeTTSLogPrefs", Context.MODE_PRIVATE);
        prefs.edit().putLong(String.valueOf(key), now).apply();
        speaker.handler.post(() -> speaker.enqueue(text));
    }

    public void enqueue(String text) {
        queue.add(text);
        if (ttsReady && !speaking) {
            playNext();
        }
    }

    /** Speaks the next queued text; with an empty queue the music volume is restored. */
    public void playNext() {
        if (!ttsReady || speaking) {
            return;
        }
        String text = queue.poll();
        if (text == null) {
            restoreMusicVolume();
            return;
        }
        speaking = true;
        pendingNext = true;
        applySpeechVolume();
        utteranceCount++;
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, new Bundle(), "bike_tts_" + utteranceCount);
        handler.removeCallbacks(durationStopper);
        // Fallback if the engine never reports the end: about 80 ms per character, at least 3 s.
        handler.postDelayed(durationStopper, Math.max(3000L, 80L * text.length()));
    }

    public void applySpeechVolume() {
        if (audioManager == null || restoreVolume != -1) {
            return;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int target = Math.round(max * Math.max(0f, Math.min(1f, BikeHelper.fontScaleThreshold)));
        restoreVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
    }

    public void restoreMusicVolume() {
        if (audioManager != null && restoreVolume != -1) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, restoreVolume, 0);
            restoreVolume = -1;
        }
    }
}
