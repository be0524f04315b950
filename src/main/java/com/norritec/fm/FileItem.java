/*
 * Describes one directory entry for the file browser: its name, size, modification time and, for
 * folders, a child count. setFileInfo and setDirInfo fill an item as a file or as a folder.
 * formatSize and getLastModifiedText produce display text. Eight comparator classes sort items by
 * name, extension, size or date, ascending or descending. Every one of them puts folders before
 * files in both directions and compares fields only between items of the same kind.
 */
package com.norritec.fm;

import java.text.DateFormat;
import java.util.Comparator;

public class FileItem {
    public String name;
    /**
     * Byte count for files; setDirInfo sets it to 0 for folders.
     */
    public long size;
    /**
     * Filled by setFileInfo and always in kB; formatSize chooses the unit itself.
     */
    public String sizeText;

    public boolean isDirectory;
    public long lastModified;
    /**
     * Number of entries inside a folder at the time it was listed; setFileInfo leaves it
     * untouched.
     */
    public long childCount;

    public FileItem() {

    }

    /**
     * Picks the largest unit the size reaches, in steps of 1024, with one decimal place. For
     * example, 1536 gives "1.5 kB", 1023 gives "1023 B" and 3221225472 gives "3.0 GB". The decimal
     * separator follows the default locale.
     */
    public String formatSize() {
        String s = "";
        if (size >= 1024.0 * 1024 * 1024) {
            s = String.format("%.1f GB", (double) size / (1024.0 * 1024 * 1024));
        } else if (size >= 1024.0 * 1024) {
            s = String.format("%.1f MB", (double) size / (1024 * 1024));
        } else if (size >= 1024) {
            s = String.format("%.1f kB", (double) size / 1024);
        } else {
            s = String.format("%d B", size);
        }
        return s;
    }

    public void setFileInfo(String name, long ModifiedTimeStamp, long size) {
        this.name = name;
        this.lastModified = ModifiedTimeStamp;
        this.size = size;
        // Always kB whatever the size, so 500 bytes gives "0.5 kB".
        this.sizeText = String.format("%.1f kB", (double) size / 1024);
        isDirectory = false;
    }

    public void setDirInfo(String name, long ModifiedTimeStamp, long size) {
        this.name = name;
        this.lastModified = ModifiedTimeStamp;
        // Folders keep size 0, so the size comparators rank any two folders as equal.
        this.size = 0;
        this.sizeText = "";
        // For folders the third argument is the child count, not a byte size.
        this.childCount = size;
        isDirectory = true;
    }

    /**
     * Formats lastModified, epoch milliseconds as File.lastModified gives them, in the default
     * locale's date and time style.
     */
    public String getLastModifiedText() {
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(lastModified);
    }


    /**
     * Raw Comparator: compare casts both arguments, so an element that is not a FileItem throws
     * ClassCastException.
     */
    public static class NameComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;

            // Two items of the same kind are compared by name, ignoring case; otherwise the folder
            // ranks lower, so folders come first.
            if (f1.isDirectory == f2.isDirectory) {
                ret = f1.name.compareToIgnoreCase(f2.name);
            } else {
                if (f1.isDirectory == true) {
                    ret = -1;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    public static class NameDescComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {

            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                // Only the name result is negated, so the folder-first rule keeps its place in
                // descending order.
                ret = -f1.name.compareToIgnoreCase(f2.name);
            } else {

                if (f1.isDirectory == true) {
                    ret = -1;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    public static class ExtensionComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                // The extension is the text after the last dot. A name with no dot gives
                // lastIndexOf -1 plus 1 = 0, so "README" compares as "README".
                String ext1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
                String ext2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);

                ret = ext1.compareToIgnoreCase(ext2);
            } else {
                if (f1.isDirectory == true) {
                    ret = -1;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    public static class ExtensionDescComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                String ext1 = f1.name.substring(f1.name.lastIndexOf(".") + 1);
                String ext2 = f2.name.substring(f2.name.lastIndexOf(".") + 1);
                // Negated for descending order; the folder-first branch below keeps its sign.
                ret = -ext1.compareToIgnoreCase(ext2);
            } else {
                if (f1.isDirectory == true)
                    ret = -1;
                else
                    ret = 1;
            }
            return ret;
        }
    }

    public static class SizeComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                // Explicit branches return -1, 0 or 1 without subtracting the long sizes; smaller
                // sizes come first.
                if (f1.size > f2.size)
                    ret = 1;
                else {
                    if (f1.size == f2.size)
                        ret = 0;
                    else
                        ret = -1;
                }
            } else {
                if (f1.isDirectory == true)
                    ret = -1;
                else
                    ret = 1;
            }
            return ret;
        }
    }

    public static class SizeDescComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                if (f1.size > f2.size)
                    ret = 1;
                else {
                    if (f1.size == f2.size)
                        ret = 0;
                    else
                        ret = -1;
                }
                // Negating the same-kind result puts the largest first, while the folder-first
                // branch below is not negated.
                ret = -ret;

            } else {
                if (f1.isDirectory == true)
                    ret = -1;
                else
                    ret = 1;
            }
            return ret;
        }
    }

    public static class DateComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                // Ascending by timestamp, so the oldest item comes first within each kind.
                if (f1.lastModified > f2.lastModified)
                    ret = 1;
                else {
                    if (f1.lastModified == f2.lastModified)
                        ret = 0;
                    else
                        ret = -1;
                }
            } else {
                if (f1.isDirectory == true)
                    ret = -1;
                else
                    ret = 1;
            }
            return ret;
        }
    }

    public static class DateDescComparator implements Comparator {

        public int compare(Object object1, Object object2) {
            return compareItems((FileItem) object1, (FileItem) object2);
        }

        public int compareItems(FileItem f1, FileItem f2) {
            int ret = 0;
            if (f1.isDirectory == f2.isDirectory) {
                if (f1.lastModified > f2.lastModified)
                    ret = 1;
                else {
                    if (f1.lastModified == f2.lastModified)
                        ret = 0;
                    else
                        ret = -1;
                }
                // Negated so the newest comes first, with folders still ahead of files.
                ret = -ret;

            } else {
                if (f1.isDirectory == true)
                    ret = -1;
                else
                    ret = 1;
            }
            return ret;
        }
    }
}
