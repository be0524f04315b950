/*
 * Reads and writes the activity table of workout.db, whose rows pair an autoincrement ID with an
 * ACTIVITY_TYPE name. Most methods open their own WorkoutDbOpenHelper, run one statement or query,
 * and close the helper and database before returning, so each call stands alone.
 * createActivityTable has to have run before the others can find the table. getOrInsertActivityId
 * and findActivityId instead work on a database the caller already holds open, and they leave it
 * open. insertActivityTypeIfAbsent asks DbUtil.countRows whether the name exists before it
 * inserts.
 */
package com.norritec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.ActivityTypeData;

import java.util.ArrayList;

public class ActivityTypeDao
{
    static public void createActivityTable(Context context)
    {
        String sqlstr="";
        String db_filename="workout.db";
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, db_filename, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();


        if ((db != null) && (helper != null))
        {

            // IF NOT EXISTS makes repeat calls harmless: an existing table and its rows are left
            // untouched.
            sqlstr = "CREATE TABLE IF NOT EXISTS activity(ID INTEGER PRIMARY KEY AUTOINCREMENT, ACTIVITY_TYPE TEXT)";
            helper.execSql(db, sqlstr);
            helper.close();
            db.close();
        }
    }

    /**
     * Returns every row as ActivityTypeData in the order SQLite gives them. An empty table gives
     * an empty list, not null. Columns are looked up by name, so the table's column order does not
     * matter.
     */
    static public ArrayList<ActivityTypeData> getAllActivityTypes(Context context)
    {
        ArrayList<ActivityTypeData> out = new ArrayList<>();

        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();


        if ((db != null) && (helper != null))
        {
            String sqlstr="";
            Cursor cursor;
            sqlstr="SELECT * FROM activity" ;
            cursor = db.rawQuery(sqlstr, null);
            // moveToFirst is false when there are no rows, which skips the do-while; without this
            // check the loop body would read from an empty cursor.
            if (cursor.moveToFirst())
            {
                do
                {
                    ActivityTypeData activity_data = new ActivityTypeData(cursor.getLong(cursor.getColumnIndex("ID")), cursor.getString(cursor.getColumnIndex("ACTIVITY_TYPE")));
                    out.add(activity_data);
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
     * Inserts one row per list entry and uses only typeName; the typeId fields are neither read
     * nor updated with the new row ids. No duplicate check is made here, so the same name can be
     * stored twice, and an empty list commits an empty transaction.
     */
    static public void saveActivityTypes(Context context, ArrayList<ActivityTypeData> data_in)
    {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null))
        {
            SQLiteStatement stmt;

            // insert activity types
            String sqlstr = "insert into " + "activity" + " (ACTIVITY_TYPE) values(?)";
            Log.i("gpsloggerapp", "insert workout table :\r\n" + sqlstr);
            stmt = db.compileStatement(sqlstr);
            db.beginTransaction();
            try
            {
                for(int index=0; index<data_in.size(); index++)
                {
                    ActivityTypeData activity_data = data_in.get(index);
                    stmt.clearBindings();
                    stmt.bindString(1, activity_data.typeName);
                    stmt.execute();
                }
                stmt.close();
                // This line is reached only if every insert ran; if one throws, endTransaction in
                // the finally block rolls back all of them together.
                db.setTransactionSuccessful();
            } finally
            {
                db.endTransaction();
            }

            helper.close();
            db.close();
        }

    }


    /**
     * Returns the ACTIVITY_TYPE for the given ID, or an empty string when no row matches, so a
     * missing row looks the same as a stored empty name.
     */
    static public String getActivityName(Context context, int id)
    {
        String out = "";

        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();

        if ((db != null) && (helper != null))
        {
            String sqlstr="";
            Cursor cursor;
            sqlstr="SELECT * FROM activity where ID=" + id;
            cursor = db.rawQuery(sqlstr, null);
            if (cursor.moveToFirst())
            {
                out = cursor.getString(cursor.getColumnIndex("ACTIVITY_TYPE"));
            }
            cursor.close();
            helper.close();
            db.close();
        }
        return out;
    }

    /**
     * Renames the row whose ID equals act_data.typeId; if no row has that ID nothing changes and
     * no error is raised.
     */
    static public void updateActivityType(Context context, ActivityTypeData act_data)
    {
        WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();

        if ((db != null) && (helper != null))
        {
            ContentValues cv = new ContentValues();
            cv.put("ACTIVITY_TYPE", act_data.typeName);
            db.update("activity", cv, "ID="+act_data.typeId , null);

            helper.close();
            db.close();
        }
    }


    /**
     * Returns the new row id and also writes it into act_data.typeId. When a row with the same
     * name already exists it returns -1 and leaves act_data as it was.
     */
    static public long insertActivityTypeIfAbsent(Context context, ActivityTypeData act_data)
    {
        long rowid = -1;
        String sqlstr = "";
        // quotes are doubled so the name stays a single SQL literal
        sqlstr = String.format(" ACTIVITY_TYPE='%s'", String.valueOf(act_data.typeName).replace("'", "''"));
        int exist = DbUtil.countRows(context, "workout.db", "activity", sqlstr);
        // With SQLite's default case-sensitive text comparison, an existing row Run gives a count
        // of 1 for Run and skips the insert, while run gives 0 and is inserted.
        if (exist == 0)
        {
            WorkoutDbOpenHelper helper = new WorkoutDbOpenHelper(context, "workout.db", null, 1);
            SQLiteDatabase db = helper.getWritableDatabase();

            if ((db != null) && (helper != null))
            {
                ContentValues cv = new ContentValues();
                cv.put("ACTIVITY_TYPE", act_data.typeName);
                rowid = db.insert("activity", null, cv);
                act_data.typeId = rowid;
                helper.close();
                db.close();
            }
        }
        return rowid;
    }

    /**
     * An empty str returns -1 without any query. Otherwise an existing row's ID is reused and only
     * an unknown name is inserted, so repeated calls with the same name return the same id.
     */
    static public long getOrInsertActivityId(Context context, SQLiteDatabase db, String str)
    {
        long rowid = -1;

        if (str.length() != 0)
        {
            rowid = findActivityId(context, db, str);
            if (rowid==-1)
            {
                ContentValues cv=new ContentValues();
                cv.put("ACTIVITY_TYPE", str);
                rowid = db.insert("activity", null, cv);
            }
        }
        return rowid;
    }

    /**
     * Returns the ID of the first row whose name equals str, or -1 when none does; the name is
     * bound as a query argument, so quotes in it need no escaping.
     */
    static private long findActivityId(Context context, SQLiteDatabase db, String str)
    {
        long rowid = -1;
        String sqlstr="";
        Cursor cursor;
        sqlstr="SELECT * FROM activity where ACTIVITY_TYPE=?";
        cursor = db.rawQuery(sqlstr, new String[]{str});
        if (cursor.moveToFirst())
        {
            rowid = cursor.getLong(cursor.getColumnIndex("ID"));
        }
        cursor.close();
        return rowid;
    }

}
