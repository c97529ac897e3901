/*
 * Shrinks image files so neither side exceeds MAX_BOUND pixels and re-saves them as JPEG under new
 * width-height_millis names; it also reads sizes with bounds-only decodes and computes
 * power-of-two sample sizes. resizeImage reads only the bounds first. It then either re-saves a
 * small image as it is, or decodes with a sample factor and scales the remainder with a Matrix. In
 * both cases it hands the bitmap to saveBmp, and the caller gets the new path, or the original
 * path when saving or any step fails.
 */
package com.pritatia.game.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.image.LocalImageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 *
 */
public class ImageUtils {

    private static int MAX_BOUND = 1000;
    private static String POSTFIX_PNG = ".png";

    /**
     * 缩放图片路径
     *
     * @param filePath
     * @return 新的图片路径
     */
    public static String resizeImage(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            // 图片大小小于 MAX_BOUND 不需要resize
            if (options.outWidth <= MAX_BOUND && options.outHeight <= MAX_BOUND) {
                Bitmap smallBmp;
                BitmapFactory.Options optionsSmall = new BitmapFactory.Options();
                optionsSmall.inJustDecodeBounds = false;
                // Images within bounds are still fully decoded and re-saved as JPEG, but under
                // LocalImageManager.getPath() instead of the cache dir, concatenated directly to
                // the width-height_millis name.
                smallBmp = BitmapFactory.decodeFile(filePath, optionsSmall);
                String newImage = LocalImageManager.getPath() + options.outWidth + "-" + options.outHeight + "_" + System.currentTimeMillis();
                String newImagePath = newImage + ".jpg";
                return saveBmp(smallBmp, newImagePath) ? newImagePath : filePath;
            }

            if (options.outHeight > options.outWidth) {
                // Ceiling division of the longer side by MAX_BOUND, e.g. a 2500 by 1200 image
                // gives (2500 + 999) / 1000 = 3.
                options.inSampleSize = (options.outHeight + MAX_BOUND - 1) / MAX_BOUND;
            } else {
                options.inSampleSize = (options.outWidth + MAX_BOUND - 1) / MAX_BOUND;
            }

            float scale = 1;
            options.inJustDecodeBounds = false;

            BufferedInputStream bufferedInputStream = new BufferedInputStream(
                    new FileInputStream(new File(filePath)));
            Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            bufferedInputStream.close();

            // After the sampled decode the out fields hold the decoded size; if its longer side
            // still exceeds MAX_BOUND it is scaled to exactly MAX_BOUND, e.g. a decoded width of
            // 1250 gives scale 1000 / 1250 = 0.8.
            if (options.outWidth > MAX_BOUND || options.outHeight > MAX_BOUND) {
                if (options.outHeight > options.outWidth) {
                    scale = (float) MAX_BOUND / options.outHeight;
                } else {
                    scale = (float) MAX_BOUND / options.outWidth;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // Named by the final bitmap size plus the current millis, so calls in different
            // milliseconds produce different paths.
            String newImage = AppContext.getInstance().getContext().getCacheDir() + File.separator + bitmap.getWidth() + "-" + bitmap.getHeight() + "_" + System.currentTimeMillis();
            String newImagePath = newImage + ".jpg";

            return saveBmp(bitmap, newImagePath) ? newImagePath : filePath; // return resized image path
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            // OOM
            outOfMemoryError.printStackTrace();
        }
        // Any exception escaping saveBmp also ends here.
        return filePath; // if error occur, return original
    }

    public static String getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth + "*" + options.outHeight;
    }

    /**
     * 保存图片
     *
     * @param bmp
     *            要保存的bitmap
     * @param newImage
     *            新图片路径
     * @return 是否成功
     */
    public static boolean saveBmp(Bitmap bmp, String newImage) {
        boolean success = false;
        File newImageFile = new File(newImage);
        FileOutputStream out = null;

        try {
            // An existing file is deleted first so createNewFile can succeed; if it still returns
            // false, nothing is written and false comes back.
            if (newImageFile.exists()) {
                newImageFile.delete();
            }

            if (newImageFile.createNewFile()) {
                out = new FileOutputStream(newImageFile);
                // Always JPEG at quality 80, whatever extension newImage carries.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
                success = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Only IOException is caught, so other exceptions propagate after this close;
                // closing an already closed FileOutputStream is harmless.
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

        return success;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Doubles inSampleSize while half the width over it stays above reqWidth. For example,
        // width 4000 and reqWidth 500 step through 1, 2, then 4, stopping because 2000 / 4 = 500
        // is not above 500, and decode to width 1000; widths at or under reqWidth give 1.
        if (width > reqWidth) {
            final int halfWidth = width / 2;
            while (halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
