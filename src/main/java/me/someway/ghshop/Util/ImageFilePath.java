/*
 * Turns an image Uri from a picker into a filesystem path. A file Uri gives its own path, a
 * content Uri is looked up through the ContentResolver's data column, and any other scheme gives
 * null.
 */
package me.someway.ghshop.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageFilePath {

    // The file path that a file or MediaStore content Uri stands for, else null
    public static String getPath (Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // An empty result falls through to null. A provider without the column makes
            // getColumnIndexOrThrow throw, which the catch swallows; the finally closes the cursor
            // on every path, returns included.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (IllegalArgumentException e) {
            // the provider has no data column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
