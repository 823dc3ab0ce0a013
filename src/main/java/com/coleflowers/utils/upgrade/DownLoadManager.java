package com.coleflowers.utils.upgrade;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
    /**
     * Downloads the file at path into external storage, setting the dialog's max and progress as
     * it goes; throws when there is no external storage or the download fails.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new IOException("external storage is not mounted");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // This is -1 when the server sends no length.
        pd.setMax(conn.getContentLength());
        // Always the same name at the storage root; FileOutputStream truncates any earlier
        // update.apk.
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        try (InputStream is = conn.getInputStream(); OutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int total = 0;
            for (int len; (len = is.read(buffer)) != -1; ) {
                fos.write(buffer, 0, len);
                // total counts the bytes written so far, in the same unit as the max set from the
                // content length.
                total += len;
                pd.setProgress(total);
            }
        }
        return file;
    }
}
