/*
 * Persists one identifier string in two plain-text files, so the value can be recovered if either
 * copy is lost. One file sits under the app's private files directory; the other sits under shared
 * external storage and is keyed by a caller-supplied type. init must run first to resolve the two
 * File fields. getUID then reads the external copy, falls back to the internal one, and writes
 * whichever it found into the other file so both stay in step. Nothing here creates an identifier:
 * a value only appears once other code writes one of the files, and getUID returns an empty string
 * until then.
 */
package com.tds.xdg.architecture.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Single-element enum, so the two file references are shared process-wide through INSTANCE.
 */
public enum GUIDHelper {
    INSTANCE;

    /**
     * Used as the folder name in both storage locations; the leading dot keeps the folder out of
     * default file listings.
     */
    private static final String TAG = ".tds_GUIDHelper";
    private static final String GUID_KEY = "GUID";

    /**
     * Null until init resolves it; getUID skips any copy whose field is still null.
     */
    private File mInternalCacheFile;
    private File mExternalCacheFile;

    public void init(Context context, String type) {
        // Set-up is skipped once either field points at a file that already exists on disk, so a
        // later call with a different type keeps the first external path.
        if (mExternalCacheFile == null || !mExternalCacheFile.exists()) {
            if (mInternalCacheFile == null || !mInternalCacheFile.exists()) {
                initInternalFile(context);
                initExternalFile(context, type);
            }
        }
    }

    private boolean checkPermission(Context context) {
        int writePermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        return writePermission == PackageManager.PERMISSION_GRANTED
                && readPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void initInternalFile(Context context) {
        String subDirectory = context.getFilesDir() + File.separator + TAG;
        try {
            File directory = new File(subDirectory);
            // If mkdirs fails, mInternalCacheFile stays null, and getUID treats that as no
            // internal copy.
            if (directory.exists() || directory.mkdirs()) {
                String filePath = subDirectory + File.separator + GUID_KEY;
                mInternalCacheFile = new File(filePath);
                if (mInternalCacheFile.exists()) {
                    TDSLogger.i( "GUID internal file is exists");
                } else {
                    boolean createNewFileResult = mInternalCacheFile.createNewFile();
                    TDSLogger.i( "GUID internal file createNewFile result: " + createNewFileResult);
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init internalFile error: " + e.getMessage());
        }
    }

    private void initExternalFile(Context context, String type) {
        // From Android 11 the code requires all-files access; earlier versions need both legacy
        // storage permissions. Without them mExternalCacheFile stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                TDSLogger.i( "No Environment.isExternalStorageManager "+
                        "storage permission!");
                return;
            }
        } else if (!checkPermission(context)) {
            TDSLogger.i( "No write and read storage permission!");
            return;
        }

        String subDirectory = Environment.getExternalStorageDirectory()
                + File.separator + TAG;
        try {
            File directory = new File(subDirectory);
            if (directory.exists() || directory.mkdirs()) {
                // The type suffix gives each type its own external file; for example, type "game"
                // gives GUID_game inside the shared folder.
                String filePath = subDirectory + File.separator + GUID_KEY
                        + "_" + type;
                mExternalCacheFile = new File(filePath);
                if (mExternalCacheFile.exists()) {
                    TDSLogger.i( "GUID external file is exists");
                } else {
                    boolean createNewFileResult = mExternalCacheFile.createNewFile();
                    TDSLogger.i( "GUID external file createNewFile result: " + createNewFileResult);
                }
            }
        } catch (Exception e) {
            TDSLogger.e("GUIDHelper init externalFile error: " + e.getMessage());
        }
    }

    public String getUID() {
        String uid = "";

        // The external copy is tried first. readGUIDFromFile gives null for an empty file or a
        // read error, and TextUtils.isEmpty treats null and "" alike.
        if (mExternalCacheFile != null) {
            String externalCacheUID = readGUIDFromFile(mExternalCacheFile.getAbsolutePath());
            TDSLogger.i( "read external cache uid: " + externalCacheUID);
            uid = externalCacheUID;
        }
        if (!TextUtils.isEmpty(uid)) {
            if (mInternalCacheFile != null) {
                // Mirrors the value into the internal file, so a later loss of external storage
                // still leaves a copy.
                writeGUIDToFile(mInternalCacheFile.getAbsolutePath(),uid);
            }
            return uid;
        }


        if (mInternalCacheFile != null) {
            String internalCacheUID = readGUIDFromFile(mInternalCacheFile.getAbsolutePath());
            TDSLogger.i( "read internal cache uid: " + internalCacheUID);
            uid = internalCacheUID;
        }
        if (!TextUtils.isEmpty(uid)) {
            if (mExternalCacheFile != null) {
                // Restores the external copy from the internal one, for example after the shared
                // file was deleted.
                writeGUIDToFile(mExternalCacheFile.getAbsolutePath(),uid);
            }
            return uid;
        }
        return "";
    }

    private String readGUIDFromFile(String filePath) {
        // Only the first line counts as the identifier; readLine yields null for an empty file,
        // which getUID treats as missing.
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            return br.readLine();
        } catch (IOException e) {
            TDSLogger.e(e.getMessage());
            return null;
        }
    }

    private void writeGUIDToFile(String filePath, String uid) {
        // FileWriter truncates the file first, so it ends up holding exactly uid with no trailing
        // newline.
        try (Writer writer = new FileWriter(filePath)) {
            writer.write(uid);
        } catch (IOException e) {
           TDSLogger.e(e.getMessage());
        }
    }
}
