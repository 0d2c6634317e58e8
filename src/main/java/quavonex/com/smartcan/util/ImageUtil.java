/*
 * Helpers for photos: naming a new file in the app's pictures folder, writing a bitmap to it as
 * JPEG, decoding a large image at reduced size, centre-cropping, and resolving a content URI to a
 * file path.
 */
package quavonex.com.smartcan.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import quavonex.com.smartcan.application.App;

public class ImageUtil {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /* 应用外部存储Pictures目录下的新图片文件 */
    public static File getFileName() {
        File dir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Needs App.onCreate to have run. The name is unique only to the millisecond, so two calls
        // in the same millisecond return the same file.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static void saveBitmapFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved at quality 90. Write errors are only printed, so the caller cannot tell
            // whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /* 按采样率缩小到不超过 MAX_WIDTH x MAX_HEIGHT 左右 */
    public static Bitmap getSmallbitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubling keeps the sample a power of two. For a 3000x4000 photo: at sample 2, 3000/4 =
        // 750 >= 480, so the sample becomes 4. At 4, 375 and 500 are both under the limits, so the
        // decoded image is about 750x1000, still above 480x800.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH || options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /* 居中裁剪并缩放到指定大小 */
    public static Bitmap cropImage(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Non-file URIs are looked up in the media store's data column. A null cursor or an empty
        // result gives null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
