/*
 * Unpacks a zip archive into the folder returned by AppHelper.getApkFolderPath, writing each entry
 * under that folder and skipping any entry whose canonical path falls outside it. All three
 * extract methods set one static target path at the start of each run and copy entries in
 * 1024-byte chunks. extractAndStoreKeys then also records a value from ClipArtSettings in one of
 * four SharedPreferences files, chosen from the name of the last entry read. That step needs the
 * constructor that takes settings, since only that constructor opens the preference files. Every
 * exception during extraction is caught and dropped, so a failed run keeps whatever files were
 * already written.
 */
package com.callavex.girl.bikini.photo.suit.gbputils;

import android.content.Context;
import android.content.SharedPreferences;

import com.callavex.girl.bikini.photo.suit.constants.AppConstants;
import com.callavex.girl.bikini.photo.suit.model.ClipArtSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ClipArtUnzipper {
    private File zipFile;
    private Context context;
    private InputStream inputStream;
    /**
     * Static, so a path set by one instance's extract call is seen by every instance; when
     * getApkFolderPath throws, the previous value stays in use.
     */
    private static String storagePath = "/sdcard";
    AppHelper pathResolver;
    ClipArtSettings settings;
    SharedPreferences prefsPhoto;
    SharedPreferences prefsClipArt;
    SharedPreferences prefsFont;
    SharedPreferences prefsSticker;

    public ClipArtUnzipper() {
    }

    /**
     * A failure while building AppHelper is swallowed and leaves pathResolver null; the later
     * getApkFolderPath call then throws, is caught, and extraction uses whatever storagePath
     * already holds.
     */
    public ClipArtUnzipper(Context context, File zipFile) {
        this.zipFile = zipFile;
        this.context = context;
        try {
            pathResolver = new AppHelper(context);
            ensureDirectory("");
        } catch (Exception ignored) {
        }
    }

    /**
     * The only constructor that fills settings and the four preference handles that
     * extractAndStoreKeys writes to; each handle is a private preferences file named by an
     * AppConstants key.
     */
    public ClipArtUnzipper(Context context, File zipFile, ClipArtSettings settings) {
        this.zipFile = zipFile;
        this.context = context;
        this.settings = settings;
        try {
            prefsClipArt = this.context.getSharedPreferences(AppConstants.SUIT_UPDATE, Context.MODE_PRIVATE);
            prefsPhoto = this.context.getSharedPreferences(AppConstants.BACKGROUND_UPDATE, Context.MODE_PRIVATE);
            prefsSticker = this.context.getSharedPreferences(AppConstants.EMOJI_UPDATE, Context.MODE_PRIVATE);
            prefsFont = this.context.getSharedPreferences(AppConstants.FONT_UPDATE, Context.MODE_PRIVATE);
            pathResolver = new AppHelper(context);
            ensureDirectory("");
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other constructors this one has no try block, so an exception from AppHelper
     * reaches the caller.
     */
    public ClipArtUnzipper(Context context, File zipFile, String contentPath) {
        this.zipFile = zipFile;
        this.context = context;
        pathResolver = new AppHelper(context);
        ensureDirectory("");
    }

    /**
     * Creates the folder and any missing parents unless it is already a directory; the result of
     * mkdirs is not checked, so a failure here is silent.
     */
    private void ensureDirectory(String localPath) {
        File f = new File(localPath);
        if (localPath.length() >= 0 && !f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Maps an entry name to a file under storagePath and returns null when the canonical result
     * lies outside that folder. For storagePath /data/x, the entry a/b.png resolves to
     * /data/x/a/b.png and is kept, while ../y resolves to /data/y and is rejected. The appended
     * separator stops a sibling such as /data/xy from passing the prefix test. An IOException from
     * getCanonicalPath propagates to the caller's outer catch and ends the whole run.
     */
    private File resolveEntry(String entryName) throws IOException {
        File target = new File(storagePath, entryName);
        String basePath = new File(storagePath, "").getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            return null;
        }
        return target;
    }

    /**
     * Extracts in the same way as extractFiles, then uses only the last entry's name to choose
     * which preference to update. The folder checks run in a fixed order, so a name containing
     * several folder constants updates only the first match.
     */
    public void extractAndStoreKeys() {
        String filestring = "";
        try {
            // If this throws, storagePath keeps the value it had before.
            storagePath = pathResolver.getApkFolderPath();
        } catch (Exception ignored) {
        }
        try {
            // The inputStream field is read first; the archive file is opened only when that field
            // is null.
            InputStream is = this.inputStream;
            if (is == null) {
                is = new FileInputStream(zipFile);
            }
            ZipInputStream zis = new ZipInputStream(is);
            byte[] buffer = new byte[1024];

            int count;
            ZipEntry ze;
            for (; (ze = zis.getNextEntry()) != null; ) {
                filestring = ze.getName();
                // An entry that resolves outside storagePath is closed and skipped without writing
                // anything.
                File outFile = resolveEntry(ze.getName());
                if (outFile == null) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    // A directory entry only creates its folder; no file is written for it.
                    ensureDirectory(storagePath + "/" + ze.getName());
                } else {
                    // An existing file is overwritten. Each chunk is written as soon as it is
                    // read, so the whole entry is never held in memory.
                    // A file's folder may have no entry of its own in the archive.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(outFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive, so the loop copies exactly one entry.
                        while ((count = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, count);
                            fout.write(bos.toByteArray());
                            bos.reset();
                        }
                    } finally {
                        // Closed in finally so a failed read does not leave the output file open;
                        // the exception still reaches the outer catch and stops the whole run.
                        fout.close();
                    }
                    zis.closeEntry();
                }
            }
            zis.close();

            try {
                if (filestring.contains(AppConstants.SUIT_FOLDER)) {
                    // An empty string is applied first and then the settings value, each with its
                    // own apply; the value left stored is the one from settings.
                    SharedPreferences.Editor prefsEditor = prefsClipArt.edit();
                    prefsEditor.putString(AppConstants.SUIT_FOLDER, "");
                    prefsEditor.apply();
                    prefsEditor = prefsClipArt.edit();
                    // settings is null unless the constructor taking ClipArtSettings was used; the
                    // resulting exception is caught and nothing is stored.
                    prefsEditor.putString(AppConstants.SUIT_FOLDER, settings.getClipArtData());
                    prefsEditor.apply();
                } else if (filestring.contains(AppConstants.EMOJI_FOLDER)) {
                    SharedPreferences.Editor prefsEditor = prefsSticker.edit();
                    prefsEditor.putString(AppConstants.EMOJI_FOLDER, "");
                    prefsEditor.apply();
                    prefsEditor = prefsSticker.edit();
                    prefsEditor.putString(AppConstants.EMOJI_FOLDER, settings.getStickerData());
                    prefsEditor.apply();
                } else if (filestring.contains(AppConstants.BACKGROUND)) {
                    SharedPreferences.Editor prefsEditor = prefsPhoto.edit();
                    prefsEditor.putString(AppConstants.BACKGROUND, "");
                    prefsEditor.apply();
                    prefsEditor = prefsPhoto.edit();
                    prefsEditor.putString(AppConstants.BACKGROUND, settings.getPhotoData());
                    prefsEditor.apply();
                } else if (filestring.contains(AppConstants.FONT_FOLDER)) {
                    try {
                        SharedPreferences.Editor prefsEditor = prefsFont.edit();
                        prefsEditor.putString(AppConstants.FONT_FOLDER, "");
                        prefsEditor.apply();
                        prefsEditor = prefsFont.edit();
                        prefsEditor.putString(AppConstants.FONT_FOLDER, settings.getFontData());
                        prefsEditor.apply();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Unpacks every entry the same way as extractAndStoreKeys, without touching any preferences.
     */
    public void extractFiles() {
        try {
            storagePath = pathResolver.getApkFolderPath();
        } catch (Exception ignored) {
        }
        try {
            InputStream is = this.inputStream;
            if (is == null) {
                is = new FileInputStream(zipFile);
            }
            ZipInputStream zis = new ZipInputStream(is);
            byte[] buffer = new byte[1024];
            int count;
            ZipEntry ze;
            for (; (ze = zis.getNextEntry()) != null; ) {
                // An entry that falls outside storagePath is skipped, as in extractAndStoreKeys.
                File outFile = resolveEntry(ze.getName());
                if (outFile == null) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    ensureDirectory(storagePath + "/" + ze.getName());
                } else {
                    // A file's folder may have no entry of its own in the archive.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(outFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, count);
                            fout.write(bos.toByteArray());
                            bos.reset();
                        }
                    } finally {
                        fout.close();
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs the same steps as extractFiles.
     */
    public void extractFilesQuietly() {
        try {
            storagePath = pathResolver.getApkFolderPath();
        } catch (Exception ignored) {
        }
        try {
            InputStream is = this.inputStream;
            if (is == null) {
                is = new FileInputStream(zipFile);
            }
            ZipInputStream zis = new ZipInputStream(is);
            byte[] buffer = new byte[1024];
            int count;
            ZipEntry ze;
            for (; (ze = zis.getNextEntry()) != null; ) {
                File outFile = resolveEntry(ze.getName());
                if (outFile == null) {
                    zis.closeEntry();
                    continue;
                }
                if (ze.isDirectory()) {
                    ensureDirectory(storagePath + "/" + ze.getName());
                } else {
                    // A file's folder may have no entry of its own in the archive.
                    outFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(outFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        while ((count = zis.read(buffer)) != -1) {
                            bos.write(buffer, 0, count);
                            fout.write(bos.toByteArray());
                            bos.reset();
                        }
                    } finally {
                        fout.close();
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (Exception ignored) {
        }
    }

}
