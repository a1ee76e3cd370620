package app.core;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Play/stop button of the signal-sound dialog: plays the sound picked in the spinner once, on the
 * activity's single MediaPlayer, and shows a stop icon while it plays.
 */
public final class SoundPreviewListener implements View.OnClickListener {
    public final AdvancedActivity activity;
    public final ImageButton button;
    public final Spinner spinner;
    public final int kind;

    public SoundPreviewListener(AdvancedActivity activity, ImageButton button, Spinner spinner, int kind) {
        this.activity = activity;
        this.button = button;
        this.spinner = spinner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (activity.mediaPlayer != null) {
            stop(activity, button);
            return;
        }
        int pos = spinner.getSelectedItemPosition();
        if (pos < 0 || pos >= activity.soundResIds.length) return;
        MediaPlayer player = MediaPlayer.create(activity, activity.soundResIds[pos]);
        if (player == null) return;
        activity.mediaPlayer = player;
        player.setOnCompletionListener(mp -> stop(activity, button));
        player.start();
        button.setImageResource(android.R.drawable.ic_media_pause);
    }

    /** Releases the activity's preview player, if any, and resets the button. */
    public static void stop(AdvancedActivity activity, ImageButton button) {
        MediaPlayer player = activity.mediaPlayer;
        activity.mediaPlayer = null;
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.release();
        }
        if (button != null) button.setImageResource(android.R.drawable.ic_media_play);
    }
}
