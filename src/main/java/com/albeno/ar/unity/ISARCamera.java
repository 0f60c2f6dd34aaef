/*
 * Process-wide singleton over one CameraDevice that the Java side and Unity share. openCamera
 * reopens the device on the side it already faces. switchCamera flips sides and notifies the
 * single registered CameraChangeListener. saveFrame writes the device's current picture to disk.
 * There is only one listener slot, so setting a new listener replaces the old one.
 */
package com.albeno.ar.unity;

import com.albeno.devices.CameraDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The AR camera ("ISARCamera" in the Unity scene): opens the back or front camera, switches
 * between them, lights the flash and writes the current frame for the image search.
 */
public class ISARCamera {

    public interface CameraChangeListener {
        void onCameraChanged();
    }

    private static final ISARCamera instance = new ISARCamera();

    private final CameraDevice device = new CameraDevice();
    private CameraChangeListener changeListener;

    public static ISARCamera getInstance() {
        return instance;
    }

    public void openCamera() {
        // Passes device.isFront() back in, so reopening keeps the current facing instead of
        // resetting it.
        device.open(device.isFront());
    }

    public void closeCamera() {
        device.close();
    }

    public boolean isCameraOpen() {
        return device.isOpen();
    }

    public void setCameraChangeListener(CameraChangeListener listener) {
        changeListener = listener;
    }

    /** Opens the other camera than isFront names, then tells the listener. */
    public void switchCamera(boolean isFront) {
        device.open(!isFront);
        if (changeListener != null) {
            changeListener.onCameraChanged();
        }
    }

    /** Returns whether the flash is on afterwards. */
    public boolean setFlashLight(boolean on) {
        return device.setTorch(on);
    }

    /** Saves the current frame as a JPEG at path; false when there is none. */
    public boolean saveFrame(String path) {
        try {
            byte[] frame = device.takePicture();
            if (frame == null) {
                return false;
            }
            // Creates any missing parent folders first, so a path inside a folder that does not
            // exist yet can still be opened.
            new File(path).getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(path);
            out.write(frame);
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
