/*
 * Drives the android.hardware.Camera API. The setters only record the torch, orientation and
 * SurfaceTexture, and connectCamera() applies them all at once when it opens the camera, so
 * changes take effect at the next connect. The listener is the exception: the preview callback
 * reads it on every frame. Each frame's bytes are wrapped with the preview size the camera reports
 * after its parameters are set. disconnectCamera() undoes a connect and does nothing when no
 * camera is open.
 */
package com.evlaria.algorithm.heartrate.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview on a SurfaceTexture, and hands every preview frame to
 * the listener.
 */
public class CameraBridge {

    public interface CameraListener {
        void onCameraFrame(RgbaFrame inputFrame);
    }

    /**
     * Chooses the preview size among the camera's supported ones; null keeps the camera's default.
     */
    public interface FrameSizeSolution {
        Camera.Size getProperPreviewSize(List<Camera.Size> supportedSize);
    }

    private final Context mContext;
    private final FrameSizeSolution mSizeSolution;
    private CameraListener mListener;
    private boolean mTorchMode;
    private boolean mPortrait;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Non-null exactly while connected; isEnabled() and disconnectCamera() rely on this.
     */
    private Camera mCamera;

    public CameraBridge(Context context, FrameSizeSolution sizeSolution) {
        mContext = context;
        mSizeSolution = sizeSolution;
    }

    public void setCameraListenerListener(CameraListener listener) {
        mListener = listener;
    }

    /**
     * Lights the flash while the camera is connected, on devices that have one.
     */
    public void setTorchMode(boolean torchMode) {
        mTorchMode = torchMode;
    }

    /**
     * Turns the preview a quarter turn, for a screen held upright.
     */
    public void setPortrait(boolean portrait) {
        mPortrait = portrait;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    public boolean isEnabled() {
        return mCamera != null;
    }

    public void connectCamera() {
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = mSizeSolution.getProperPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        // The torch is set only if it was both requested and the device has a flash. Otherwise the
        // flash mode is left as it was, without any error.
        if (mTorchMode && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        mCamera.setParameters(parameters);
        if (mPortrait) {
            mCamera.setDisplayOrientation(90);
        }
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException e) {
            // A failed connect releases the camera before throwing, so isEnabled() is false and
            // the camera is free for another attempt.
            disconnectCamera();
            throw new IllegalStateException("Camera preview cannot use the surface", e);
        }
        // The size is read back rather than taken from the chosen size, because with a null choice
        // the camera keeps its default. The frame's buffer layout must match the size the camera
        // actually uses.
        final Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Checked on every frame, so the listener may be set, replaced or cleared while
                // the preview runs.
                if (mListener != null) {
                    mListener.onCameraFrame(new RgbaFrame(data, previewSize.width, previewSize.height));
                }
            }
        });
        mCamera.startPreview();
    }

    public void disconnectCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no more frames reach the listener while the camera
            // stops.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field makes a second disconnect a no-op.
            mCamera = null;
        }
    }
}
