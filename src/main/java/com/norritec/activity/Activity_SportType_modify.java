/*
 * Lets the user maintain the list of activity types stored through ActivityTypeDao. onCreate loads
 * all types, sorts them by name and shows them. A tap opens an edit dialog that renames through
 * updateItem, a long tap runs confirmDelete, and the add menu item opens a dialog that feeds
 * addItem. The in-memory activityTypes list backs the adapter, so each change goes to the database
 * and that list before the adapter is told to redraw. A type is only deleted when no summary row
 * refers to it.
 */
package com.norritec.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.norritec.data.ActivityTypeData;
import com.norritec.db.ActivityTypeDao;
import com.norritec.db.DbUtil;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.AlertHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Activity_SportType_modify extends AppCompatActivity {
    Context context=this;
    Myapp app;
    ListView listView;
    ActivityTypeAdapter adapter;
    /**
     * Sorted by name after every load, rename and insert, so positions from click callbacks index
     * straight into it.
     */
    ArrayList<ActivityTypeData> activityTypes =new ArrayList<>();

    public void bindViews()
    {
        listView = findViewById(R.id.lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sportype_modify);

        app = (Myapp) context.getApplicationContext();
        // The result stays RESULT_CANCELED, because nothing in this screen sets another. Callers
        // therefore learn of changes only by reloading.
        setResult(Activity.RESULT_CANCELED);
        bindViews();
        activityTypes = ActivityTypeDao.getAllActivityTypes(context);
        Collections.sort(activityTypes, new ActivityTypeData.ActivityTypeNameComparator());
       adapter = new ActivityTypeAdapter(context,activityTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // position is the row index in the sorted list, which is also the index into
               // activityTypes.
               showEditDialog(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire and open the edit dialog.
                return true;
            }
        });
    }

    // edit dialog box to modify item
    public void showEditDialog(final int position)
    {
        // Pre-fills the field with the current name. The position is captured final so the Done
        // handler updates the same row that was tapped.
        ActivityTypeData typeData = activityTypes.get(position);
        View add_view=getLayoutInflater().inflate(R.layout.dialog_sporttype_modify,null);
        AlertDialog.Builder add_dialog= new AlertDialog.Builder(context);
        add_dialog.setTitle(getString(R.string.EDIT));
        add_dialog.setView(add_view);
        // Not cancelable, so Back or a tap outside does nothing; only Done or Cancel closes it.
        add_dialog.setCancelable(false);

        final EditText editText = add_view.findViewById(R.id.et_sporttype);
        editText.setText(typeData.typeName);

        add_dialog.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name=editText.getText().toString();
                updateItem(name,position);
            }
        });

        add_dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        AlertDialog alert=add_dialog.create();
        alert.show();
    }

    public void updateItem(String activityName, int position) {
        // Only an empty string is ignored. The text is not trimmed, so three spaces are stored as
        // a name.
        if (activityName.length() != 0) {
            ActivityTypeData data = activityTypes.get(position);
            data.typeName = activityName;
            // data is already the list element, so set replaces it with itself. The edit to
            // typeName took effect on the line above.
            activityTypes.set(position, data);
            ActivityTypeDao.updateActivityType(context, data);
            // Re-sorts because a rename can move the row; for example, renaming "Walk" to
            // "Aerobics" moves it to the top.
            refreshList();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sporttype_modify, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b=true;
        int id = item.getItemId();

        switch (id)
        {
            case R.id.menu_add:
                showAddDialog();
                break;
            default:
                b= super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    //add a new item
    public void showAddDialog() {
        // Same layout and non-cancelable behaviour as the edit dialog, but the field starts empty
        // and Done goes to addItem.
        View add_view=getLayoutInflater().inflate(R.layout.dialog_sporttype_modify,null);
        AlertDialog.Builder add_dialog= new AlertDialog.Builder(context);
        add_dialog.setTitle(getString(R.string.ADD));
        add_dialog.setView(add_view);
        add_dialog.setCancelable(false);

        final EditText editText = add_view.findViewById(R.id.et_sporttype);

        add_dialog.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name=editText.getText().toString();
                addItem(name);
            }
        });

        add_dialog.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        AlertDialog alert=add_dialog.create();
        alert.show();
    }

    //add new item to database
    public void addItem(String activityName)
    {
        if (activityName.length()!=0)
        {
            ActivityTypeData data = new ActivityTypeData(-1L, activityName);
            long idx = ActivityTypeDao.insertActivityTypeIfAbsent(context, data);
            // A return of -1 from insertActivityTypeIfAbsent is treated as a duplicate name. The
            // user is told the item exists and the list is left unchanged.
            if (idx == -1) {
                AlertHelper.showAlert(context, this, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
            } else {
                activityTypes.add(data);
                refreshList();
            }
        }
    }

    //confirm deletion
    public void confirmDelete(final int position)
    {
        // Before asking, counts summary rows in workout.db whose SPORTTYPE equals this type's id.
        // Any such row blocks deletion, and the user only sees an in-use alert with the name.
        final ActivityTypeData typeData = activityTypes.get(position);
        String where = String.format(Locale.US, " SPORTTYPE=%d", typeData.typeId);
        int cnt = DbUtil.countRows(context, "workout.db", "summary", where);

        if (cnt != 0) {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), typeData.typeName);
            AlertHelper.showAlert(context, this, getString(R.string.DELETE), msg);
        } else {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), typeData.typeName);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(getString(R.string.DELETE))
                    .setIcon(R.drawable.ic_launcher)
                    .setMessage(msg)
                    .setPositiveButton(context.getResources().getString(R.string.DELETE),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Deletes using the element and position captured when the
                                    // dialog was built.
                                    deleteItem(typeData, position);
                                }
                            })
                    .setNegativeButton(context.getResources().getString(R.string.CANCEL),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                    .setCancelable(false).show();
        }
    }

    //delete item in database
    public void deleteItem(ActivityTypeData data,int position)
    {
        // Removes the row from the activity table by the id narrowed to int, then drops the
        // element from the list. No re-sort is needed, because removal keeps the remaining rows in
        // name order.
        DbUtil.deleteRowById(context, "workout.db", "activity", (int) data.typeId);
        activityTypes.remove(position);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // Sorts the same list object the adapter was built with, then passes it to setTypes before
        // notifying.
        Collections.sort(activityTypes, new ActivityTypeData.ActivityTypeNameComparator());
        adapter.setTypes(activityTypes);
        adapter.notifyDataSetChanged();
    }

}
