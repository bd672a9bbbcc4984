package elmevan.wjw.theboat.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers for uploads.
 */
public class ImageTools {
    /** Longest side, in px, of an image after compression. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Writes a scaled-down JPEG copy of the image at srcPath to destPath, synchronously, so the
     * caller can upload destPath right after. Returns false when the source cannot be decoded or
     * the copy cannot be written.
     */
    public static boolean compressImage(String srcPath, String destPath) {
        // Read the size first, then decode with a power-of-two sample size that keeps the longest
        // side near MAX_SIDE.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }
        File dest = new File(destPath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
