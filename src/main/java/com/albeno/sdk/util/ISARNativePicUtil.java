/*
 * Converts packed RGB bytes into opaque ARGB pixel ints and declares native methods that combine
 * or convert images named by string arguments.
 */
package com.albeno.sdk.util;

public class ISARNativePicUtil {


    /**
     * Packs each three bytes into one pixel. A 7-byte input gives 3 entries: two full pixels, then
     * opaque black for the leftover byte. Empty input returns null.
     */
    public static int[] covertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0)
            return null;
        boolean arraySizeIsPerfect = (size % 3 == 0);
        int linesize = size / 3;
        if (!arraySizeIsPerfect) {
            linesize++;
        }

        int[] result = new int[linesize];

        if (arraySizeIsPerfect) {
            for (int i = 0; i < result.length; i++) {
                int R = convertByteToInt(data[i * 3 + 0]) << 16;
                int G = convertByteToInt(data[i * 3 + 1]) << 8;
                int B = convertByteToInt(data[i * 3 + 2]);
                // Alpha is forced to 0xff, so bytes 0x12, 0x34, 0x56 give 0xff123456.
                result[i] = R | G | B | 0xff000000;
            }
        } else {
            for (int i = 0; i < (result.length - 1); i++) {
                int R = convertByteToInt(data[i * 3 + 0]) << 16;
                int G = convertByteToInt(data[i * 3 + 1]) << 8;
                int B = convertByteToInt(data[i * 3 + 2]);
                result[i] = R | G | B | 0xff000000;
            }

            // Trailing incomplete triple becomes opaque black
            result[result.length - 1] = 0xff000000;
        }

        return result;
    }


    /**
     * Rebuilds the byte's unsigned value from its two nibbles, so -1 (0xFF) gives 15*16+15 = 255
     * rather than -1.
     */
    public static int convertByteToInt(byte data) {

        int heightBit = (data >> 4) & 0x0F;
        int lowBit = 0x0F & data;
        return heightBit * 16 + lowBit;
    }


    public static native int combineBitmap(String left, String top, String combine);
    public static native int combineBottomBitmap(String left, String top, String combine);

    public static native void rgb2gray(String left, String top);

    public static native int combineWeatherBitmapAll(String left, String average, String current, String filter, String combine);

    public static native int combineWeatherBitmap(String left, String top, String combine);

}
