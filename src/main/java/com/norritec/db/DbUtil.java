/*
 * Holds helpers that work on any table in a named database file: counting rows, deleting rows, and
 * listing tables or columns. Every method except countRowsIn opens its own WorkoutDbOpenHelper and
 * closes it before returning; countRowsIn uses a database the caller already has open and leaves
 * it open. Table names and conditions go into the SQL text exactly as given.
 */
package com.norritec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class DbUtil
{
    /**
     * condition is the text after WHERE, as in ID=3. An error is caught, shown as a toast and
     * logged, and the method then returns 0 as if no row matched.
     */
    public static int countRows(Context context, String db_filename, String table_name, String condition)
    {
        int ret = 0;
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null))
        {
            try
            {
                String sqlstr = "SELECT count(*) FROM " + table_name + " where " + condition;
                Cursor cursor = db.rawQuery(sqlstr, null);
                if (cursor.moveToFirst())
                {
                    // count(*) always yields exactly one row, so moveToFirst succeeds whenever the
                    // query itself runs.
                    ret = (int)cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception ex)
            {
                Toast toast = Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG);
                toast.show();
                Log.i("gpsloggerapp", ex.getMessage());
            }

            helper.close();
            db.close();
        }
        return ret;
    }

    /**
     * Deletes the row whose ID equals id; an ID with no row deletes nothing.
     */
    public static void deleteRowById(Context context, String db_filename, String table_name, int id)
    {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();


        if ((db != null) && (helper != null))
        {
            String sqlstr = String.format("DELETE FROM %s WHERE ID=%d",table_name, id);
            helper.execSql(db, sqlstr);
            db.close();
            helper.close();
        }
    }

    /**
     * args is everything after WHERE, so passing photo and ID>5 runs DELETE FROM photo WHERE ID>5.
     */
    public static void deleteWhere(Context context, String db_filename, String table_name, String args)
    {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();


        if ((db != null) && (helper != null))
        {
            String sqlstr = String.format("DELETE FROM %s WHERE %s",table_name, args);
            helper.execSql(db, sqlstr);
            db.close();
            helper.close();
        }
    }


    public static ArrayList<String> getColumnNames(Context context, String db_filename, String tablename)
    {
        ArrayList<String> out = new ArrayList<>();
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();


        if ((db != null) && (helper != null))
        {
            Cursor cursor = db.rawQuery("PRAGMA table_info( "+tablename+" )",null);
            if (cursor.moveToFirst())
            {
                do
                {
                    String s = cursor.getString(1);
                    out.add(s);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();
            db.close();
        }
        return out;
    }

    /**
     * Unlike countRows, condition comes right after the table name, so it must carry its own
     * leading space and WHERE, as in " WHERE ID=3"; an empty string counts the whole table. Errors
     * are logged only when the exception has a message, and the result is then 0.
     */
    public static int countRowsIn(Context context, SQLiteDatabase db, String table_name, String condition)
    {
        int ret = 0;




        if ((db != null) )
        {
            try
            {
                String sqlstr = "SELECT count(*) FROM " + table_name + condition;
                Cursor cursor = db.rawQuery(sqlstr, null);
                if (cursor.moveToFirst())
                {
                    ret = (int)cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception ex)
            {

                String err_str="";
                if (ex.getMessage()!=null){
                    err_str = ex.getMessage();
                    Log.i("gpsloggerapp", err_str);
                }
            }


        }
        return ret;
    }

    public static ArrayList<String> getTableNames(Context context, String db_filename)
    {
        ArrayList<String> table_names = new ArrayList<>();
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();


        if ((db != null) && (helper != null))
        {
            // Lists each table once, including SQLite's own tables such as sqlite_sequence, which
            // AUTOINCREMENT creates.
            Cursor cur = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' ",null);
            if (cur.moveToFirst())
            {
                do
                {
                    String s = cur.getString(0);
                    table_names.add(s);
                }
                while (cur.moveToNext());
            }
            cur.close();
            helper.close();
            db.close();
        }
        return table_names;
    }
}
