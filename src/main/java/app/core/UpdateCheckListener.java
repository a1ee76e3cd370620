/*
 * Reacts to the outcome of an update check through the controller stored in the checker's
 * insertAdapter, which may be null; every step skips the controller when it is. mode picks how a
 * failure is reported. onResult sorts a successful result into update available, download
 * complete, upgrade in progress or up to date, and records the available version code in
 * SharedPreferences.
 */
package app.core;

import android.content.SharedPreferences;

public final class UpdateCheckListener implements TaskSuccessListener {

    public final int mode;
    public final BikeLogDaoImpl checker;

    public UpdateCheckListener(BikeLogDaoImpl updateChecker, int mode) {
        this.mode = mode;
        this.checker = updateChecker;
    }

    public void onFailure(Exception exception) {
        // mode 1 treats a failure as having no update; any other mode shows a fixed error message.
        switch (this.mode) {
            case 1:
                BikeLogDaoImpl currentChecker = this.checker;
                currentChecker.getClass();
                exception.getMessage();
                UpdatePromptController controllerBase = (UpdatePromptController) currentChecker.insertAdapter;
                if (controllerBase != null) {
                    controllerBase.onUpToDate();
                    break;
                }
                break;
            default:
                BikeLogDaoImpl errorChecker = this.checker;
                errorChecker.getClass();
                exception.getMessage();
                UpdatePromptController errorController = (UpdatePromptController) errorChecker.insertAdapter;
                if (errorController != null) {
                    errorController.showError("Không thể kiểm tra bản cập nhật từ Google Play");
                    return;
                }
                return;
        }
    }

    @Override // app.core.TaskSuccessListener
    public void onResult(Object result) {
        UpdateInfo updateInfo = (UpdateInfo) result;
        BikeLogDaoImpl updateChecker = this.checker;
        updateChecker.getClass();
        int status;
        int updateCode;
        // Any exception while reading the result fields is reported as up to date rather than
        // passed on.
        try {
            int initialStatus = updateInfo.status;
            updateInfo.has(0);
            updateInfo.has(1);
            status = updateInfo.status;
            updateCode = updateInfo.code;
        } catch (Throwable th) {
            th.getMessage();
            UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
            if (controllerBase != null) {
                controllerBase.onUpToDate();
            }
            return;
        }
        SharedPreferences sharedPreferences = (SharedPreferences) updateChecker.database;
        int versionCode = updateInfo.versionCode;
        try {
            // Checks run in this order: status 3, code 2, code 11, status 2. A status of 3
            // therefore wins whatever the code is.
            if (status == 3) {
                // Drops the update_available key and records the version code offered.
                sharedPreferences.edit().remove("update_available").putInt("available_version_code", versionCode).apply();
                UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
                if (controllerBase != null) {
                    controllerBase.onUpdateAvailable();
                    return;
                }
                return;
            }
            if (updateCode == 2) {
                UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
                if (controllerBase != null) {
                    UpdatePrompt updatePrompt = controllerBase.prompt;
                    updatePrompt.hasUpdate = true;
                    updatePrompt.mandatory = false;
                    // Marks the prompt as having an optional update, then posts a progress
                    // runnable on the UI thread, since this callback may not run there.
                    updatePrompt.activity.runOnUiThread(new ProgressUpdateRunnable(controllerBase, 0, 4));
                    return;
                }
                return;
            }
            if (updateCode == 11) {
                UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
                if (controllerBase != null) {
                    controllerBase.onDownloadComplete();
                    return;
                }
                return;
            }
            boolean available = status == 2;
            boolean allowsFirstType = updateInfo.has(0);
            boolean allowsSecondType = updateInfo.has(1);
            // Status 2 counts only when at least one of the two types is allowed. For example,
            // status 2, code 0 and has(1) true store the version code and show the prompt with
            // this info.
            if (available && (allowsFirstType || allowsSecondType)) {
                sharedPreferences.edit().remove("update_available").putInt("available_version_code", versionCode).apply();
                UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
                if (controllerBase != null) {
                    controllerBase.prompt.updateInfo = updateInfo;
                    controllerBase.onUpdateAvailable();
                    return;
                }
                return;
            }
            // Neither case applies, so any stored version code is cleared before reporting up to
            // date.
            sharedPreferences.edit().remove("available_version_code").apply();
            UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
            if (controllerBase != null) {
                controllerBase.onUpToDate();
            }
        } catch (Throwable th) {
            th.getMessage();
            UpdatePromptController controllerBase = (UpdatePromptController) updateChecker.insertAdapter;
            if (controllerBase != null) {
                controllerBase.onUpToDate();
            }
        }
    }
}
