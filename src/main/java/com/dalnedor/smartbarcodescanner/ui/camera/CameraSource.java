/*
 * Opens the first camera of the configured facing and, on start, picks the supported preview size
 * and frame rate closest to what the builder asked for. It also sets the focus and flash modes
 * when the camera lists them. Each preview frame is wrapped as an NV21 Frame of the chosen size
 * and passed to the detector on a single background thread. start, stop and zoom are synchronized
 * and share the camera field, which is null while stopped.
 */
package com.dalnedor.smartbarcodescanner.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the camera's preview and hands its frames to a detector, one at a time on a background
 * thread; frames that come while one is being detected are dropped.
 */
public class CameraSource {
    private final Detector<?> detector;
    /**
     * One thread, so frames reach the detector strictly one after another.
     */
    private final ExecutorService processor = Executors.newSingleThreadExecutor();
    /**
     * Set in the preview callback before a frame is queued and cleared when its detection ends, so
     * frames arriving meanwhile are dropped instead of piling up in the executor's queue.
     */
    private volatile boolean processing;

    private int facing;
    private int requestedWidth;
    private int requestedHeight;
    private float requestedFps;
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private Size previewSize;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /**
     * Each setter writes straight into the one CameraSource the builder made, and build returns
     * that same object. Settings never set keep Java defaults: 0 for facing, size and fps, null
     * for focus and flash modes.
     */
    public static class CameraSourceBuilder {
        private final CameraSource cameraSource;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public CameraSourceBuilder setFocusMode(String mode) {
            cameraSource.focusMode = mode;
            return this;
        }

        public CameraSourceBuilder setFlashMode(String mode) {
            cameraSource.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }

    /**
     * Opens the camera of the requested facing and starts its preview on the given surface.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        // Already started: a second call leaves the running camera and its parameters as they are.
        if (camera != null) {
            return;
        }
        camera = openCamera();
        Camera.Parameters params = camera.getParameters();

        // Keeps the supported size with the smallest sizeDistance; strict < keeps the earlier size
        // on a tie. With 1600x1024 asked, 320x240 scores 1280 + 784 = 2064 and 640x480 scores 960
        // + 544 = 1504, so 640x480 wins.
        Camera.Size size = params.getSupportedPreviewSizes().get(0);
        for (Camera.Size s : params.getSupportedPreviewSizes()) {
            if (sizeDistance(s) < sizeDistance(size)) {
                size = s;
            }
        }
        params.setPreviewSize(size.width, size.height);
        previewSize = new Size(size.width, size.height);

        // The camera gives its fps ranges in thousandths of a frame per second.
        int[] fpsRange = null;
        // 15 fps becomes 15000; the int cast drops any fraction below a thousandth.
        int fps = (int) (requestedFps * 1000);
        for (int[] range : params.getSupportedPreviewFpsRange()) {
            // A range scores its distance from both its ends, so for 15 fps [15000, 15000] scores
            // 0 while [10000, 30000] scores 5000 + 15000 = 20000.
            if (fpsRange == null || fpsDistance(range, fps) < fpsDistance(fpsRange, fps)) {
                fpsRange = range;
            }
        }
        if (fpsRange != null) {
            params.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // Must match the format the Frame below declares, since the callback's raw buffer is
        // passed on as NV21.
        params.setPreviewFormat(ImageFormat.NV21);
        // Modes the camera doesn't list, or a camera that lists none, are skipped, so
        // setParameters is never handed an unsupported mode.
        if (focusMode != null && supports(params.getSupportedFocusModes(), focusMode)) {
            params.setFocusMode(focusMode);
        }
        if (flashMode != null && supports(params.getSupportedFlashModes(), flashMode)) {
            params.setFlashMode(flashMode);
        }
        camera.setParameters(params);

        // Copied into finals so the callback, which runs long after this call, reads the size
        // chosen here.
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                if (processing) {
                    return;
                }
                processing = true;
                processor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The frame is declared at the chosen preview size, so the buffer must
                            // be that size; ByteBuffer.wrap shares the callback's array rather
                            // than copying it.
                            detector.receiveFrame(new Frame.Builder()
                                    .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                                    .build());
                        } finally {
                            // In finally so a detector that throws still frees the flag; otherwise
                            // every later frame would be dropped.
                            processing = false;
                        }
                    }
                });
            }
        });
        // Display and preview start only after all parameters are set, so the first frame already
        // uses them.
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    private Camera openCamera() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Ids are tried in order, so with two cameras of the same facing the lower id is used; if
        // none matches, the exception leaves camera null and start may be called again.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return Camera.open(id);
            }
        }
        throw new IOException("No camera with facing " + facing);
    }

    private int sizeDistance(Camera.Size size) {
        return Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
    }

    private static int fpsDistance(int[] range, int fps) {
        return Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                + Math.abs(fps - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    private static boolean supports(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    public synchronized void stop() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives for a camera being released;
            // camera is then nulled so start can open it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        // The executor is shut down and never rebuilt, so release ends this source's use, while
        // stop alone allows a later start.
        processor.shutdown();
    }

    /**
     * Multiplies the camera's zoom ratio by scale, to the highest supported step that does not
     * pass it, within the camera's maximum. Does nothing where the camera has no zoom.
     */
    public synchronized void zoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = params.getZoomRatios();
        // getZoom is an index into the ratio list, so target is the current ratio times scale.
        float target = ratios.get(params.getZoom()) * scale;
        int zoom = 0;
        // Scans up from index 0 for the last ratio not above target; the getMaxZoom bound keeps
        // zoom + 1 inside the list. With ratios 100, 150, 200, 250, 300 at index 0 and scale 2,
        // target is 200 and the loop stops at index 2; from there a scale of 0.5 gives target 100
        // and index 0.
        while (zoom < params.getMaxZoom() && ratios.get(zoom + 1) <= target) {
            zoom++;
        }
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    /**
     * Null until start has chosen a size.
     */
    public Size getPreviewSize() {
        return previewSize;
    }
}
