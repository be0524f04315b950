/*
 * Holds one FAQ entry's display title, asset file name prefix and index.
 */
package com.norritec.faq;

public class FaqItem {
    public String title;
    public String filePrefix;
    public int index;

    public FaqItem(String t, String fp, int ind) {
        title = t;
        filePrefix = fp;
        index = ind;
    }
}
