// Stand-in for the host's media provider (authority "media"), which Robolectric, the app's host
// here, lacks. It indexes the real files under external storage; runs and tests register it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class MediaProvider extends ContentProvider {
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm");
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");
    private final Set<String> indexed = new HashSet<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Lists the video or image files (by the URI's media type) whose path matches the one
     * selection served, "_data like ?", newest first.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Walks external storage on every call rather than reading an index, and ignores
        // sortOrder, so rows always come newest first.
        List<String> extensions = uri.getPathSegments().contains("video") ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS;
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), extensions, files);
        files.sort(new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        // The selection text is ignored; only its first argument filters, as a LIKE pattern on the
        // path, where the real provider runs the selection as SQL.
        Pattern like = selection == null ? null : likePattern(selectionArgs[0]);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File file : files) {
            if (like != null && !like.matcher(file.getAbsolutePath()).matches()) {
                continue;
            }
            indexed.add(file.getAbsolutePath());
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(projection[i], file, cursor.getCount() + 1);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static void collect(File dir, List<String> extensions, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (child.isDirectory()) {
                collect(child, extensions, files);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                files.add(child);
            }
        }
    }

    /**
     * SQL LIKE: % is any run of characters, _ any one character, case-insensitive.
     */
    private static Pattern likePattern(String like) {
        StringBuilder regex = new StringBuilder();
        for (String part : like.split("(?=[%_])|(?<=[%_])")) {
            regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private static Object column(String name, File file, long id) {
        switch (name) {
            case MediaStore.MediaColumns.DATA:
                return file.getAbsolutePath();
            case MediaStore.MediaColumns.BUCKET_DISPLAY_NAME:
                return file.getParentFile().getName();
            // This is the row's 1-based position in this result, not a stable id as in the real
            // provider.
            case MediaStore.MediaColumns._ID:
                return id;
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return file.getName();
            case MediaStore.MediaColumns.DURATION:
                return duration(file);
            case MediaStore.MediaColumns.SIZE:
                return file.length();
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return file.lastModified() / 1000;
            default:
                throw new IllegalArgumentException("Unknown column " + name);
        }
    }

    private static String duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? "0" : duration;
        } catch (RuntimeException e) {
            return "0";
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes by the one selection served, "_data=?": answers how many indexed files had that
     * path.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Forgets a path listed by an earlier query but leaves the file on disk, which the real
        // provider deletes along with its row.
        return indexed.remove(selectionArgs[0]) ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The stand-in only lists and deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The stand-in only lists and deletes");
    }
}
