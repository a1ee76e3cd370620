/*
 * Turns Play Core install state updates into calls on the UpdatePromptController held in the DAO's
 * insertAdapter field. Downloading (status 2) posts the percentage to the UI thread, downloaded
 * (11) signals completion, and failed (5) shows an error message. Other statuses, and a null
 * controller, are ignored.
 */
package app.core;

import com.google.android.play.core.install.zza;

public final class InstallStateHandler {
    public final BikeLogDaoImpl bikeLogDao;

    public InstallStateHandler(BikeLogDaoImpl bikeLogDao) {
        this.bikeLogDao = bikeLogDao;
    }

    public final void onStateUpdate(zza state) {
        BikeLogDaoImpl bikeLogDaoImpl = this.bikeLogDao;
        int status = state.installStatus();
        if (status == 2) {
            long total = state.totalBytesToDownload();
            // The percent is bytes downloaded times 100 over the total, guarded against a zero
            // total: 5,000,000 of 20,000,000 bytes gives 25.
            int i = total > 0L ? (int) (state.bytesDownloaded() * 100L / total) : 0;
            UpdatePromptController controllerBase = (UpdatePromptController) bikeLogDaoImpl.insertAdapter;
            if (controllerBase != null) {
                UpdatePrompt prompt = controllerBase.prompt;
                prompt.hasUpdate = true;
                prompt.mandatory = false;
                prompt.activity.runOnUiThread(new ProgressUpdateRunnable(controllerBase, i, 4));
            }
        } else if (status == 11) {
            UpdatePromptController controllerBase2 = (UpdatePromptController) bikeLogDaoImpl.insertAdapter;
            if (controllerBase2 != null) {
                controllerBase2.onDownloadComplete();
            }
        } else if (status == 5) {
            UpdatePromptController controllerBase3 = (UpdatePromptController) bikeLogDaoImpl.insertAdapter;
            if (controllerBase3 != null) {
                controllerBase3.showError("Tải bản cập nhật thất bại");
            }
        }
    }
}
