/*
 * Resolves a Uri to a filesystem path. File Uris give their path directly. On API 19 and later,
 * document Uris are mapped by their provider authority. Other content Uris are queried for the
 * MediaStore data column through queryData. Any case that finds nothing yields an empty string
 * instead of null.
 */
package com.evtavio.ysc.dongdongdaojia.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File path of a file:// or content:// Uri, including KitKat document Uris; "" when unknown.
 */
public class GetPathFromUri4kitkat {
    public static String getPath(Context context, Uri uri) {
        String path = null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // The limit of 2 keeps later colons in the second part; "primary:DCIM/a.jpg" splits
            // into "primary" and "DCIM/a.jpg".
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && id.length == 2) {
                // Only the primary volume is resolved, as the external storage directory plus the
                // relative part; ids on other volumes leave the path unset.
                if ("primary".equalsIgnoreCase(id[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + id[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw" id already holds the path; otherwise the last part is parsed as the
                // numeric download id and appended to the public downloads Uri.
                path = "raw".equals(id[0]) ? id[1] : queryData(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(id[id.length - 1])), null, null);
            } else if ("com.android.providers.media.documents".equals(authority) && id.length == 2) {
                // Any media type other than image or video is looked up in the audio table.
                Uri content = "image".equals(id[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                path = queryData(context, content, "_id=?", new String[]{id[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryData(context, uri, null, null);
        }
        return path == null ? "" : path;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Returns the data column of the first row. It returns null when the cursor is null or
            // empty, or when the query throws, and the finally block closes any cursor that was
            // opened.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
