/*
 * Ties the activity's camera source to the preview surface: it starts the camera when the surface
 * is created and stops it when the surface is destroyed. Without camera permission, surfaceCreated
 * requests it with code 1 and returns without starting the camera.
 */
package renvotec.ursmobilesafety.QrScanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The surface callback to control the barcode scanner
 */
class SurfaceCallback implements SurfaceHolder.Callback {
    final SBCBarcodeCaptureActivity activity;

    SurfaceCallback(SBCBarcodeCaptureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //check for camera permission and request it if it is not granted
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);

            return;
        }

        try {
            // Starts on the activity's surfaceView holder; an IOException here is only logged, so
            // no frames reach the detector.
            activity.cameraSource.start(activity.surfaceView.getHolder());
        } catch (IOException ie) {
            Log.e("ERR", ie.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.cameraSource.stop();
    }
}
