/*
 * Sets fixed float values and a margin array on an org.achartengine.c.d renderer, then adds one
 * org.achartengine.c.e per entry in colors.
 */
package com.norritec.history;

public abstract class ChartBase {

    protected void applyStyle(org.achartengine.c.d mRenderer, int[] colors, org.achartengine.a.d[] styles) {
        mRenderer.f(16f);
        mRenderer.a(20f);
        mRenderer.b(15f);
        mRenderer.c(15f);
        mRenderer.g(5f);
        int[] margin = {20, 30, 15, 20};
        mRenderer.a(margin);
        int length = colors.length;

        //  one series renderer per color and point style
        for (int i = 0; i < length; i++) {
            org.achartengine.c.e r = new org.achartengine.c.e();
            r.a(colors[i]);
            r.a(styles[i]);
            mRenderer.a(r);
        }
    }


}
