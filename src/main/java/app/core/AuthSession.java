package app.core;

import android.widget.VideoView;

/**
 * A guide video that starts once it is prepared and playback was asked for.
 */
public final class AuthSession {
    public final VideoView videoView;
    public boolean prepared;
    public boolean playRequested;

    public AuthSession(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void startPlayback() {
        playRequested = false;
        videoView.start();
    }
}
