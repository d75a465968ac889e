/*
 * Handles Continue on the update prompt: after clearing the dialog it opens the installer when the
 * download had succeeded, and otherwise the download screen.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.DialogInterface;
import android.content.Intent;

import renvotec.ursmobilesafety.updateDownloadActivity;

class UpdateDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    /**
     * Fixed when the prompt is built, so it reflects the broadcast that opened it.
     */
    final Boolean downloadSuccessful;

    UpdateDialogListener(MainActivity mainActivity, Boolean downloadSuccessful) {
        this.activity = mainActivity;
        this.downloadSuccessful = downloadSuccessful;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.dismissDialog();
        if (this.downloadSuccessful) {
            this.activity.versionChecker.openInstaller();
            return;
        }
        this.activity.startActivity(new Intent(this.activity, updateDownloadActivity.class));
    }
}
