// Stand-in for LitePal's entry point: holds the app context and the one database the stand-in ORM uses.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class LitePal {
    private static final String DB_NAME = "jike.db";
    private static Context sContext;
    private static SQLiteDatabase sDb;
    private static final Set<String> sTables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app == sContext) return;
        if (sDb != null) sDb.close();
        sDb = null;
        sTables.clear();
        sContext = app;
    }

    public static synchronized Context getContext() {
        if (sContext == null) {
            try {
                initialize((Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null));
            } catch (Exception e) {
                throw new IllegalStateException("LitePal.initialize(Context) was not called", e);
            }
        }
        return sContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDb == null) {
            sDb = new SQLiteOpenHelper(getContext(), DB_NAME, null, 1) {
                @Override public void onCreate(SQLiteDatabase db) { }
                @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
            }.getWritableDatabase();
        }
        return sDb;
    }

    /** True the first time a table is named since the database was opened (so the caller creates or alters it). */
    public static synchronized boolean firstUse(String table) {
        getDatabase();
        return sTables.add(table);
    }
}
