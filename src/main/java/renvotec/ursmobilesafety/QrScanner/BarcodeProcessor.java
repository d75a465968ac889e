package renvotec.ursmobilesafety.QrScanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

/**
 * The Scanner processor. Stops at the first valid code and starts the intent to show the youtube video
 */
class BarcodeProcessor implements Detector.Processor<Barcode> {
    final SBCBarcodeCaptureActivity activity;

    BarcodeProcessor(SBCBarcodeCaptureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void release() {

    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();

        if (barcodes.size() != 0) {
            //here we quickly extract the code to validate it. If it is a youtube link, we call the view intent,
            //otherwise we give the user a visual feedback that the code is not valid

            String scannedCode = barcodes.valueAt(0).rawValue;
            // Only the first entry of the array is used.
            Uri scannedUri = Uri.parse(scannedCode);

            // Putting the literals first means a code with no scheme or host fails the check
            // instead of throwing. Only an https scheme with host youtu.be passes, compared
            // case-insensitively, so http or any other host is rejected.
            if ("https".equalsIgnoreCase(scannedUri.getScheme())
                    && "youtu.be".equalsIgnoreCase(scannedUri.getHost())) {
                activity.barcodeDetector.release(); //stop code detector


                // VibrationEffect exists only from API 26. Older devices use the plain millisecond
                // overload, and both vibrate for 200 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    activity.vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                else
                    activity.vibrator.vibrate(200); //vibrate

                Intent viewIntent = new Intent(Intent.ACTION_VIEW, scannedUri);
                activity.startActivity(viewIntent);

                // Finishing after starting the viewer keeps the scanner off the back stack.
                activity.finish();
            } else {
                Log.e("INVAILD", "SCANNED CODE INVALID");
                // On a rejected code the detector is left running, so another code can still be
                // scanned.
                activity.statusText.post(new InvalidCodeRunnable(this));
            }
        }
    }
}
