// Stand-in for ActiveAndroid: opens the SQLite database named by the manifest meta-data AA_DB_NAME / AA_DB_VERSION.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context context) {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (meta == null) meta = new Bundle();
        helper = new SQLiteOpenHelper(context, meta.getString("AA_DB_NAME", "Application.db"), null,
                meta.getInt("AA_DB_VERSION", 1)) {
            // Creating and upgrading do nothing here; ActiveAndroid's helper creates every model
            // table and runs its migration scripts.
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        Model.createdTables.clear();
    }

    public static synchronized void dispose() {
        helper.close();
        helper = null;
        Model.createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
