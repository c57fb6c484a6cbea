package com.garrorex.testlugat;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The dictionary database ships as the asset DB_NAME and is copied once into the app's database
 * folder, where the user's words, favourites and history are then written.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "dictionary.db";
    private final Context context;
    SQLiteDatabase db;

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /**
     * Copies the shipped database unless a copy is already there, so the user's changes are kept.
     */
    public void createDataBase() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        if (file.exists()) return;
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
    }

    /**
     * DBManager opens the database before anything calls createDataBase, so the copy is made here
     * on the first run.
     */
    public void openDataBase() {
        try {
            createDataBase();
        } catch (IOException e) {
            throw new SQLException("Cannot copy " + DB_NAME, e);
        }
        db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    @Override
    public synchronized void close() {
        if (db != null) db.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
