/*
 * Starts the camera source only once a start has been asked for and the SurfaceView's surface
 * exists; whichever comes second triggers it through startIfReady. After starting, it hands the
 * chosen preview size to the overlay so graphics scale correctly. Every child is laid out over the
 * whole view, so the preview surface and the overlay share one coordinate space.
 */
package com.dalnedor.smartbarcodescanner.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera's preview on a SurfaceView; its other children, such as the GraphicOverlay,
 * are laid over it at full size.
 */
public class CameraSourcePreview extends ViewGroup {
    private final SurfaceView surfaceView;
    /**
     * Stays true until a start succeeds, so a start that threw is tried again the next time the
     * surface is created.
     */
    private boolean startRequested;
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    /**
     * Starts the camera source now if the surface exists, else as soon as it is created.
     */
    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // Must run before getPreviewSize, which is null until the camera source has started.
            cameraSource.start(surfaceView.getHolder());
            Size size = cameraSource.getPreviewSize();
            overlay.setPreviewSize(size.getWidth(), size.getHeight());
            // Cleared so a surface recreated later doesn't restart the camera unless start is
            // called again.
            startRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                // The surface callback can't throw a checked exception, so a failed start here is
                // only logged.
                Log.e("CameraSourcePreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceAvailable = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
