/*
 * Holds either a Context or a Logger as source, plus a boolean default. Which constructor was used
 * decides which method works. playBeepSound casts source to Context and plays a raw beep resource.
 * handleSequence casts source to Logger and turns its verdict into a boolean, falling back to the
 * stored flag.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.du.dtc.bike.R;

import java.io.IOException;

public final class BeepManager {
    public final Object source;
    public boolean playBeep;

    public BeepManager(Object source, boolean playBeep) {
        this.playBeep = playBeep;
        this.source = source;
    }

    public BeepManager(String name, boolean value) {
        this.playBeep = value;
        this.source = name;
    }

    /**
     * Keeps the application context rather than the activity, which playBeepSound later uses to
     * open the raw resource.
     */
    public BeepManager(Activity activity) {
        this.playBeep = true;
        activity.setVolumeControlStream(3);
        this.source = activity.getApplicationContext();
    }

    public BeepManager(Logger logger, boolean playBeep) {
        this.source = logger;
        this.playBeep = playBeep;
    }

    public BeepManager() {
        this((Object) null, false);
    }

    public final boolean shouldPlayBeep() {
        return this.playBeep;
    }

    /**
     * Rejects a null sequence, a negative index or an index past the end. Otherwise a logger
     * verdict of 0 returns true and 1 returns false. Any other verdict, or a missing logger,
     * returns playBeep.
     */
    public final boolean handleSequence(CharSequence charSequence, int i) {
        if (charSequence == null || i < 0 || charSequence.length() - i < 0) {
            throw new IllegalArgumentException();
        }

        Logger logger = (Logger) this.source;
        if (logger == null) {
            return shouldPlayBeep();
        }
        int b = logger.evaluate(charSequence, i);
        if (b == 0) {
            return true;
        }
        if (b == 1) {
            return false;
        }
        return shouldPlayBeep();
    }

    /**
     * Builds a fresh player on each call. A failure to open or prepare the resource resets and
     * releases the player.
     */
    public final void playBeepSound() {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).build());
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener());
        mediaPlayer.setOnErrorListener(new PlaybackErrorListener());
        try {
            AssetFileDescriptor openRawResourceFd = ((Context) this.source).getResources().openRawResourceFd(R.raw.zxing_beep);
            try {
                mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
            } finally {
                openRawResourceFd.close();
            }
            // Plays at a fixed tenth of full volume on both channels.
            float f = 0.1f;
            mediaPlayer.setVolume(f, f);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException unused2) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }
}
