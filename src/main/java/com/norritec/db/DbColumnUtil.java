package com.norritec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Schema helper that opens the given database file, alters it and closes it.
 */
public class DbColumnUtil
{

    /**
     * Append a column to table
     * @param context           Context
     * @param db_filename       db filename to be modify
     * @param table_name        table name
     * @param column_str        ex:     COL4 text
     */
    public static void addColumn(Context context, String db_filename, String table_name, String column_str)
    {
        // Opens with version 1 through WorkoutDbOpenHelper, so the file must already be at that
        // version for the open to succeed.
        ArrayList<String> table_names = new ArrayList<>();
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();


        if ((db != null) && (helper != null))
        {
            // The table name and column text go into the SQL as given, so they must be valid SQL
            // pieces, e.g. "COL4 text". If the column already exists, SQLite rejects the ALTER.
            String sqlstr = "alter table " + table_name + " add column " + column_str;
            helper.execSql(db, sqlstr);
            helper.close();
            db.close();
        }
    }
}
