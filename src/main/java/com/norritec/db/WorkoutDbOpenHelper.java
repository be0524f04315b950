/*
 * SQLiteOpenHelper used for workout.db. onCreate runs createSql only when it was set before the
 * first open created the file, onUpgrade does nothing, and execSql runs one statement on the given
 * database.
 */
package com.norritec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WorkoutDbOpenHelper extends SQLiteOpenHelper {

    /**
     * WorkoutDatabase never sets this, so onCreate leaves a new file without tables.
     */
    public String createSql = "";

    public WorkoutDbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                               int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //run the creation SQL if one is set
        if (!createSql.isEmpty())
            db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }


}
