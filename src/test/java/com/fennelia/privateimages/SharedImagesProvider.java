/*
 * Serves files from the test's own file system as content URIs, so the import code reads shared
 * images as it would from another app. share registers the provider and builds the URI, query
 * reports whether the file exists, and openFile opens it for reading.
 */
package com.fennelia.privateimages;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/** Plays the other app, or the device's gallery, that hands images to this one. */
public class SharedImagesProvider extends ContentProvider {

    static final String AUTHORITY = "test.shared.images";

    static Uri share(File image) {
        // Setting the provider up on each call registers it under AUTHORITY for the content
        // resolver.
        Robolectric.setupContentProvider(SharedImagesProvider.class, AUTHORITY);
        return Uri.parse("content://" + AUTHORITY + image.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // A missing file yields an empty cursor; an existing one yields a single row holding its
        // path, so the caller's projection must have exactly one column or MatrixCursor throws.
        if (new File(uri.getPath()).exists()) {
            cursor.addRow(new Object[] {uri.getPath()});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A missing file throws FileNotFoundException here, which is how a share of a vanished
        // image fails.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
