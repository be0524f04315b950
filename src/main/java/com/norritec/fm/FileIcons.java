package com.norritec.fm;

/**
 * The resource ids of this package's R, under the names fm_saf and imagecache use.
 */
public class FileIcons {
    public static class Ids {
        public static final int btn_extension = R.id.btn_extension;
        public static final int btn_opensave = R.id.btn_opensave;
        public static final int btn_updir = R.id.btn_updir;
        public static final int et_filename2 = R.id.et_filename2;
        public static final int ibtn_filter = R.id.ibtn_filter;
        public static final int ibtn_sort = R.id.ibtn_sort;
        public static final int layout_filename = R.id.layout_filename;
        public static final int ll_debug = R.id.ll_debug;
        public static final int lv = R.id.lv;
        public static final int spinnerSort = R.id.spinnerSort;
        public static final int tb_sortOrder = R.id.tb_sortOrder;
        public static final int tv_directory = R.id.tv_directory;
        public static final int tv_filename2 = R.id.tv_filename2;
        public static final int tv_log = R.id.tv_log;
    }
    public static class IconSize {
        public static final int fm_sort_asc = R.drawable.fm_sort_asc;
        public static final int fm_sort_date = R.drawable.fm_sort_date;
        public static final int fm_sort_desc = R.drawable.fm_sort_desc;
        public static final int fm_sort_name = R.drawable.fm_sort_name;
        public static final int fm_sort_size = R.drawable.fm_sort_size;
        public static final int fm_sort_type = R.drawable.fm_sort_type;
        public static final int ic_launcher_fm = R.drawable.ic_launcher_fm;
        public static final int pic48 = R.drawable.pic48;
    }
    public static class Strings {
        public static final int fm_CANCEL = R.string.fm_CANCEL;
        public static final int fm_FILE_MANAGER = R.string.fm_FILE_MANAGER;
        public static final int fm_OK = R.string.fm_OK;
        public static final int fm_OPEN = R.string.fm_OPEN;
        public static final int fm_OVERWRITE = R.string.fm_OVERWRITE;
        public static final int fm_SAVE = R.string.fm_SAVE;
    }
    public static class Layouts {
        public static final int activity_fm_saf = R.layout.activity_fm_saf;
    }
}
