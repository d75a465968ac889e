/*
 * Runs the camera QR scanner screen. startScanning builds a QR-only detector and a camera source.
 * It registers a SurfaceCallback that starts and stops the camera with the preview surface, and
 * attaches a BarcodeProcessor that reads the detector, vibrator and status text from this
 * activity. SurfaceCallback asks for camera permission with request code 1. The answer comes back
 * here: a grant calls startScanning again and a refusal closes the screen.
 */
package renvotec.ursmobilesafety.QrScanner;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import renvotec.ursmobilesafety.R;

/**
 * Camera based QR code scanner
 */
public class SBCBarcodeCaptureActivity extends AppCompatActivity {
    private RelativeLayout previewLayout;
    /**
     * Package-private so BarcodeProcessor, InvalidCodeRunnable and SurfaceCallback can use these
     * fields directly.
     */
    Vibrator vibrator;
    SurfaceView surfaceView;

    TextView statusText;

    CameraSource cameraSource;
    BarcodeDetector barcodeDetector;

    //set up the scanner
    public void startScanning() {
        barcodeDetector =
                new BarcodeDetector.Builder(this)
                        .setBarcodeFormats(Barcode.QR_CODE)
                        .build();

        cameraSource = new CameraSource
                .Builder(this, barcodeDetector)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1024, 1024)
                .build();

        // Needs surfaceView already assigned, which is why onCreate looks up the views before
        // calling startScanning.
        surfaceView.getHolder().addCallback(new SurfaceCallback(this));

        barcodeDetector.setProcessor(new BarcodeProcessor(SBCBarcodeCaptureActivity.this));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        setTheme(R.style.Scanner);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_renvotec_barcode_capture);

        surfaceView = (SurfaceView) findViewById(R.id.cameraPreview);
        previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);
        statusText = (TextView) findViewById(R.id.barcodeHint);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE); //get vibrator instance

        startScanning(); //fire up the scanner
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 1 that SurfaceCallback passes when it asks for the camera.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanning();
                } else {
                    Toast.makeText(this, "Permission denied to use Camera!", Toast.LENGTH_SHORT).show();
                    //no camera access, close the scanner
                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        int width =  surfaceView.getMeasuredWidth();
        int height =  surfaceView.getMeasuredHeight();

        //give the overlay the height left over below a square preview
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewLayout.getLayoutParams();
        // For a preview measured 1080 wide and 1920 high, the overlay gets 1920 - 1080 = 840
        // pixels.
        params.height = height - width;
        previewLayout.setLayoutParams(params);
    }
}
