/*
 * Renders each FaqItem as a numbered row from the listadapter_faq layout. Recycled rows are reused
 * through a view holder kept in the view tag. The layout is fixed whatever value the constructor's
 * resource argument has.
 */
package com.norritec.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;

public class FaqAdapter extends ArrayAdapter<FaqItem> {
    /**
     * Same list object the activity passed in, so the row count follows that list's size.
     */
    ArrayList<FaqItem> items;
    Context context;
    final String tag = "gpsloggerapp";
    private LayoutInflater inflater;

    public FaqAdapter(Context context, int resource, ArrayList<FaqItem> data) {
        super(context, R.layout.listadapter_faq, data);
        this.context = context;
        items = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        FaqViewHolder holder;

        if (convertView == null) {
            vi = inflater.inflate(R.layout.listadapter_faq, null);
            holder = new FaqViewHolder(vi);
            vi.setTag(holder);

        } else {
            // Every row reaching this branch was inflated in the branch above, so its tag is
            // always a FaqViewHolder.
            holder = (FaqViewHolder) vi.getTag();
        }

        FaqItem item = items.get(position);

        // Numbering is one-based: position 0 shows "1. " followed by the title.
        holder.title.setText((position + 1) + ". " + item.title);
        return vi;
    }

    static class FaqViewHolder {

        TextView title;

        public FaqViewHolder(View vi) {

            title = vi.findViewById(R.id.tv_title);

        }
    }
}
