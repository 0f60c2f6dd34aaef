/*
 * Center-crops a bitmap to a target box: it scales the bitmap so it covers the box with its aspect
 * ratio kept, then cuts out the centered region. Width and height are swapped when needed, so the
 * crop is always portrait, with the shorter side as its width.
 */
package com.albeno.ar.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class ClipBitmapUtil  {

    public BitmapDrawable getClipBitmapDrawable(Bitmap bitmap, int width, int height) {
        // tempWidth 取较小的边, tempHeight 取较大的边
        int tempWidth = width, tempHeight = height;
        if (width > height) {
            tempWidth = height;
            tempHeight = width;
        }
        float scaleValue = (float) bitmap.getHeight() / (float) bitmap.getWidth();
        float scaleValue2 = (float) tempHeight / tempWidth;
        int startX = 0, startY = 0;
        Bitmap halfBitmap = null;
        // The target is relatively taller than the source, so the image is scaled to the target
        // height and trimmed at the sides: a 400x300 source into 100x200 becomes 266x200 (integer
        // division), with startX (266 - 100) / 2 = 83.
        if (scaleValue2 > scaleValue) {
            float sizeWidth = bitmap.getWidth() * tempHeight / bitmap.getHeight();
            halfBitmap = Bitmap.createScaledBitmap(bitmap, (int) sizeWidth, tempHeight, false);
            startX = (int) ((sizeWidth - tempWidth) / 2.0f);
        } else if (scaleValue > scaleValue2) {
            float sizeHeight = tempWidth * scaleValue;
            halfBitmap = Bitmap.createScaledBitmap(bitmap, tempWidth, (int) sizeHeight, false);
            startY = (int) ((sizeHeight - tempHeight) / 2.0f);
        } else {
            halfBitmap = Bitmap.createScaledBitmap(bitmap, tempWidth, tempHeight, false);
        }

        BitmapDrawable drawable;
        // When both offsets are non-negative the centered crop is taken; otherwise the scaled
        // bitmap is returned without cropping.
        if (startX >= 0 && startY >= 0) {
            Bitmap clipBitmap = Bitmap.createBitmap(halfBitmap, startX, startY, tempWidth, tempHeight);
            drawable = new BitmapDrawable(clipBitmap);
        } else {
            drawable = new BitmapDrawable(halfBitmap);
        }
        return drawable;
    }
}
