/*
 * Runs on a worker thread and chooses between downloading and prompting. When the MD5 of the
 * stored final archive differs from the server checksum, it asks the controller to download;
 * otherwise it only broadcasts the install prompt as a successful download.
 */
package renvotec.ursmobilesafety.update;

import android.util.Log;

class DownloadRunnable implements Runnable {
    final UpdateController controller;
    final String checksum;
    final Boolean notify;

    DownloadRunnable(UpdateController controller, String checksum, Boolean notify){
        this.controller = controller;
        this.checksum = checksum;
        this.notify = notify;
    }

    @Override
    public void run() {
        if(!this.controller.fileManager.getFinalChecksum().equals(this.checksum)) {
            Log.e("DLTAG", "WE NEED TO DOWNLOAD NEW VERSION");
            this.controller.startDownload(this.checksum, this.notify);
        }
        else{
            Log.e("DLTAG","File already downloaded not yet installed...");
            this.controller.showInstallPopup(this.notify, true);
        }
    }
}
