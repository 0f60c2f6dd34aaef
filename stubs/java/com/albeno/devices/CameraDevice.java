package com.albeno.devices;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the device camera that the AR SDK drives (not rebuilt here). It opens, switches
 * between back and front, lights the torch of the back camera, and gives a frame picture: the file
 * named by the system property "yixun.camera.frame", else a blank black frame.
 */
public class CameraDevice {
    public static final String FRAME_PROPERTY = "yixun.camera.frame";

    private boolean open;
    private boolean front;
    private boolean torch;

    public void open(boolean front) {
        this.front = front;
        open = true;
        torch = false;
    }

    public void close() {
        open = false;
        torch = false;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isFront() {
        return front;
    }

    /** Only an open back camera has a torch; returns whether it is lit. */
    public boolean setTorch(boolean on) {
        torch = on && open && !front;
        return torch;
    }

    /** JPEG bytes of the current frame, or null while closed. */
    public byte[] takePicture() throws IOException {
        if (!open) {
            return null;
        }
        String path = System.getProperty(FRAME_PROPERTY);
        if (path != null && new File(path).isFile()) {
            return Files.readAllBytes(new File(path).toPath());
        }
        Bitmap blank = Bitmap.createBitmap(48, 64, Bitmap.Config.RGB_565);
        blank.eraseColor(Color.BLACK);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
