package com.albeno.devices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the screen recorder of the Unity/AR SDK side (not rebuilt here): recording runs
 * between start and stop, and stop writes the smallest MP4 file (its "ftyp" box) to the path.
 */
public class ScreenRecorder {
    private String path;

    public boolean isRecording() {
        return path != null;
    }

    public void start(String path) {
        this.path = path;
    }

    /** Ends the recording; returns the written file's path, or null if none was running. */
    public String stop() throws IOException {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1'});
        }
        String done = path;
        path = null;
        return done;
    }
}
