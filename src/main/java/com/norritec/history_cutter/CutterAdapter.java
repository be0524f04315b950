/*
 * Lists the workout's points on the cutter screen, one row per point showing its 1-based number,
 * its speed and the time since the first point. It reads the caller's list directly, so the
 * activity's removals appear after notifyDataSetChanged.
 */
package com.norritec.history_cutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.db.WorkoutData;
import com.norritec.gpsloggerpro.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class CutterAdapter extends BaseAdapter {
    Context context;
    ArrayList<WorkoutData> workouts;

    private LayoutInflater inflater = null;

    public CutterAdapter(Context context, ArrayList<WorkoutData> workouts) {
        Logout.logVerbose("gpsloggerapp", "");
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.workouts = workouts;
    }

    @Override
    public int getCount() {
        return workouts.size();
    }

    @Override
    public Object getItem(int position) {
        return workouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when points before a row are cut.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled row reuses the ViewHolder stored in its tag instead of looking up the
        // TextViews again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_cutter, null);
            holder = new ViewHolder();
            holder.itemText = convertView.findViewById(R.id.tv_item);
            holder.elapseText = convertView.findViewById(R.id.tv_elapse);
            holder.speedText = convertView.findViewById(R.id.tv_speed);
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        WorkoutData data = workouts.get(position);
        // Elapsed time is taken against whichever point is first now, so cutting the start of the
        // track shifts every displayed time.
        WorkoutData start = workouts.get(0);

        // The 1-based number matches the input CutterDialog accepts.
        holder.itemText.setText("#" + (position + 1));
        holder.speedText.setText(data.getSpeedText(context));
        holder.elapseText.setText(data.getDurationText(start, data));

        return convertView;
    }

    static class ViewHolder {
        TextView itemText;
        TextView elapseText;
        TextView speedText;
    }
}
