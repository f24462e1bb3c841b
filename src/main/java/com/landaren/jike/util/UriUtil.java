/*
 * Turns a Uri picked from a chooser into a file path. Document Uris are matched by provider
 * authority and mapped to storage paths or MediaStore queries. Other Uris go to getPathFromUri,
 * which reads the _data column or returns a file Uri's path directly. Unknown providers,
 * non-primary storage volumes and media types other than image, video or audio give null, so
 * callers must handle a missing path.
 */
package com.landaren.jike.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a picked content Uri to a file path.
 */
public class UriUtil {
    private static UriUtil mUriUtil;

    private UriUtil() {
    }

    public static UriUtil getInstance() {
        if (mUriUtil == null) {
            mUriUtil = new UriUtil();
        }
        return mUriUtil;
    }

    /** Android 4.4 and later: document Uris of the storage, downloads and media providers too. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public String getPathForKitkat(Context context, Uri uri) {
        // Only document Uris carry a document id; plain content or file Uris skip straight to the
        // query at the end.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // For example, "primary:DCIM/a.jpg" becomes the external storage directory plus
                // "/DCIM/a.jpg". Any other volume name falls through to null.
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id already holds the absolute path after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads Uri; a non-numeric id
                    // throws and the original Uri is queried instead.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getPathFromUri(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return getPathFromUri(context, uri, null, null);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Any type besides image, video or audio leaves contentUri null, which
                // getPathFromUri turns into null.
                return getPathFromUri(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        return getPathFromUri(context, uri, null, null);
    }

    /** The _data column of a content Uri, or the path of a file Uri. */
    public String getPathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        // File Uris carry the path themselves, so there is nothing to query.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read; an empty result gives null, and a provider without the
            // _data column makes getColumnIndexOrThrow throw.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) : null;
        } finally {
            cursor.close();
        }
    }
}
