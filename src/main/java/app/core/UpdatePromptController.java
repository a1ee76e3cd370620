package app.core;

/**
 * Reports the in-app update check and download of BikeLogDaoImpl's update checker to its
 * UpdatePrompt banner, on the prompt's UI thread.
 */
public final class UpdatePromptController {
    public final UpdatePrompt prompt;

    public UpdatePromptController(UpdatePrompt prompt) {
        this.prompt = prompt;
    }

    public void onUpdateAvailable() {
        prompt.hasUpdate = true;
        prompt.mandatory = false;
        prompt.activity.runOnUiThread(new ProgressUpdateRunnable(this, 0, 1));
    }

    /** The update is downloaded and waits to be installed. */
    public void onDownloadComplete() {
        prompt.hasUpdate = true;
        prompt.mandatory = true;
        prompt.activity.runOnUiThread(new ProgressUpdateRunnable(this, 100, 2));
    }

    /** No update (or no update service): the banner goes away. */
    public void onUpToDate() {
        prompt.hasUpdate = false;
        prompt.mandatory = false;
        prompt.activity.runOnUiThread(new ProgressUpdateRunnable(this, 0, 3));
    }

    public void showError(String message) {
        prompt.activity.runOnUiThread(new ActivityMessage(this, 26, message));
    }
}
