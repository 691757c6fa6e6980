package com.melvolor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvolor.application.ApplicationController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * File helpers: appending log and CSV lines, reading text files back, downloading files and
 * decoding downloaded images at a reduced size.
 */
public class FileUtils {

    private static FileUtils instance;

    private FileUtils() {
    }

    /**
     * Lazily created singleton. Synchronized so two threads never build two instances.
     */
    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * Appends text as one line to dir/fileName under the app's external files directory (internal
     * files directory when no external storage is mounted). Both names may start with "/", e.g.
     * writeToFile(log, "/com.melvolor", "/location_update_logs.txt"). Failures are only logged.
     */
    public static void writeToFile(String text, String dir, String fileName) {
        Context context = ApplicationController.getContext();
        // Without a context there is no files directory, so the line is dropped instead of
        // throwing.
        if (context == null) {
            Logger.debug("writeToFile skipped, no application context: " + fileName);
            return;
        }
        // getExternalFilesDir returns null when external storage is unavailable.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // A child path starting with "/" is still resolved under its parent, so "/com.melvolor"
        // becomes base/com.melvolor.
        appendLine(new File(new File(base, dir), fileName), text);
    }

    /**
     * Appends one CSV row to dirPath/fileName (dirPath is an absolute directory such as
     * ApplicationController.CSV_DIR_PATH), creating the directory when needed.
     */
    public static void writeCsv(String message, String dirPath, String fileName) {
        appendLine(new File(dirPath, fileName), message);
    }

    /**
     * Synchronized on the class, so appends from different threads never interleave within one
     * file.
     */
    private static synchronized void appendLine(File file, String line) {
        File parent = file.getParentFile();
        // The exists check comes first because mkdirs also returns false when the directory is
        // already there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.error("Cannot create directory " + parent);
            return;
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(line == null ? "" : line);
            // A null line writes an empty line. The break is added only when missing, so "abc\n"
            // and "abc" both leave exactly one line.
            if (line == null || !line.endsWith("\n")) {
                writer.write("\n");
            }
        } catch (IOException e) {
            Logger.error("Cannot write " + file + ": " + e.getMessage());
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The lines of a text file; an empty list when the file is missing or unreadable.
     */
    public static ArrayList<String> readFile(String path) {
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            // readLine strips the line terminators, and blank lines come back as "".
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // A missing file is a FileNotFoundException and lands here. A failure partway through
            // returns the lines read so far.
            Logger.debug("Cannot read " + path + ": " + e.getMessage());
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    /**
     * A file name for a downloaded URL: its last path segment without the query, with characters
     * unsafe in file names replaced by "_". Falls back to a name built from the URL's hash.
     */
    public static String generateFileNameFromUrl(String url) {
        // A null url is handled as "", but the fallback hashes String.valueOf(url), which is
        // "null".
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // toHexString is unsigned, so a negative hash still gives plain hex digits.
        return name.length() > 0 ? name : "file_" + Integer.toHexString(String.valueOf(url).hashCode());
    }

    /**
     * Decodes an image file scaled down by a power of two so it is at least reqWidth x reqHeight;
     * null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles only while both halved sides stay at least the requested size. Example:
        // 4000x3000 with 1000x700 requested gives 2, then 4 (1000x750), and stops because 500 <
        // 1000.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public boolean createDirIfNotExists(String path) {
        File dir = new File(path);
        // exists is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Downloads url into localPath. A partial file is deleted when the download fails.
     */
    public void copyFileFromURL(String url, String localPath) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both the connect and each read wait give up after 30 s, so a stalled transfer fails
        // instead of hanging.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        InputStream in = null;
        OutputStream out = null;
        File file = new File(localPath);
        try {
            // Any status but 200 fails before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // Closed before the delete so the handle is released. Nulled so the finally block
            // skips it.
            closeQuietly(out);
            out = null;
            // This also runs when the status check fails, so an earlier file at localPath is
            // removed then too.
            file.delete();
            throw e;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            connection.disconnect();
        }
    }

    /**
     * Close failures are swallowed, so they never replace the result or the exception being
     * thrown.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
