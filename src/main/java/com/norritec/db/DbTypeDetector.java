/*
 * Classifies workout.db by the tables and columns it holds, testing in a fixed order and returning
 * the first match. The TYPE_ constants are the possible results. DbUtil.getTableNames and
 * DbUtil.getColumnNames supply the name lists, and containsColumn turns a case-insensitive search
 * of a list into 0 or 1 so the results can be summed.
 */
package com.norritec.db;

import android.content.Context;

import java.util.ArrayList;

public class DbTypeDetector {

    static public int TYPE_NONE = 1;
    static public int TYPE_WORKOUT = 2;
    static public int TYPE_PHOTO = 3;
    static public int TYPE_ACTIVITY = 4;
    static public int TYPE_PLACE = 5;
    static public int DEFAULT_TYPE = TYPE_PLACE;


    /**
     * Order decides the result: a file with both place and workout tables reports TYPE_PLACE. The
     * workout test is reached only when there is no place table, no activity table and no full
     * photo column set.
     */
    static public int detectType(Context context)
    {
        int ret = TYPE_NONE;
        String db_filename = "workout.db";

        //check place table
        ArrayList<String> table_names = DbUtil.getTableNames(context, db_filename);
        int count = 0;
        count += containsColumn(table_names, "place");
        if (count == 1) return TYPE_PLACE;

        //check activity
        ArrayList<String> ex_name = DbUtil.getTableNames(context, db_filename);
        count = 0;
        count += containsColumn(ex_name, "activity");
        if (count == 1) return TYPE_ACTIVITY;

        //check photo
        ex_name = DbUtil.getColumnNames(context, db_filename, "photo");
        count = 0;
        count += containsColumn(ex_name, "DATETIME");
        count += containsColumn(ex_name, "LAT");
        count += containsColumn(ex_name, "N_S");
        count += containsColumn(ex_name, "LNG");
        count += containsColumn(ex_name, "E_W");
        // All five columns must be present; a photo table without N_S sums to 4 and falls through
        // to the workout check.
        if (count == 5) return TYPE_PHOTO;

        //check workout table
        ex_name = DbUtil.getTableNames(context, db_filename);
        count = 0;
        count += containsColumn(ex_name, "workout");
        if (count == 1) return TYPE_WORKOUT;


        return ret;
    }


    static public int containsColumn(ArrayList<String> list, String table_name)
    {
        int ret = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).compareToIgnoreCase(table_name) == 0) {
                ret = 1;
                break;
            }
        }
        return ret;
    }

}
