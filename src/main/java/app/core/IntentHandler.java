package app.core;

import android.content.Intent;

/** Handles a received broadcast intent. */
public interface IntentHandler {
    void handle(Intent intent);
}
