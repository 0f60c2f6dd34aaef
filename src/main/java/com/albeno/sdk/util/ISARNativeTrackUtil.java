/*
 * Declares native entry points for frame tracking, pose output and local recognition, all backed
 * by one native library.
 */
package com.albeno.sdk.util;

public class ISARNativeTrackUtil {

    public static native void initNative(int srcWidth, int srcHeight);

    public static native void loadPattern(String templatePicPath, int decodeImageWidth, int decodeImageHeight);

    public static native int processFrame(byte[] pixelData);

    public static native float[] getPositionAndRotation();

    public static native void initACAR(float focal_x, float focal_y, int width, int height);

    public static native int[] getTemplateSize();

    public static native int saveYPicture(byte[] pixelData, String y_name);

    public static native int processSlamARJni(byte[] pixelData);

    public static native int loadLocalRecognitionFile(String[] fileNames);
    public static native int appendingLoadLocalRecognitionFile(String[] fileNames);

    public static native String[] localRecognition(byte[] pixelData);

    public static native String[] getDatFiles();
    public static native float[] getFilterPoseJni(float[] pose, int type);
    public static native int startWithPoint(float[] point);



    static  {
        // Runs once when the class is initialised. If the library cannot be found, this throws
        // UnsatisfiedLinkError and none of the native methods can be used.
        System.loadLibrary("ISARNatvieModel");
    }

}
