/*
 * Tracks AlarmSpeaker's speaking flag from the text-to-speech progress callbacks. On done and on
 * error alike, it cancels the speaker's duration stopper and posts the next queued text on the
 * speaker's handler.
 */
package app.core;

import android.speech.tts.UtteranceProgressListener;

/** Ends one utterance of AlarmSpeaker and moves on to the next queued text. */
public final class UtteranceListener extends UtteranceProgressListener {
    public final AlarmSpeaker speaker;

    public UtteranceListener(AlarmSpeaker speaker) {
        this.speaker = speaker;
    }

    @Override
    public void onStart(String utteranceId) {
        speaker.speaking = true;
    }

    @Override
    public void onDone(String utteranceId) {
        finish();
    }

    @Override
    public void onError(String utteranceId) {
        finish();
    }

    public void finish() {
        speaker.handler.removeCallbacks(speaker.durationStopper);
        speaker.speaking = false;
        // This is posted rather than run directly because progress callbacks arrive on a
        // text-to-speech thread, not the handler's.
        speaker.handler.post(new TaskRunner(this, "tts_next", 6));
    }
}
