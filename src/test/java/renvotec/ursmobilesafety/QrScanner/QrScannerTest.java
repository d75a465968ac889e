/*
 * Drives the barcode capture screen with QR images written to disk. pointCameraAt encodes a text
 * into a PNG and names that file in the camera.image property. startScanner builds the screen and
 * reports its preview surface as created, since the test runtime never creates one. A scanned
 * video link opens in a viewer, with a vibration, and closes the screen. Any other link only shows
 * the invalid-code hint while scanning goes on. Without camera permission the screen asks for it
 * and closes on denial, and after each test the surface is reported destroyed.
 */
package renvotec.ursmobilesafety.QrScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import renvotec.ursmobilesafety.Host;
import renvotec.ursmobilesafety.R;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {
    @Rule
    public Host host = new Host();

    private final Application app = RuntimeEnvironment.getApplication();
    private SBCBarcodeCaptureActivity scanner;

    /** films a QR code of the text: the camera stand-in reads the image that camera.image names */
    private void pointCameraAt(String text) throws Exception {
        // A 240 by 240 matrix matches the image size below, so each matrix cell maps to one pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Set cells become black and unset cells white, giving a dark-on-light code.
                image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // Each call writes a new file, and the files are removed when the JVM exits; the property
        // always names the latest one.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("camera.image", file.getPath());
    }

    /** the host tells the preview's callbacks that its surface exists */
    private ShadowSurfaceView.FakeSurfaceHolder startScanner() {
        scanner = Robolectric.buildActivity(SBCBarcodeCaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // Every registered callback gets the event, as the platform would call them when the
            // surface appears.
            callback.surfaceCreated(holder);
        }
        return holder;
    }

    @After
    public void surfaceGoes() {
        // This needs scanner to be set, so every test calls startScanner; the destroy calls mirror
        // the create calls made there.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    @Test
    public void videoCodeOpensTheLinkAndCloses() throws Exception {
        pointCameraAt("https://youtu.be/dQw4w9WgXcQ");
        startScanner();
        // Detection runs in the background, so the test waits until the screen finishes itself.
        Host.waitFor(() -> scanner.isFinishing());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://youtu.be/dQw4w9WgXcQ", opened.getDataString());
        // The screen's vibrator field is expected to have buzzed for 200 ms on a match.
        assertEquals(200, shadowOf(scanner.vibrator).getMilliseconds());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void otherCodeShowsTheHintAndKeepsScanning() throws Exception {
        pointCameraAt("https://www.example.com/manual");
        startScanner();
        TextView hint = scanner.findViewById(R.id.barcodeHint);
        String invalid = app.getString(R.string.e_s_invalidCode);
        Host.waitFor(() -> invalid.equals(hint.getText().toString()));
        assertEquals(invalid, hint.getText().toString());

        // Clearing the hint and seeing the message come back shows that frames are still read
        // after the first miss.
        hint.setText("");
        Host.waitFor(() -> invalid.equals(hint.getText().toString()));
        assertEquals(invalid, hint.getText().toString());
        assertFalse(scanner.isFinishing());
        // No viewer was started, and the screen is still open.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutCameraPermissionItAsksAndADenialCloses() throws Exception {
        pointCameraAt("https://youtu.be/dQw4w9WgXcQ");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        startScanner();

        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to the callback, with request code 1, and it closes the
        // screen.
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
    }
}
