/*
 * onCreate does all the work in one pass: it reads the extras, loads the picture through
 * loadBitmap, optionally crops and scales it, saves it through ImageUtils.saveBmp and returns the
 * file Uri. An unreadable picture or a failed save ends with RESULT_CANCELED and no result intent.
 */
package com.pritatia.game.common.picturecrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.pritatia.game.common.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪：按 aspectX:aspectY 裁取图片中间部分，缩放到 outputX x outputY，
 * 存为应用缓存目录下的 JPEG 文件，以 file:// Uri 作为结果返回。
 * 没有界面，在 onCreate 中完成后关闭。
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("image-path");
        boolean isContent = intent.getBooleanExtra("isContent", false);
        // Only the string "true" turns cropping on; a boolean extra reads as null here and leaves
        // it off.
        boolean crop = "true".equals(intent.getStringExtra("crop"));
        // Zero, the default for the ratio and the output size, skips the crop or the scaling step
        // below.
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        boolean scale = intent.getBooleanExtra("scale", true);
        boolean returnData = intent.getBooleanExtra("return-data", false);

        // 读取图片
        Bitmap bitmap = loadBitmap(imagePath, isContent);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // 按宽高比裁取中间部分
        if (crop && aspectX > 0 && aspectY > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            // Tries the full width first and falls back to the full height if the crop would be
            // too tall; integer division truncates. Example: 1000x800 at 1:1 gives 1000 rows, more
            // than 800, so the crop is 800x800 at offset (100, 0).
            int cropHeight = width * aspectY / aspectX;
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = height * aspectX / aspectY;
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        }

        // 缩放到输出大小
        if (scale && outputX > 0 && outputY > 0) {
            // Scaling sets both sides directly, so the picture is stretched when outputX:outputY
            // differs from the cropped ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, true);
        }

        // 保存图片
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // The timestamp in the name gives each run a new file in the cache directory.
        if (!ImageUtils.saveBmp(bitmap, file.getPath())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent result = new Intent();
        result.setData(Uri.fromFile(file));
        if (returnData) {
            // The bitmap travels in the extra as well as in the file.
            result.putExtra("data", bitmap);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * image-path is a file path, or a content Uri string when isContent is set.
     * Returns null when the picture cannot be read.
     */
    private Bitmap loadBitmap(String imagePath, boolean isContent) {
        InputStream in = null;
        try {
            if (isContent) {
                in = getContentResolver().openInputStream(Uri.parse(imagePath));
            } else {
                in = new FileInputStream(imagePath);
            }
            // decodeStream returns null for data it cannot decode, which onCreate treats like a
            // read error.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
