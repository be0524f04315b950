package com.norritec.fm_saf;

//Hold Folder Path Information
public class PathEntry {
    /**
     * Full display path from the tree root, joined with "/".
     */
    public String name;
    public android.support.v4.provider.DocumentFile document;
}
