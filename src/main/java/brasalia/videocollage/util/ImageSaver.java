/*
 * Saves a bitmap as a full-quality PNG in a folder under external storage, and can pass a saved
 * path to the media scanner so galleries list it. One shared instance is made on the first
 * getInstance call, and it keeps the application context that addToGallery scans with.
 */
package brasalia.videocollage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to external storage and hands finished files to the media scanner.
 */
public class ImageSaver {
    private static ImageSaver instance;
    private Context context;

    private ImageSaver(Context context) {
        // Holding the application context keeps the shared instance from pinning the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    public static ImageSaver getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSaver(context);
        }
        return instance;
    }

    /**
     * Saves the bitmap as a PNG named by the current time in the given folder of external storage,
     * creating the folder if needed. A write failure is only printed.
     */
    public File save(Bitmap bitmap, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // Files are named by the clock in milliseconds, so a second save in the same millisecond
        // and folder overwrites the first.
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public void addToGallery(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
