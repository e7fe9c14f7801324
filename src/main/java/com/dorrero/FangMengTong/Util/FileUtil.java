/*
 * Keeps the app's files under one folder, which getAppStorageDirectory picks again on every call.
 * Image caching works in two steps: getImageLocalPath turns a URL into a fixed file path, and
 * downloadImage fills that path over HTTP and deletes it again if the transfer fails. saveBitmap
 * writes a JPEG into the same folder and returns the path that getBitmapBase64 later reads back as
 * Base64 text. getFileIntent is static and needs no context.
 */
package com.dorrero.FangMengTong.Util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Files of the app: the storage folder (external files folder, or the internal one when there is
 * no external storage), the image cache inside it, and saved pictures.
 */
public class FileUtil {
    private Context context;

    public FileUtil(Context context) {
        this.context = context;
    }

    public String getAppStorageDirectory() {
        // getExternalFilesDir returns null when shared storage is not available, hence the
        // fallback to the internal files folder. The choice is made per call, so it can differ
        // between calls.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getPath();
    }

    /**
     * Intent that opens the downloaded APK with the package installer.
     */
    public static Intent getFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Cache file for an image URL, named by the URL's MD5. The file may not exist yet.
     */
    public String getImageLocalPath(String url) {
        File dir = new File(getAppStorageDirectory(), "images");
        dir.mkdirs();
        // String.valueOf turns a null url into the text "null", so even a null url gets a path.
        // The same URL always maps to the same file name, which is how a later lookup finds the
        // cached image.
        return new File(dir, DigestUtils.md5Hex(String.valueOf(url))).getPath();
    }

    /**
     * Fetches url with a plain GET into localPath. Returns false, leaving no file, on any failure.
     */
    public boolean downloadImage(String url, String localPath) {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            // Any status other than 200 returns before a file is opened, so nothing is written.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(localPath);
            try {
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            FmtLog.debug("download image failed: " + url, e);
            // Removes a partly written file so that a later check of the cache path does not find
            // a truncated image.
            new File(localPath).delete();
            return false;
        }
    }

    /**
     * Saves bm as a JPEG named fileName in the storage folder and returns its path.
     */
    public String saveBitmap(String fileName, Bitmap bm, int quality) throws IOException {
        File dir = new File(getAppStorageDirectory());
        dir.mkdirs();
        File file = new File(dir, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /**
     * Base64 of the file at the path saveBitmap returned.
     */
    public String getBitmapBase64(String fileName) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "r");
            try {
                // Reads the whole file into memory in one go.
                byte[] data = new byte[(int) file.length()];
                file.readFully(data);
                return Base64.encodeBase64String(data);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            // Read failures surface as an unchecked exception, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
