/*
 * Feeds a list of ActivityTypeData entries to a list view, inflating one row per entry and showing
 * each entry's typeName. The list is held by reference, so a caller that swaps it with setTypes
 * has to notify the view itself.
 */
package com.norritec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.ActivityTypeData;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class ActivityTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<ActivityTypeData> types;

    public ActivityTypeAdapter(Context context, ArrayList<ActivityTypeData> sport_types) {
        inflater = LayoutInflater.from(context);
        types = sport_types;
    }

    /**
     * Only replaces the reference and sends no change notification.
     */
    public void setTypes(ArrayList<ActivityTypeData> sport_types) {
        types = sport_types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    /**
     * A position outside 0..size-1 returns null instead of throwing.
     */
    @Override
    public Object getItem(int i) {
        int size = types.size();
        if (i >= 0 && i < size) {
            return types.get(i);
        } else {
            return null;
        }
    }

    /**
     * Row ids are just positions, so an entry's id changes whenever the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Stores the row's TextView in the view tag, so a recycled row does not need findViewById
     * again.
     */
    static class ActivityTypeViewHolder {
        TextView nameText;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActivityTypeViewHolder holder;

        // With no view to recycle, a fresh row is inflated and given a new holder. Otherwise the
        // holder kept in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.listadapter_sporttype, null);
            holder = new ActivityTypeViewHolder();
            holder.nameText = view.findViewById(R.id.tv_sporttype);
            view.setTag(holder);
        } else {
            holder = (ActivityTypeViewHolder) view.getTag();
        }

        //Populate the textviews with data
        ActivityTypeData data = types.get(i);
        holder.nameText.setText(data.typeName);
        return view;
    }
}
