/*
 * Robolectric tests for the camera scanner, driven through a shadow back camera. startScanner
 * grants the camera permission, creates the activity, fires the preview surface's callbacks so the
 * camera source opens, and keeps the camera. seeInPreview feeds one frame holding a QR code
 * through the preview callback and waits for the detection to show. The tests cover a detection
 * opening Results, a tap returning a barcode, pinch zoom and a denied permission.
 */
package com.dalnedor.smartbarcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dalnedor.smartbarcodescanner.ui.camera.CameraSourcePreview;
import com.dalnedor.smartbarcodescanner.ui.camera.GraphicOverlay;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ManifestProvidersTestRunner.class)
public class BarcodeCaptureActivityTest {
    private BarcodeCaptureActivity activity;
    private GraphicOverlay<BarcodeGraphic> overlay;
    private Camera camera;

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing so the scanner's camera source has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // AppUtils is static and outlives each test, so it is cleared here; the detection
        // broadcast in the first test only works if the activity sets it again.
        AppUtils.context = null;
    }

    @Test
    public void qrCodeInPreviewIsDrawnAndOpensResults() throws Exception {
        startScanner();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // Play services' error dialog: code 9 here
        // The nearest of the camera's sizes (320x240, 640x480) and fps ranges to 1600x1024 at 15 fps.
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        int[] fps = new int[2];
        camera.getParameters().getPreviewFpsRange(fps);
        assertEquals("[15000, 15000]", Arrays.toString(fps));

        seeInPreview("hello camera");
        assertEquals("hello camera", overlay.getGraphics().get(0).getBarcode().rawValue);
        // Runs the main thread, delivering the "showresult" broadcast that makes the scanner start
        // Results with "from" set to "camera" and finish.
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Results.class.getName(), opened.getComponent().getClassName());
        assertEquals("camera", opened.getStringExtra("from"));
        assertTrue(activity.isFinishing());
        // Results built from the same intent reads the barcode the tracker left in
        // AppUtils.barcode.
        Results results = Robolectric.buildActivity(Results.class, opened).setup().get();
        assertEquals("hello camera", ((TextView) results.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void tapOnBarcodeReturnsIt() throws Exception {
        startScanner();
        seeInPreview("tapped");
        // Unregistered so the detection's broadcast can't open Results and finish the activity
        // before the tap is handled.
        activity.unregisterResultReceiver();
        Rect box = overlay.getGraphics().get(0).getBarcode().getBoundingBox();
        int[] location = new int[2];
        overlay.getLocationOnScreen(location);
        // The box is in preview coordinates; scaling it by the overlay's factors and adding the
        // overlay's screen offset gives the screen point at the centre of the box as
        // BarcodeGraphic draws it.
        float x = location[0] + box.centerX() * overlay.getWidthScaleFactor();
        float y = location[1] + box.centerY() * overlay.getHeightScaleFactor();

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets main-thread work posted with a delay run before the result is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        // The tapped barcode comes back as the "Barcode" extra of the activity's result intent.
        Barcode chosen = shadowOf(activity).getResultIntent().getParcelableExtra("Barcode");
        assertEquals("tapped", chosen.rawValue);
    }

    @Test
    public void pinchZoomsTheCamera() {
        startScanner();
        // Zoom settings are written by their string keys: five ratios, so indices 0 to 4, starting
        // at index 0 with ratio 100.
        Camera.Parameters params = camera.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "4");
        params.set("zoom-ratios", "100,150,200,250,300");
        params.set("zoom", "0");
        camera.setParameters(params);

        // Two fingers spread from 300 to 600 px, where the gesture starts, then to 1200 px: factor 2.
        long now = SystemClock.uptimeMillis();
        // Pointers at x 100 and 400 span 300 px; every touch uses y 300, so the span is just the x
        // distance.
        touch(now, MotionEvent.ACTION_DOWN, 100);
        touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400);
        touch(now + 20, MotionEvent.ACTION_MOVE, 100, 700);
        touch(now + 40, MotionEvent.ACTION_MOVE, 100, 1300);
        touch(now + 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 1300);

        assertEquals(2, camera.getParameters().getZoom()); // ratio 100 x 2 = 200
    }

    @Test
    public void deniedPermissionAlertsAndCloses() {
        // The camera permission isn't granted here, and the denial is then delivered straight to
        // the activity.
        activity = Robolectric.setupActivity(BarcodeCaptureActivity.class);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        long now = SystemClock.uptimeMillis(); // a pinch with no camera source
        touch(now, MotionEvent.ACTION_DOWN, 100);
        touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400);
        touch(now + 20, MotionEvent.ACTION_MOVE, 100, 700);
        touch(now + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private void startScanner() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.setupActivity(BarcodeCaptureActivity.class);
        CameraSourcePreview preview = activity.findViewById(R.id.preview);
        overlay = activity.findViewById(R.id.graphicOverlay);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calls surfaceCreated on each callback the preview registered, as the system would once
        // the surface exists; only then does the camera source open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads private fields by name, so renaming cameraSource in the activity or camera in
        // CameraSource breaks these tests.
        Object cameraSource = ReflectionHelpers.getField(activity, "cameraSource");
        camera = ReflectionHelpers.getField(cameraSource, "camera");
    }

    /** Hands the camera a 640x480 NV21 frame holding the QR code, and waits for its detection. */
    private void seeInPreview(String text) throws Exception {
        // A 200x200 QR matrix of the text, placed below at columns 200 to 399 and rows 100 to 299
        // of the frame.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 at 640x480 is 307200 luma bytes followed by 153600 interleaved chroma bytes, 460800
        // in all; it must match the 640x480 preview CameraSource chose, since it wraps the buffer
        // at that size.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Luma 0xff makes every pixel white and chroma 128 leaves the frame colourless; dark
        // modules below get luma 0.
        Arrays.fill(nv21, (byte) 0xff);
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                if (code.get(x, y)) {
                    // Row y + 100 of the luma plane, column x + 200.
                    nv21[(y + 100) * 640 + x + 200] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // Detection runs on CameraSource's executor, so this polls every 50 ms for up to 5 s until
        // a graphic appears; if none does, the next assertion fails.
        for (int i = 0; i < 100 && overlay.getGraphics().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Builds one event with a pointer per x, ids counting up from 0, all at y 300, and sends it
     * straight to the activity's onTouchEvent.
     */
    private void touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        activity.onTouchEvent(MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
