/*
 * Stand-in for GPUImage (a renderer on OpenGL ES, which this host lacks): it holds the image and
 * the filter, runs no shader, and saves the image it holds.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Writes the image as a JPEG into folderName of the public Pictures directory and reports the
     * file's Uri, or null when it could not be written.
     */
    public void saveToPictures(String folderName, String fileName, OnPictureSavedListener listener) {
        // Saves the unfiltered image synchronously; GPUImage applies the filter first and saves in
        // the background.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        File file = new File(folder, fileName);
        Uri uri = null;
        if (image != null && (folder.isDirectory() || folder.mkdirs())) {
            try (OutputStream out = new FileOutputStream(file)) {
                if (image.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    uri = Uri.fromFile(file);
                }
            } catch (IOException e) {
                uri = null;
            }
        }
        listener.onPictureSaved(uri);
    }
}
