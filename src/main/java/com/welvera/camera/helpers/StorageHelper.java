package com.welvera.camera.helpers;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where captured pictures and recordings go: a "Hik" folder in the shared Pictures and Movies
 * folders, registered with the media store so the gallery shows them.
 */
public class StorageHelper
{
    private static final String TAG = "HIK_P_StorageHelper";
    private static final String FOLDER = "Hik";

    private StorageHelper()
    {
    }

    /**
     * The path of a new file for a recording with this name.
     */
    public static String createHikFile(String name)
    {
        // Only builds the path and creates the folder; the file itself is written by the
        // recording.
        return new File(folder(Environment.DIRECTORY_MOVIES), name).getPath();
    }

    /**
     * Writes the picture as PNG and lets the media scanner register it; returns its path, or null
     * when it could not be written.
     */
    public static String saveImage(Application app, Bitmap bitmap, String name)
    {
        File file = new File(folder(Environment.DIRECTORY_PICTURES), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            Log.e(TAG, "Picture not saved: " + file, e);
            return null;
        }
        // Runs only after the stream is closed, so the scanner sees the complete file. The scan is
        // asynchronous and its callback is not used.
        MediaScannerConnection.scanFile(app, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        return file.getPath();
    }

    /**
     * Lets the media scanner register a finished recording (it reads the duration from the file);
     * returns its path.
     */
    public static String addVideoToMediaStore(Application app, String name, String path, int durationMs)
    {
        // durationMs is only logged; the scanner reads the duration from the file.
        Log.v(TAG, "Video " + name + " (" + durationMs + " ms) saved to " + path);
        MediaScannerConnection.scanFile(app, new String[]{path}, new String[]{"video/mp4"}, null);
        return path;
    }

    private static File folder(String type)
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(type), FOLDER);
        // The result of mkdirs is not checked: an existing folder also returns false, and a folder
        // that cannot be made shows up later as the IOException in saveImage.
        folder.mkdirs();
        return folder;
    }
}
