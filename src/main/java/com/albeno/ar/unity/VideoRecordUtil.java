/*
 * Declares a recording session's calls: open an encoder with path and size, add raw frame bytes,
 * end.
 */
package com.albeno.ar.unity;

public class VideoRecordUtil {
    int frameCount = 0;
    public VideoRecordUtil(){

    }

    public void openEncoder(String videoPath, int width, int height){
    }


    public void addVideoFrameBuffer(byte[] frameData) {
    }

    public void EndRecord(){
    }
}
