/*
 * Bitmap scaling helpers. One decodes a file straight to a target width with a coarse subsampled
 * decode, then an exact scale. The other scales an in-memory bitmap into a bitmap that is always a
 * separate object.
 */
package com.dorrero.FangMengTong.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
    /**
     * Decodes the file scaled to the given width, keeping the aspect ratio. A width of 0 or less
     * keeps the original size. Returns null if the file cannot be decoded.
     */
    public static Bitmap createScaleBitmap(String filePath, int width) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        if (width > 0) {
            // Decode at the largest power-of-two reduction that is still at least width wide.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            // For example, a 4000 px wide image and width 900: 4000/2=2000 and 4000/4=1000 pass,
            // 4000/8=500 fails, so inSampleSize stops at 4 and the decode is about 1000 px wide.
            while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
        }
        Bitmap src = BitmapFactory.decodeFile(filePath, opts);
        if (src == null || width <= 0) {
            return src;
        }
        // The height keeps the aspect ratio using integer division; Math.max stops a very wide
        // image from getting height 0, which createScaledBitmap rejects.
        Bitmap dst = Bitmap.createScaledBitmap(src, width, Math.max(1, src.getHeight() * width / src.getWidth()), true);
        // createScaledBitmap may return src itself when the size already matches, so src is
        // recycled only when it is a different object.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }

    /**
     * Always a new bitmap, so the caller may recycle src afterwards.
     */
    public static Bitmap createScaleBitmap(Bitmap src, int w, int h) {
        Bitmap dst = Bitmap.createScaledBitmap(src, w, h, true);
        return dst != src ? dst : src.copy(src.getConfig(), false);
    }
}
