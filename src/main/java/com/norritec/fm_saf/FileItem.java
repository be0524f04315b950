/*
 * Holds the metadata of one listed document and builds filtered listings from a DocumentFile
 * folder, together with the comparators the activity uses to order them. loadChildren clears the
 * caller's list and refills it with one FileItem for each readable child, keeping every folder and
 * only the files whose extension matches a filter. Each comparator puts folders before files in
 * both directions and orders by its key only between two items of the same kind.
 */
package com.norritec.fm_saf;

import android.net.Uri;

import com.norritec.fm.PathUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

public class FileItem {
    public String name;
    public String mimeType;
    /**
     * childCount is filled only for folders, as the number of entries inside them.
     */
    public long  size, childCount;
    public boolean directory, checked;
    public Uri uri;
    public long lastModified;
    public android.support.v4.provider.DocumentFile document;
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
    public boolean isChecked()
    {
        return checked;
    }
    final String tag = "saf";

    public FileItem() {}

    /**
     * Values below 1024 are shown as plain bytes, below 1048576 as kB with one decimal, otherwise
     * as MB with two: 500 gives "500", 1536 gives "1.5 kB", 3145728 gives "3.00 MB". The decimal
     * separator follows the default locale.
     */
    public String formatSize()
    {
        if (size < 1024) {
            return String.format("%d", size);
        }
        if (size < 1048576) {
            return String.format("%.1f kB", (double) size/1024.0);
        }

        return String.format("%.2f MB", (double)size / 1024.0/1024.0);
    }

    /**
     * The fixed, zero-padded pattern is also what ByDate and ByDateDesc compare, so their order
     * has a precision of one second.
     */
    public String formatDate()
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(lastModified);
    }

    /**
     * Uses the device locale's date and time style, so it is meant for display, not for sorting.
     */
    public String formatDateLocale()
    {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        return dateFormat.format(lastModified);
    }

    /**
     * Returns without touching the list when the document is null, is not a folder, or the filter
     * array is null, so the caller then keeps its previous contents.
     */
    public static void loadChildren(android.support.v4.provider.DocumentFile document, ArrayList<FileItem> list, String[] filter) {
        if (document==null)
            return;
        if (document .isDirectory() == false)  //Not Directory
            return;

        if (filter == null)
            return;

        list.clear();
        for (android.support.v4.provider.DocumentFile cf : document.listFiles())  //Folder + file list
        {
            // Children that cannot be read are left out of the listing altogether.
            if (cf.canRead()==false)
                continue;
            FileItem fi = new FileItem();
            fi.name = cf.getName();
            fi.mimeType = cf.getType();
            fi.size = cf.length();
            fi.uri = cf.getUri();
            fi.lastModified = cf.lastModified();
            fi.document = cf;

            boolean bMatch = false;
            fi.directory = cf.isDirectory();
            if (fi.directory==false) {  //Not Directory, check filter
                // A file is kept when any filter is "*.*" or equals its extension, ignoring case;
                // an empty filter array keeps folders only.
                for (int i = 0; i < filter.length; i++) {
                    String f = filter[i];
                    if (f.compareToIgnoreCase("*.*") == 0) //Match all filter
                    {
                        bMatch = true;
                        break;
                    }

                    if (f.compareToIgnoreCase(PathUtils.getExtension(fi.name)) == 0) {
                        bMatch = true;
                        break;
                    }
                }
            }
            else
            {
                // Lists each subfolder a second time just to count its entries.
                fi.childCount = cf.listFiles().length;
                bMatch=true;  //Match all Folder
            }


            if (bMatch) {
                list.add(fi);
            }
        }
    }


    public static class ByDateDesc implements Comparator {
        // Negated result sorts from latest to oldest date

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            // Compares the formatted strings instead of the numbers; within the same kind, items
            // modified in the same second compare as equal.
            String p1 = f.formatDate();
            String p2 = g.formatDate();
            if (f.directory == g.directory) {  //Both Folder or both File
                return -p1.compareToIgnoreCase(p2);
            } else {
                if (f.directory == true) {
                    return -1;   //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }

    public static class ByDate implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            // With the zero-padded "yyyy-MM-dd HH:mm:ss" pattern, string order matches time order
            // for four-digit years, so this sorts oldest first.
            String p1 = f.formatDate();
            String p2 = g.formatDate();
            if (f.directory == g.directory) {  //Both Folder or both File
                return p1.compareToIgnoreCase(p2);
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }


    public static class BySizeDesc implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);

        }

        public int compareItems(FileItem f, FileItem g) {
            // Larger size first; it compares explicitly instead of subtracting, since the
            // difference of two longs cannot be returned as an int safely.
            if (f.directory == g.directory) {  //Both Folder or both File

                if (f.size > g.size) {
                    return -1;
                }
                if (f.size < g.size) {
                    return 1;
                }
                return 0;
            } else {
                if (f.directory == true) {//smaller at top
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    public static class BySize implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            // Smaller size first, using comparisons rather than a subtraction that could overflow
            // an int.
            if (f.directory == g.directory) {  //Both Folder or both File

                if (f.size > g.size) {
                    return 1;
                }
                if (f.size < g.size) {
                    return -1;
                }
                return 0;
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }


    public static class ByExtensionDesc implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);

        }

        public int compareItems(FileItem f, FileItem g) {
            // Takes the text after the last dot: "archive.tar.gz" gives "gz", and a name without a
            // dot, such as "README", is compared whole because lastIndexOf returns -1.
            String fext = f.name.substring(f.name.lastIndexOf(".") + 1);  //With Extension
            String gext = g.name.substring(g.name.lastIndexOf(".") + 1);
            if (f.directory == g.directory) {
                return -fext.compareToIgnoreCase(gext);
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }

    public static class ByExtension implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            String fext = f.name.substring(f.name.lastIndexOf(".") + 1);  //With Extension
            String gext = g.name.substring(g.name.lastIndexOf(".") + 1);
            if (f.directory == g.directory) {  //Both Dir or file
                return fext.compareToIgnoreCase(gext);
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }

    public static class ByName implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            // Ignores case, so "b.txt" sorts before "C.txt" among files.
            if (f.directory == g.directory) {
                return f.name.compareToIgnoreCase(g.name);
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }

    public static class ByNameDesc implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((FileItem) o1, (FileItem) o2);
        }

        public int compareItems(FileItem f, FileItem g) {
            if (f.directory == g.directory) {//Both Dir or file
                // Negates the case-insensitive comparison to get Z to A inside each group, while
                // folders still stay on top.
                return -f.name.compareToIgnoreCase(g.name);
            } else {
                if (f.directory == true) {
                    return -1;  //smaller at top
                } else {
                    return 1;
                }
            }
        }
    }
}
