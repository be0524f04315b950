/*
 * Adapts a list of AppSection objects to a single flat ListView, with one row per app entry. Each
 * row comes from one layout that holds both a section header and the entry data. getView turns the
 * flat position into a section and offset with AppSection.findPosition and shows the header only
 * on a section's first entry. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.norritec.more_app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so entries the activity added are seen by getCount and
     * getView.
     */
    ArrayList<AppSection> sections = new ArrayList<AppSection>();

    public AppListAdapter(Context c, ArrayList<AppSection> sections) {
        inflater = LayoutInflater.from(c);
        this.sections = sections;
    }

    /**
     * Get the count of app entries in all sections
     */
    @Override
    public int getCount() {
        // Sums the entry counts across sections; sections of 2, 3 and 1 entries give 6 rows.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).getItems().size();
        }
        return count;
    }

    // get methods
    ItemPosition position = new ItemPosition();

    @Override
    public Object getItem(int pos) {
        position = null;
        position = AppSection.findPosition(sections, pos);
        return sections.get(position.sectionIndex).getItems().get(position.positionInSection);
    }

    // id methods
    @Override
    public long getItemId(int pos) {
        return pos;
    }

    // Record of View
    static class ViewHolder {
        TextView sectionNameView;
        TextView titleView;
        TextView descriptionView;
        ImageView iconView;
        LinearLayout sectionLayout;
        LinearLayout dataLayout;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the six findViewById lookups happen only for a new row; a recycled row
        // gets the same views back from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.moreapp_list_moreapp, null);
            holder = new ViewHolder();
            holder.titleView = convertView.findViewById(R.id.moreapp_title);
            holder.descriptionView = convertView.findViewById(R.id.moreapp_desc_tv);
            holder.iconView = convertView.findViewById(R.id.imageView1);
            holder.sectionLayout = convertView.findViewById(R.id.ll_section);
            holder.dataLayout = convertView.findViewById(R.id.ll_data);
            holder.sectionNameView = convertView.findViewById(R.id.tv_sectionname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // find the section and entry of this row
        position = null;
        position = AppSection.findPosition(sections, pos);
        AppEntry mEntry = sections.get(position.sectionIndex).getItems().get(position.positionInSection);

        // A recycled row may have shown a header before, so the header is set to GONE explicitly
        // for later entries rather than left as it was.
        if (position.positionInSection == 0) {// at begin of section
            holder.sectionLayout.setVisibility(View.VISIBLE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(mEntry.title);
            holder.descriptionView.setText(mEntry.description);
            holder.iconView.setImageResource(mEntry.iconRes);
            holder.sectionNameView.setText(sections.get(position.sectionIndex).getName());
        } else {
            holder.sectionLayout.setVisibility(View.GONE);
            holder.dataLayout.setVisibility(View.VISIBLE);
            holder.titleView.setText(mEntry.title);
            holder.descriptionView.setText(mEntry.description);
            holder.iconView.setImageResource(mEntry.iconRes);
        }

        return convertView;
    }
}
