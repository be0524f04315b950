/*
 * Renders workout summary rows for the history list straight from a database cursor, one row per
 * cursor record. getView moves the cursor to the row, builds a SummaryData from named columns,
 * looks up place and activity names, counts photos, loads the map image from app storage and shows
 * or hides each part of the row. A month header is shown whenever a row's month or year differs
 * from the previous row's, so headers group rows only when the cursor is ordered by start time.
 * All of this, including database lookups and bitmap decoding, runs on the thread that calls
 * getView.
 */
package com.norritec.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritec.db.ActivityTypeDao;
import com.norritec.db.SummaryData;
import com.norritec.db.WorkoutDatabase;
import com.norritec.db.WorkoutDatabase2;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.FileUtil;
import com.norritec.misc.ImageSaver;

import java.util.Locale;

public class HistoryAdapter extends CursorAdapter
{
    private LayoutInflater inflater;
    Context context;
    /**
     * Kept separately from the base class's cursor; getCount, getView and isNewSection read only
     * this field.
     */
    private Cursor cursor;

    public HistoryAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.cursor = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCursor(Cursor c) {
        // Replaces only this field, not the cursor held by the base CursorAdapter, and triggers no
        // redraw, so new rows appear only when the list next asks for its views.
        this.cursor = c;
    }


    @Override
    public int getCount() {
        // A null cursor gives an empty list instead of a crash.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not row data; getItemId likewise returns the position rather
        // than the ID column, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //----------------------------------------------------------
    // static class to hold all views in each row
    //----------------------------------------------------------
    static class ViewHolder {
        /**
         * Child views are looked up once per inflated row and kept in the row's tag, so recycled
         * rows skip findViewById.
         */
        TextView dateText;
        TextView distanceText;
        TextView durationText;
        CheckBox checkBox;
        ImageView photoIcon;
        ImageView nmeaIcon;
        ImageView mapImage;
        TextView noteText;
        //section
        LinearLayout sectionLayout;
        TextView sectionNameText;
        TextView sportTypeText;
        LinearLayout originLayout;
        LinearLayout destLayout;
        TextView originText;
        TextView destText;
        LinearLayout activityTypeLayout;
        LinearLayout noteLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse existing row view
        ViewHolder holder;
        // A null convertView means no recycled row is available. Otherwise the holder in its tag
        // is reused, so every branch below sets both its visible and hidden state, or values left
        // from another row would show.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.history_list_adapter, null);
            holder = new ViewHolder();
            holder.dateText = convertView.findViewById(R.id.tv_date);
            holder.distanceText = convertView.findViewById(R.id.tv_distance);
            holder.durationText = convertView.findViewById(R.id.tv_duration);
            holder.checkBox = convertView.findViewById(R.id.chkbox);
            holder.photoIcon = convertView.findViewById(R.id.imageView1);
            holder.mapImage = convertView.findViewById(R.id.iv_gmap);
            holder.noteText = convertView.findViewById(R.id.tv_note);

            holder.nmeaIcon = convertView.findViewById(R.id.imageView2);
            holder.sectionLayout = convertView.findViewById(R.id.ll_section);
            holder.sectionNameText = convertView.findViewById(R.id.tv_sectionname);
            holder.sportTypeText = convertView.findViewById(R.id.tv_sporttype);
            holder.originLayout = convertView.findViewById(R.id.ll_origin);
            holder.destLayout = convertView.findViewById(R.id.ll_destination);
            holder.originText = convertView.findViewById(R.id.tv_origin);
            holder.destText = convertView.findViewById(R.id.tv_destination);
            holder.activityTypeLayout = convertView.findViewById(R.id.ll_activity_type);
            holder.noteLayout = convertView.findViewById(R.id.ll_note);
            convertView.setTag(holder);
        } else {
            // View is being recycled, retrieve the view holder
            holder = (ViewHolder) convertView.getTag();
        }
        // retrieve the data
        cursor.moveToPosition(position);
        // Columns are read by name, so the query behind the cursor must select every column named
        // here plus PLACE_ID_START and PLACE_ID_END. NMEA counts as true only when it equals 1.
        SummaryData summary = new SummaryData(
                cursor.getInt(cursor.getColumnIndex("ID")),
                cursor.getString(cursor.getColumnIndex("STARTTIME")),
                cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                cursor.getDouble(cursor.getColumnIndex("DURATION")),
                cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                cursor.getString(cursor.getColumnIndex("GMAP")),
                cursor.getString(cursor.getColumnIndex("NOTE")),
                cursor.getString(cursor.getColumnIndex("GMAP_L")),
                (1 == cursor.getInt(cursor.getColumnIndex("NMEA"))),
                cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                cursor.getInt(cursor.getColumnIndex("NMEA_SIZE"))
        );
        // place name
        long origin_place_id = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));
        long dest_place_id = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));
        // originName and destName carry the origin and destination place names for the blocks at the
        // end of this method; each is a separate database lookup per row.
        summary.originName = WorkoutDatabase.getPlaceName(context, origin_place_id);
        summary.destName = WorkoutDatabase.getPlaceName(context, dest_place_id);

        holder.dateText.setText(summary.getDateTimeText());
        holder.distanceText.setText(summary.formatDistance(context, true));
        holder.durationText.setText(summary.formatDuration());

        // Note
        if (summary.note.length() == 0) {
            holder.noteLayout.setVisibility(View.GONE);
            holder.noteText.setVisibility(View.GONE);
        } else {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(summary.note);
        }

        //sport type
        String txt_sport_type = ActivityTypeDao.getActivityName(context,summary.sportType);
        // The type name is looked up per row from the summary's count field; an empty name hides
        // the whole activity-type block.
        if (txt_sport_type.length() != 0) {
            holder.activityTypeLayout.setVisibility(View.VISIBLE);
            holder.sportTypeText.setVisibility(View.VISIBLE);
            holder.sportTypeText.setText(txt_sport_type);
        } else {
            holder.activityTypeLayout.setVisibility(View.GONE);
            holder.sportTypeText.setVisibility(View.GONE);
        }

        //check box
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(summary.isValid());

        // photo
        String whereStmt = String.format(Locale.US, "summary_id=%d", summary.getId());
        int photo_count = WorkoutDatabase2.countWhere(context, "photo", whereStmt);
        if (photo_count != 0) {
            holder.photoIcon.setVisibility(View.VISIBLE);
            holder.photoIcon.setImageResource(R.drawable.icon_camera48);
        } else {
            holder.photoIcon.setVisibility(View.GONE);
            holder.photoIcon.setImageBitmap(null);
        }
        // GMAP image file
        if (summary.mapFile.length() == 0) {
            holder.mapImage.setImageResource(R.drawable.icon_blank192);
        } else {
            String path = Myapp.getFilesDirPath(context);
            String gmap_file_path = path + "/" + summary.mapFile;
            if (FileUtil.fileExists(gmap_file_path)) {
                Bitmap bitmap = BitmapFactory.decodeFile(gmap_file_path);
                if (bitmap == null) {   //decode fail
                    holder.mapImage.setImageResource(R.drawable.icon_blank192);
                } else {
                    // The EXIF orientation is applied so a rotated image is drawn upright.
                    int orientation = ImageSaver.getExifOrientation(gmap_file_path);
                    Bitmap bitmap2 = ImageSaver.applyExifOrientation(bitmap, orientation);
                    holder.mapImage.setImageBitmap(bitmap2);
                }
            } else {
                holder.mapImage.setImageResource(R.drawable.icon_blank192);
            }
        }
        // show NMEA icon only if data available
        whereStmt = String.format(Locale.US, "summary_id=%d", summary.getId());
        if (summary.hasNmea) {
            holder.nmeaIcon.setVisibility(View.VISIBLE);
            holder.nmeaIcon.setImageResource(R.drawable.icon_nmea);
        } else {
            holder.nmeaIcon.setVisibility(View.GONE);
            holder.nmeaIcon.setImageBitmap(null);
        }
        // show new section header if needed
        if (isNewSection(position)) {
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.sectionNameText.setText(summary.getMonthYearText());
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
        }

        //Origin, dest
        if (summary.originName.length() != 0) {
            holder.originLayout.setVisibility(View.VISIBLE);
            holder.originText.setText(summary.originName);
        } else {
            holder.originLayout.setVisibility(View.GONE);
            holder.originText.setText("");
        }
        if (summary.destName.length() != 0) {
            holder.destLayout.setVisibility(View.VISIBLE);
            holder.destText.setText(summary.destName);
        } else {
            holder.destLayout.setVisibility(View.GONE);
            holder.destText.setText("");
        }

        return convertView;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /** return true if a new section is required
     */
    private boolean isNewSection(int position) {
        boolean bNewSection=true;
        if (position != 0) {
            int y1, m1, y2, m2;
            //get previous date
            cursor.moveToPosition(position - 1);
            SummaryData previous = new SummaryData(context);
            // STARTTIME_MS is read here as a double and cast to long, while getView reads the same
            // column with getLong.
            previous.timestamp = (long) cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS"));
            y1 = previous.getYear();
            m1 = previous.getMonth();
            //get current date
            cursor.moveToPosition(position);
            SummaryData current = new SummaryData(context);
            current.timestamp = (long) cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS"));
            y2 = current.getYear();
            m2 = current.getMonth();
            if ((y1 == y2) && (m1 == m2))
            {
                bNewSection = false;
            }
            else
            {
                bNewSection = true;
            }
        }
        return  bNewSection;
    }
}
