/*
 * Feeds a list of six export formats, each a NamedToggle whose initial state comes from one bit of
 * the app's stored save-file-type mask. Checkbox clicks write straight back into the toggle
 * objects, which the activity then reads by position to rebuild the mask, so item order fixes the
 * bit each format uses. The first row also shows the KML setting's description and a color swatch.
 */
package com.norritec.save;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norritec.data.NamedToggle;
import com.norritec.gpsloggerpro.Myapp;
import com.norritec.gpsloggerpro.R;

import java.util.ArrayList;
import java.util.List;

public class SaveItemAdapter extends BaseAdapter implements View.OnClickListener {

    private List<NamedToggle> items;
    private LayoutInflater inflater;
    KMLSetting  setting;

    public SaveItemAdapter(LayoutInflater inflater, Context context, KMLSetting  kmlsetting) {
        this.inflater = inflater;
        this.setting = kmlsetting;
        items = new ArrayList<NamedToggle>();
        Myapp app = (Myapp) context.getApplicationContext();
        // Bits 0x01 through 0x20 follow list order, matching the 1 << i packing that reads the
        // toggles back by position.
        items.add(new NamedToggle(context.getString(R.string.SAVE_KML),  (app.getSaveFileType() & 0x01) != 0));
        items.add(new NamedToggle(context.getString(R.string.SAVE_GPX),  (app.getSaveFileType() & 0x02) != 0));
        items.add(new NamedToggle(context.getString(R.string.SAVE_CSV) , (app.getSaveFileType() & 0x04) != 0));
        items.add(new NamedToggle(context.getString(R.string.SAVE_NMEA), (app.getSaveFileType() & 0x08) != 0));
        items.add(new NamedToggle(context.getString(R.string.SAVE_TCX), (app.getSaveFileType() & 0x10) != 0));
        items.add(new NamedToggle(context.getString(R.string.SAVE_FITLOG), (app.getSaveFileType() & 0x20) != 0));
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if ( convertView == null )
        {
            convertView = inflater.inflate(R.layout.save_listview, null);
            holder = new ViewHolder();
            holder.nameText = convertView.findViewById(R.id.save_name_tv);
            holder.descText = convertView.findViewById(R.id.tv_desc);
            holder.checkBox = convertView.findViewById(R.id.save_chkbox);
            // One listener serves every row; the row is found from the toggle stored in the
            // checkbox tag.
            holder.checkBox.setOnClickListener(this);
            holder.colorView = convertView.findViewById(R.id.tv_linecolor);

            convertView.setTag( holder );

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }


        NamedToggle nt = (NamedToggle) getItem(position);
        holder.checkBox.setChecked(nt.isEnabled());
        // Set on every bind because a recycled view may belong to a different item than before.
        holder.checkBox.setTag( nt );

        holder.nameText.setText(nt.getName());

        // Only the KML row has a description and line color.
        if (position == 0) {
            holder.descText.setVisibility(View.VISIBLE);
            holder.descText.setText(setting.getDescription());
            // Full alpha is forced so the swatch shows the hue even for a translucent stored
            // color.
            holder.colorView.setBackgroundColor(0xFF000000 | setting.color);
            // A view recycled from another row has its color swatch hidden.
            holder.colorView.setVisibility(View.VISIBLE);
        } else {
            holder.descText.setVisibility(View.GONE);
            // Cleared so stale KML text does not remain in a reused view.
            holder.descText.setText("");
            holder.colorView.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        NamedToggle nt = (NamedToggle) cb.getTag();
        // Writing into the shared NamedToggle means the checked state survives view recycling and
        // is what the export reads.
        nt.setEnabled(cb.isChecked());
    }

    static class ViewHolder
    {
        TextView nameText;
        TextView  descText;
        CheckBox checkBox;
        TextView colorView;
    }
}
