/*
 * Copies a video file to a destination path through file channels, then sends a media-scanner
 * broadcast for the copy. copyVideo checks the source with isReadable and probes the destination
 * with prepareWritableFile before opening channels, then moves the bytes through
 * CustomReadableByteChannel. For the scan, the destination is mapped to a DocumentFile. On newer
 * platforms getDocumentFile finds the secondary storage root that holds it and walks a tree URI
 * saved under the "URI" preference. When that fails, a plain file DocumentFile is used. The class
 * holds no state, and every method is static.
 */
package com.valtavo.videodownloader.vpn_StatusDProcess;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;

public class vpn_StatusCopyVideos {

    /**
     * Copies file to destPath, then asks the media scanner to index destPath.
     * Throws an IOException when the source can't be read or the destination can't be written.
     */
    public static void copyVideo(File file, String destPath, Context context) throws IOException {
        // The stream and both channels stay null until opened, so the finally block closes only
        // what was actually opened.
        CustomReadableByteChannel customReadableByteChannel = null;
        BufferedInputStream bufferedInputStream = null;
        FileChannel destChannel = null;
        try {
            if (isReadable(file)) {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                // The reading channel is opened only when the source exists and is readable.
                customReadableByteChannel = new CustomReadableByteChannel(new RandomAccessFile(file, "r").getChannel());
            }
            File destFile = new File(destPath);
            // The destination channel is opened only for a readable source and after a test open
            // for append succeeds, so a failed copy leaves no empty file behind.
            if (customReadableByteChannel != null && prepareWritableFile(destFile)) {
                destChannel = new RandomAccessFile(destFile, "rw").getChannel();
            }
            if (customReadableByteChannel != null && destChannel != null) {
                // Copies file.length() bytes starting at offset 0 of the destination, then cuts
                // off the trailing bytes of an existing longer destination.
                destChannel.transferFrom(customReadableByteChannel, 0, file.length());
                destChannel.truncate(file.length());
            } else {
                throw new IOException();
            }
            // Scanning happens only after a successful transfer, because any failure throws before
            // this line.
            scanPath(destPath, context);
        } catch (IOException e2) {
            e2.printStackTrace();
            // Every failure, including the explicit throw when a channel could not be opened, is
            // printed and rethrown as a new IOException with no message or cause.
            throw new IOException();
        } finally {
            // Errors while closing are printed and swallowed, so they never replace the outcome of
            // the copy.
            try {
                if (customReadableByteChannel != null) {
                    customReadableByteChannel.close();
                }
                if (destChannel != null) {
                    destChannel.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null path is ignored. The DocumentFile from getDocumentFile is preferred, and when it is
     * null the broadcast uses a plain file URI instead.
     */
    private static void scanPath(String str, Context context) {
        if (str != null) {
            DocumentFile documentFile = getDocumentFile(new File(str), context);
            if (documentFile == null) {
                documentFile = DocumentFile.fromFile(new File(str));
            }
            sendMediaScanBroadcast(documentFile.getUri(), context);
        }
    }

    private static void sendMediaScanBroadcast(Uri uri, Context context) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

    }

    /**
     * Returns null when the file lies under no known root, its path can't be canonicalised, or no
     * tree URI is saved; otherwise it walks the tree and creates missing parts on the way.
     */
    private static DocumentFile getDocumentFile(File file, Context context) {
        String relativePath;
        boolean isRoot;
        // Up to KITKAT a plain file DocumentFile is returned without consulting roots or the saved
        // URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return DocumentFile.fromFile(file);
        }
        String findStorageRoot = findStorageRoot(file, context);
        if (findStorageRoot == null) {
            return null;
        }
        try {
            String canonicalPath = file.getCanonicalPath();
            if (!findStorageRoot.equals(canonicalPath)) {
                // The +1 skips the separator after the root, so root /storage/sdcard1 and file
                // /storage/sdcard1/Movies/a.mp4 give Movies/a.mp4.
                relativePath = canonicalPath.substring(findStorageRoot.length() + 1);
                isRoot = false;
            } else {
                relativePath = null;
                isRoot = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception e2) {
            relativePath = null;
            isRoot = true;
        }
        // Without a saved tree URI under key "URI" no DocumentFile can be built, so null is
        // returned.
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString("URI", null);
        Uri parse = string != null ? Uri.parse(string) : null;
        if (parse == null) {
            return null;
        }
        DocumentFile fromTreeUri = DocumentFile.fromTreeUri(context, parse);
        if (isRoot) {
            return fromTreeUri;
        }
        String[] parts = relativePath.split("\\/");
        // Each segment is matched by exact name among the current node's children, so Movies/a.mp4
        // takes two listFiles lookups.
        for (int index = 0; index < parts.length; index++) {
            String name = parts[index];
            DocumentFile[] listFiles = fromTreeUri.listFiles();
            int length = listFiles.length;
            int i = 0;
            DocumentFile documentFile;
            while (true) {
                if (i >= length) {
                    documentFile = null;
                    break;
                }
                documentFile = listFiles[i];
                if (name.equals(documentFile.getName())) {
                    break;
                }
                i++;
            }
            if (documentFile == null) {
                // Missing intermediate segments become directories; only the last one becomes a
                // file, created with the MIME type its name gives.
                if (index < parts.length - 1) {
                    fromTreeUri = fromTreeUri.createDirectory(name);
                } else {
                    fromTreeUri = fromTreeUri.createFile(URLConnection.guessContentTypeFromName(name), name);
                }
            } else {
                fromTreeUri = documentFile;
            }
        }
        return fromTreeUri;
    }

    /**
     * Returns the first root that prefixes the file's canonical path, so the order of roots
     * decides between overlapping ones; null on no match or on an IOException.
     */
    private static String findStorageRoot(File file, Context context) {
        for (String str : getStorageRoots(context)) {
            try {
                if (file.getCanonicalPath().startsWith(str)) {
                    return str;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Every app-specific external directory except the primary one is cut just before
     * /Android/data to give a volume root, so /storage/sdcard1/Android/data/x yields
     * /storage/sdcard1.
     */
    private static String[] getStorageRoots(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int lastIndexOf = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (lastIndexOf >= 0) {
                    String str = file.getAbsolutePath().substring(0, lastIndexOf);
                    try {
                        str = new File(str).getCanonicalPath();
                    } catch (IOException e) {
                        // keep the non-canonical path
                    }
                    arrayList.add(str);
                }
            }
        }
        // When no secondary volume is found, one fixed path becomes the only candidate root.
        if (arrayList.isEmpty()) {
            arrayList.add("/storage/sdcard1");
        }
        return arrayList.toArray(new String[0]);
    }

    /**
     * A missing file and a read check refused by a SecurityException both count as unreadable.
     */
    private static boolean isReadable(File file) {
        if (!file.exists()) {
            return false;
        }
        try {
            return file.canRead();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Append mode creates a missing file without truncating an existing one. A file that did not
     * exist before is deleted again, so the probe leaves the disk as it found it and only the
     * canWrite result is kept.
     */
    private static boolean prepareWritableFile(File file) {
        boolean exists = file.exists();
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean canWrite = file.canWrite();
        if (!exists) {
            file.delete();
        }
        return canWrite;
    }

    /**
     * Wraps a channel so that read never returns a negative count: end of stream (-1) is reported
     * as 0, while isOpen and close pass straight through.
     */
    static class CustomReadableByteChannel implements ReadableByteChannel {
        ReadableByteChannel channel;

        CustomReadableByteChannel(ReadableByteChannel readableByteChannel) {
            this.channel = readableByteChannel;
        }

        public int read(ByteBuffer byteBuffer) throws IOException {
            int read = this.channel.read(byteBuffer);
            if (read > 0) {
                return read;
            }
            return 0;
        }

        public boolean isOpen() {
            return this.channel.isOpen();
        }

        public void close() throws IOException {
            this.channel.close();
        }
    }
}
