/*
 * Supplies rows for the file browser list from a FileItem list owned by the caller. Each row shows
 * a name, a detail line and an icon. Folders get a folder icon and their child count; files get
 * their size. Files ending in jpg or png get a thumbnail loaded through the ImageLoader from a
 * path built on currentDir; other files get an icon chosen by extension. setCurrentDir must hold
 * the listed folder before thumbnails are drawn.
 */
package com.norritec.fm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.imagecache.ImageLoader;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list object itself; the constructor does not copy it.
     */
    ArrayList<FileItem> items; // will be set from outside.

    private LayoutInflater inflater;
    Context context;
    /**
     * Folder prefix for thumbnail paths; while empty, "a.png" becomes "/a.png".
     */
    String currentDir = "";
    /**
     * The image loader that draws the thumbnails.
     */
    public ImageLoader thumbnailLoader;

    public FileListAdapter(Context context, ArrayList<FileItem> data) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = data;
        thumbnailLoader = new ImageLoader(context);
    }


    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        int Max = items.size();
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= Max) {
            return null;
        } else {
            return items.get(position);
        }
    }

    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the list is re-sorted.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        FileViewHolder holder;
        // Only newly inflated rows look up their child views; recycled rows bring their holder in
        // the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.fm_listfile_detail, null);
            holder = new FileViewHolder();
            holder.nameView = vi.findViewById(R.id.tv_filename2);
            holder.dateView = vi.findViewById(R.id.tv_filedate);
            holder.iconView = vi.findViewById(R.id.imageView1);
            vi.setTag(holder);
        } else {
            holder = (FileViewHolder) vi.getTag();
        }

        FileItem item = getItemAt(position);

        // For "track.GPX" this gives "GPX"; a name without a dot gives the whole name.
        String ext= item.name.substring(item.name.lastIndexOf(".") + 1);
        if (item.isDirectory) {
            holder.nameView.setText(item.name);
            // The folder detail joins the child count, the fm_ITEMS string and the date, such as
            // 12 followed by that string.
            holder.dateView.setText(item.childCount + " " + context.getString(R.string.fm_ITEMS) + " , " + item.getLastModifiedText());
            holder.iconView.setImageResource(R.drawable.fm_folder);
        } else {
            holder.nameView.setText(item.name);
            holder.dateView.setText(item.formatSize() + " , " + item.getLastModifiedText());

            // Files ending in jpg or png, in any case, go to the thumbnail branch; all others,
            // jpeg included, get a static icon from the chain below.
            if (ext.compareToIgnoreCase("jpg") != 0 && ext.compareToIgnoreCase("png") != 0) {
                if (ext.compareToIgnoreCase("CSV") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_csv);
                } else if (ext.compareToIgnoreCase("gpx") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_gpx);
                } else if (ext.compareToIgnoreCase("kml") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_kml);
                } else if (ext.compareToIgnoreCase("nmea") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_nmea);
                } else if (ext.compareToIgnoreCase("mp3") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_music);
                } else if (ext.compareToIgnoreCase("mp4") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_movie);
                } else if (ext.compareToIgnoreCase("pdf") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_pdf);
                } else if (ext.compareToIgnoreCase("db") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_db);
                } else if (ext.compareToIgnoreCase("zip") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_zip);
                } else if (ext.compareToIgnoreCase("json") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_json);
                } else if (ext.compareToIgnoreCase("tsv") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_tsv);
                } else if (ext.compareToIgnoreCase("jpg") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                } else if (ext.compareToIgnoreCase("jpeg") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                } else if (ext.compareToIgnoreCase("png") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_picture);
                } else if (ext.compareToIgnoreCase("txt") == 0) {
                    holder.iconView.setImageResource(R.drawable.fm_txt);
                } else {
                    // Any extension not listed above, including a name with no dot, gets the
                    // unknown-file icon.
                    holder.iconView.setImageResource(R.drawable.fm_file_unknown);
                }
            } else {
                // Example: currentDir "/sdcard/Pictures" and "a.png" give
                // "/sdcard/Pictures/a.png".
                String file_path = currentDir + "/" + item.name;
                thumbnailLoader.displayImage(file_path, holder.iconView);
            }
        }

        return vi;
    }

    static class FileViewHolder {
        TextView nameView;
        TextView dateView;
        ImageView iconView;
    }


    /**
     * Same bounds rule as getItem, but typed as FileItem.
     */
    public FileItem getItemAt(int position) {
        int Max = items.size();
        if (position < 0 || position >= Max) {
            return null;
        } else {
            return items.get(position);
        }
    }


    public void setCurrentDir(String dir) {
        this.currentDir = dir;
    }
}
