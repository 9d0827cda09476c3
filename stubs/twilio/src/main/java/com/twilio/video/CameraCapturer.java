// Stand-in for the Twilio Video SDK (com.twilio.video), which cannot be had here: plain Java, no media.
package com.twilio.video;

import android.content.Context;

/**
 * Holds which camera is in use; switching reports back to the listener.
 */
public final class CameraCapturer {

    public enum CameraSource {
        FRONT_CAMERA,
        BACK_CAMERA
    }

    public interface Listener {
        void onFirstFrameAvailable();

        void onCameraSwitched();

        void onError(int errorCode);
    }

    private final Listener listener;
    private CameraSource cameraSource;

    public CameraCapturer(Context context, CameraSource cameraSource, Listener listener) {
        this.cameraSource = cameraSource;
        this.listener = listener;
    }

    public void switchCamera() {
        cameraSource = cameraSource == CameraSource.FRONT_CAMERA ? CameraSource.BACK_CAMERA : CameraSource.FRONT_CAMERA;
        Room.post(listener::onCameraSwitched);
    }
}
