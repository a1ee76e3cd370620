/*
 * Reacts to a MediaPlayer finishing preparation. Kinds 0 and 1 mark an AuthSession prepared and
 * start playback if it was already requested. Any other kind mutes the player, loops it and starts
 * the VideoView given as target.
 */
package app.core;

import android.media.MediaPlayer;
import android.widget.VideoView;

import com.du.dtc.bike.activity.AuthActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final Object target;
    public final int kind;

    public VideoPreparedListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        Object target = this.target;
        switch (this.kind) {
            case 0: {
                AuthSession authSession = (AuthSession) target;
                authSession.prepared = true;
                // If playback was asked for while the player was preparing, it starts now;
                // otherwise only the prepared flag is left set.
                if (authSession.playRequested) {
                    authSession.startPlayback();
                }
                break;
            }
            case 1: {
                AuthSession authSession = (AuthSession) target;
                authSession.prepared = true;
                if (authSession.playRequested) {
                    authSession.startPlayback();
                }
                break;
            }
            default: {
                // Volume 0 on both channels makes the looping video play silently.
                mp.setVolume(0f, 0f);
                mp.setLooping(true);
                ((VideoView) target).start();
                break;
            }
        }
    }
}
