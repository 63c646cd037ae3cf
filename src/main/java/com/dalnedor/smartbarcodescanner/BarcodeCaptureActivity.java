package com.dalnedor.smartbarcodescanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import com.dalnedor.smartbarcodescanner.ui.camera.CameraSource;
import com.dalnedor.smartbarcodescanner.ui.camera.CameraSourcePreview;
import com.dalnedor.smartbarcodescanner.ui.camera.GraphicOverlay;

import java.io.IOException;

/**
 * Activity that detects barcodes with the rear facing camera. During detection overlay
 * graphics are drawn for the detected barcodes.
 */
public final class BarcodeCaptureActivity extends AppCompatActivity {

    /**
     * Created only after the camera permission is granted. It stays null until then, and it is set
     * back to null if the preview fails to start.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    /**
     * Registered in onResume and unregistered in onPause or on the first broadcast, so it only
     * listens while the activity is in the foreground.
     */
    private BroadcastReceiver resultReceiver = null;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;


    /**
     * Creates the barcode detector and the camera source that feeds it.
     */
    @SuppressLint("InlinedApi")
    private void startCameraSource(boolean autoFocus, boolean useFlash) {

        Context context = getApplicationContext();


        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(context).build();

        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay);
        // The factory gives each tracked barcode a tracker that draws its graphic on the overlay.
        // selectBarcodeAt later reads the barcodes back from those graphics.
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        // When this check fails, the branch only logs and warns. Camera setup below still goes
        // ahead.
        if (!barcodeDetector.isOperational()) {
            Log.w("Barcode-reader", "Detector dependencies are not yet available.");

            // Warn when the device is low on storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // ACTION_DEVICE_STORAGE_LOW is sticky. Registering a null receiver registers nothing
            // and just returns the last sticky intent, which is non-null while storage is low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w("Barcode-reader", getString(R.string.low_storage_error));
            }
        }

        // Creates the camera source for the back camera.
        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), barcodeDetector);
        builder.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        builder.setRequestedPreviewSize(1600, 1024);
        builder.setRequestedFps(15.0f);

        // focus modes are only set on API 14 and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // A null focus mode is passed when autofocus is off. Any exception here is logged
                // and the source is still built.
                builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
            } catch (Exception e) {
                Log.e("err", "exception made by devuser01 -- probably autofocus not supported" + e.toString());
            }
        }

        // Torch keeps the light on for the whole preview. It is null when flash is not requested.
        builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);
        cameraSource = builder.build();


    }

    /**
     * Switches the window to fullscreen.
     */
    private void hideSystemUi() {
        try {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            // An exception from either call is logged here, so onCreate carries on without
            // fullscreen.
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e("err", e.toString());
        }
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        Log.w("Barcode-reader", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // Request code 2 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 2);

    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraPreview() {
        // A non-zero code shows the dialog for that code, with request code 9001. The preview
        // below is still attempted.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001).show();
        }

        // Null before permission is granted or after an earlier start failed, and then nothing
        // starts.
        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e("Barcode-reader", "Unable to start camera source.", e);
                // Once released and nulled, later resumes skip the preview, because the source is
                // only built in onCreate and in the permission callback.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    /**
     * Wrapped because unregistering a receiver that is not registered throws
     * IllegalArgumentException. Both onPause and the receiver itself call this, so the second call
     * can hit that case.
     */
    public void unregisterResultReceiver() {
        try {
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
            Log.e("err", e.toString());
        }
    }

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.barcode_capture);

        try {
            hideSystemUi();
        } catch (Exception e) {
            Log.e("err", e.toString());
        }

        cameraPreview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        // The extras are read here and read again in the permission callback, because the source
        // may only be built there.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission the source stays null. onRequestPermissionsResult builds it once
        // access is granted.
        if (rc == PackageManager.PERMISSION_GRANTED) {

            startCameraSource(autoFocus, useFlash);
        } else {
            requestCameraPermission();
        }

        gestureDetector = new GestureDetector(this, new TapListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());


        // Set only when empty, so a context stored earlier is kept.
        if (AppUtils.context == null)
            AppUtils.context = getApplicationContext();


    }

    /**
     * Releases the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.release();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * We have to handle touch events first to see how they
     * affect the scale factor.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Both detectors are called separately rather than inside one ||, so the tap detector
        // still sees events the scale detector consumes.
        boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);

        boolean tapHandled = gestureDetector.onTouchEvent(e);

        return scaleHandled || tapHandled || super.onTouchEvent(e);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here so no result broadcast reaches a paused activity. onResume registers a
        // fresh receiver.
        unregisterResultReceiver();

        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            Log.d("Barcode-reader", "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was interrupted, and it is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("Barcode-reader", "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra("AutoFocus", false);
            boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
            startCameraSource(autoFocus, useFlash);
            return;
        }

        Log.e("Barcode-reader", "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // The camera cannot be used without permission, so dismissing the dialog closes the
        // activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                BarcodeCaptureActivity.this.finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        startCameraPreview();

        try {

            // A new receiver is made on each resume, because the previous one was unregistered in
            // onPause.
            resultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistered first so a second "showresult" broadcast cannot start Results
                    // again.
                    unregisterResultReceiver();
                    startActivity(new Intent(BarcodeCaptureActivity.this, Results.class)
                            .putExtra("from", "camera"));
                    finish();
                }
            };
            registerReceiver(resultReceiver, new IntentFilter("showresult"));
        } catch (Exception e) {
            Log.e("err", e.toString());
        }
    }

    /**
     * Returns the barcode under the tap, or else the nearest one, to the caller.
     */
    private boolean selectBarcodeAt(float x, float y) {
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;

        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);

        // Converts raw screen coordinates to overlay coordinates and divides out the overlay scale
        // to match barcode bounds. For example, a tap at x 500 with the overlay's left edge at 100
        // and a width scale of 2 gives 200.
        x = (x - location[0]) / graphicOverlay.getWidthScaleFactor();
        y = (y - location[1]) / graphicOverlay.getHeightScaleFactor();

        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            // A barcode whose bounds contain the tap wins at once, even if an earlier barcode had
            // a nearer centre.
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            // Squared distance orders barcodes the same way real distance does, without a square
            // root. For example, dx 3 and dy 4 give 25.
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // best is null only when the overlay holds no graphics.
        if (best != null) {
            Intent data = new Intent();
            data.putExtra("Barcode", best);
            // The result code is RESULT_CANCELED, so a caller has to look for the Barcode extra
            // rather than rely on the result code.
            setResult(RESULT_CANCELED, data);
            finish();
            return true;
        }
        return false;
    }

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false lets the detector keep accumulating, so the scale factor read in
            // onScaleEnd covers the whole gesture.
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p/>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is applied once per gesture, at its end, using the accumulated factor.
            if (cameraSource != null) {
                cameraSource.zoom(detector.getScaleFactor());
            }
        }
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Notified when a single tap occurs that is not followed by a second tap.
         *
         * @param e The down motion event of the single tap
         * @return true if the event is consumed, else false
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Raw coordinates are relative to the screen. selectBarcodeAt subtracts the overlay's
            // screen position. This fires only after a second tap has been ruled out.
            return selectBarcodeAt(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }
}
