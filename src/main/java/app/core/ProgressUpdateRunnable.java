/*
 * Runs one banner update. It stops unless the prompt is active, sets the label text for the kind,
 * then lets the prompt recompute its visibility.
 */
package app.core;

import com.du.dtc.bike.R;

/**
 * Shows the update state on the prompt's banner: kind 1 available, 2 downloaded, 3 none (hidden),
 * 4 downloading (percent).
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final UpdatePromptController controller;
    public final int percent;
    public final int kind;

    public ProgressUpdateRunnable(UpdatePromptController controller, int percent, int kind) {
        this.controller = controller;
        this.percent = percent;
        this.kind = kind;
    }

    @Override
    public void run() {
        UpdatePrompt prompt = controller.prompt;
        if (!UpdatePrompt.isActive(prompt)) {
            return;
        }
        // A missing label skips only the text. Kind 3 and unknown kinds leave the text as it is,
        // and refreshVisibility still runs in every active case.
        if (prompt.label != null) {
            switch (kind) {
                case 1:
                    prompt.label.setText(prompt.activity.getString(R.string.update_prompt_available));
                    break;
                case 2:
                    prompt.label.setText(prompt.activity.getString(R.string.update_prompt_downloaded));
                    break;
                case 4:
                    // percent fills the string's format argument, e.g. 42 for a download at 42
                    // percent.
                    prompt.label.setText(prompt.activity.getString(R.string.update_prompt_downloading, percent));
                    break;
            }
        }
        prompt.refreshVisibility();
    }
}
