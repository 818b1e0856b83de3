/*
 * Writes bitmaps to disk or the shared media store, and reads raw resources as text. Two methods
 * compress straight to a File path and return that path. saveImageToMediaStore instead inserts a
 * MediaStore row first and streams into the Uri it gets back. ShaderRenderer uses readRawResource
 * to load its shader source. Errors are logged or printed rather than thrown, so callers can tell
 * outcomes apart only by the returned string.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BitmapSaver {
    public final static String LOG_TAG = "BitmapSaver";

    public static File getOrCreateDir(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is not checked, so the returned File may still not exist if
        // creation fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readRawResource(Context context, int res) {
        InputStream inputStream = context.getResources().openRawResource(res);

        ByteArrayOutputStream outputStream = null;
        try {
            // The buffer is sized by available() and filled with a single read. The bytes are
            // later decoded by toString with the platform default charset.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            outputStream = new ByteArrayOutputStream();
            outputStream.write(bytes);
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null comes back only when an IOException stops the method before the output stream is
        // created.
        return outputStream != null ? outputStream.toString() : null;
    }

    public static String saveIconToFile(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return "";
        }
        File imageFile = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            // Quality 90 affects lossy formats such as JPEG; PNG ignores the quality argument.
            bitmap.compress(format, 90, out);
        } catch (Exception e) {
            Log.d(LOG_TAG, "saveIcon: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    //Ignored
                }
            }
        }
        // The path is returned even when opening or compressing failed, because those errors are
        // only logged.
        return imageFile.getPath();
    }

    public static String saveBitmapToFile(Context context, Bitmap.CompressFormat format, File directory, Bitmap bitmap, String fileName) {
        Log.d(LOG_TAG, "saveBitmap: below Q");
        if (bitmap == null) {
            return "";
        }
        File imageFile = new File(directory, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            // This uses full quality 100, unlike the 90 used for icons.
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            Log.d(LOG_TAG, "saveIcon: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException exception) {
                    //Ignored
                }
            }
        }
        // As with icons, a failed write still returns the path.
        return imageFile.getPath();
    }

    /**
     * Inserts a MediaStore row under DCIM/parentPath. JPEG gets "image/jpeg" and every other
     * format is labelled "image/png". Returns null if the insert yields no Uri, an empty string if
     * the stream cannot be opened or closed, and otherwise the content Uri as a string.
     */
    public static String saveImageToMediaStore(
            Context context,
            Bitmap bitmap,
            String filename,
            String parentPath,
            Bitmap.CompressFormat compressFormat) {

        Log.d(LOG_TAG, "saveImageQ: ");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        if (compressFormat == Bitmap.CompressFormat.JPEG) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        } else {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        }
        // With parentPath "MyApp" the relative path becomes "DCIM/MyApp".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + parentPath);

        ContentResolver resolver = context.getContentResolver();
        Uri uri;
        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null insert result means no row was created, so there is nothing to stream into.
        if (uri == null) return null;
        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
            bitmap.compress(compressFormat, 100, outputStream);
            // Because close runs inside the try, a close failure also takes the catch branch and
            // returns an empty string instead of the Uri.
            outputStream.close();
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception exception) {
                    //Ignored
                }
            }
            Log.d(LOG_TAG, "saveImageQ: ", e);
            return "";
        }
        return uri.toString();
    }
}
