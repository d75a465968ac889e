/*
 * Opens the barcode capture screen when the QR button is tapped; MainActivity attaches it only
 * while usesQrVideoInstructions is set, which also makes the button visible.
 */
package renvotec.ursmobilesafety.mobileSafety;

import android.content.Intent;
import android.view.View;

import renvotec.ursmobilesafety.QrScanner.SBCBarcodeCaptureActivity;

class OpenBarcodeScannerListener implements View.OnClickListener {
    final MainActivity activity;

    OpenBarcodeScannerListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, SBCBarcodeCaptureActivity.class);
        this.activity.startActivity(intent);
    }
}
