/*
 * TTS init listener that picks the speech language from the saved app preference and, once the
 * engine accepts it, marks the AlarmSpeaker ready, attaches an utterance listener and starts
 * playback.
 */
package app.core;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final AlarmSpeaker speaker;

    public TtsInitListener(AlarmSpeaker alarmSpeaker) {
        this.speaker = alarmSpeaker;
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int i) {
        AlarmSpeaker alarmSpeaker = this.speaker;
        // 0 is TextToSpeech.SUCCESS; other statuses do nothing, so ttsReady keeps its earlier
        // value.
        if (i == 0) {
            String string = alarmSpeaker.appContext.getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getString("app_language", "default");
            // Any value other than "vi", including the stored default "default", selects US
            // English.
            Locale locale = "vi".equals(string) ? new Locale("vi", "VN") : new Locale("en", "US");
            int language = alarmSpeaker.textToSpeech.setLanguage(locale);
            // -1 and -2 are LANG_MISSING_DATA and LANG_NOT_SUPPORTED; returning here leaves
            // ttsReady unset.
            if (language == -1 || language == -2) {
                alarmSpeaker.textToSpeech.getDefaultEngine();
                return;
            }
            // The flag and listener are set before playNext, so playback starts with the engine
            // already marked ready.
            alarmSpeaker.ttsReady = true;
            alarmSpeaker.textToSpeech.setOnUtteranceProgressListener(new UtteranceListener(this.speaker));
            alarmSpeaker.playNext();
            alarmSpeaker.textToSpeech.getDefaultEngine();
        }
    }
}
