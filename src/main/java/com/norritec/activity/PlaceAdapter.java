/*
 * Shows a list of PlaceData entries, one inflated row per entry displaying its placeName. The list
 * is held by reference, and Activity_location_edit edits it and then calls notifyDataSetChanged.
 */
package com.norritec.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.PlaceData;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class PlaceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ArrayList<PlaceData> places;

    public PlaceAdapter(Context context, ArrayList<PlaceData> places) {
        inflater = LayoutInflater.from(context);
        this.places = places;

    }

    /**
     * Only replaces the reference and sends no change notification.
     */
    public void setPlaces(ArrayList<PlaceData> places) {
        this.places = places;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    /**
     * A position outside 0..size-1 returns null instead of throwing.
     */
    @Override
    public Object getItem(int i) {
        int size = places.size();
        if (i >= 0 && i < size) {
            return places.get(i);
        } else {
            return null;
        }
    }

    /**
     * Row ids are just positions, so they shift when places are sorted or removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    static class PlaceViewHolder {
        TextView infoText;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlaceViewHolder holder;

        // With no view to recycle, a fresh row is inflated and given a holder. Otherwise the
        // holder kept in the view tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.listadapter_location, null);
            holder = new PlaceViewHolder();
            holder.infoText = view.findViewById(R.id.tv_info);
            view.setTag(holder);
        } else {
            holder = (PlaceViewHolder) view.getTag();
        }

        //Populate the textviews with data
        PlaceData data = places.get(i);
        holder.infoText.setText(data.placeName);
        return view;
    }
}
