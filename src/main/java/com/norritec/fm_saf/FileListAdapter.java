/*
 * Binds a list of FileItem entries to list rows, reusing each row view through a ViewHolder kept
 * in the view's tag so the child lookups run once per inflated row. getView fills the name, a
 * detail line (child count or size, plus the localized date) and an icon chosen by file extension;
 * jpg and png files get a thumbnail from the ImageLoader instead. Each row's checkbox carries its
 * position as a tag, and clicks go through clickListener to onCheckBoxClick, which writes the
 * state back into the FileItem and redraws. setItems only swaps the backing list, so the list
 * redraws only after notifyDataSetChanged is called.
 */
package com.norritec.fm_saf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.fm.R;
import com.norritec.imagecache.ImageLoader;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    Context context;
    ArrayList<FileItem> items;
    private LayoutInflater inflater;
    public ImageLoader thumbnailLoader;

    public FileListAdapter(Context c, ArrayList<FileItem> items) {
        inflater = LayoutInflater.from(c);
        this.context = c;
        this.items = items;
        thumbnailLoader = new ImageLoader(c, true);
    }

    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= getCount())
            return null;
        else
            return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so the same FileItem gets a different id after the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means nothing is available to recycle, so a row is inflated and its holder
        // is built; otherwise the holder cached in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.listfile_detail, null);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.imageView1);
            holder.nameText = view.findViewById(R.id.tv_filename2);
            holder.dateText = view.findViewById(R.id.tv_filedate);
            holder.checkBox = view.findViewById(R.id.cb_selected);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FileItem f = items.get(position);

        holder.nameText.setText(f.name); // filename is default text
        // The position tag is reset on every bind because a recycled row can move to a different
        // position; onCheckBoxClick reads this tag to find the item.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(f.isChecked());
        holder.checkBox.setOnClickListener(clickListener);
        // The checkbox is bound with its state and listener but hidden in every row.
        holder.checkBox.setVisibility(View.GONE);


        if (f.directory == true) {
            holder.nameText.setText(f.name);
            holder.dateText.setText(f.childCount + " items , " + f.formatDateLocale());
            holder.icon.setImageResource(R.drawable.fm_folder);
        } else {
            holder.nameText.setText(f.name);
            holder.dateText.setText(f.formatSize() + " , " + f.formatDateLocale());
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
            // name is used, e.g. "README" becomes the extension "README" and gets the unknown
            // icon.
            String extension = f.name.substring(f.name.lastIndexOf(".") + 1);
            // Comparisons ignore case, so "Photo.JPG" matches here and "track.GPX" matches the gpx
            // branch.
            if (extension.compareToIgnoreCase("jpg") == 0 || extension.compareToIgnoreCase("png") == 0) {
                // The thumbnail is looked up by the item's URI string; jpeg files are not sent
                // here and fall through to the generic picture icon.
                thumbnailLoader.displayImage(f.uri.toString(), holder.icon);
            } else if (extension.compareToIgnoreCase("CSV") == 0) {
                holder.icon.setImageResource(R.drawable.fm_csv);
            } else if (extension.compareToIgnoreCase("gpx") == 0) {
                holder.icon.setImageResource(R.drawable.fm_gpx);
            } else if (extension.compareToIgnoreCase("kml") == 0) {
                holder.icon.setImageResource(R.drawable.fm_kml);
            } else if (extension.compareToIgnoreCase("nmea") == 0) {
                holder.icon.setImageResource(R.drawable.fm_nmea);
            } else if (extension.compareToIgnoreCase("mp3") == 0) {
                holder.icon.setImageResource(R.drawable.fm_music);
            } else if (extension.compareToIgnoreCase("mp4") == 0) {
                holder.icon.setImageResource(R.drawable.fm_movie);
            } else if (extension.compareToIgnoreCase("pdf") == 0) {
                holder.icon.setImageResource(R.drawable.fm_pdf);
            } else if (extension.compareToIgnoreCase("db") == 0) {
                holder.icon.setImageResource(R.drawable.fm_db);
            } else if (extension.compareToIgnoreCase("zip") == 0) {
                holder.icon.setImageResource(R.drawable.fm_zip);
            } else if (extension.compareToIgnoreCase("json") == 0) {
                holder.icon.setImageResource(R.drawable.fm_json);
            } else if (extension.compareToIgnoreCase("tsv") == 0) {
                holder.icon.setImageResource(R.drawable.fm_tsv);
            } else if (extension.compareToIgnoreCase("jpg") == 0) {
                holder.icon.setImageResource(R.drawable.fm_picture);
            } else if (extension.compareToIgnoreCase("jpeg") == 0) {
                holder.icon.setImageResource(R.drawable.fm_picture);
            } else if (extension.compareToIgnoreCase("png") == 0) {
                holder.icon.setImageResource(R.drawable.fm_picture);
            } else if (extension.compareToIgnoreCase("txt") == 0) {
                holder.icon.setImageResource(R.drawable.fm_txt);
            } else {
                holder.icon.setImageResource(R.drawable.fm_file_unknown);
            }
        }
        return view;
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCheckBoxClick(v);
        }
    };

    public void onCheckBoxClick(View view) {
        CheckBox cb = (CheckBox) view;
        // The tag is the Integer set in getView and is unboxed here.
        int pos = (int) view.getTag();
        FileItem item = items.get(pos);
        item.setChecked(cb.isChecked());
        // Writes the same object back; the change already happened through setChecked.
        items.set(pos, item);

        // Rebinds the rows so every visible checkbox matches its FileItem.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView nameText;
        TextView dateText;
        ImageView icon;
        CheckBox checkBox;
    }
}
