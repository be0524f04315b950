// Stand-in for three obfuscated chart-library classes (the library is not served): only the members ChartBase calls.
package org.achartengine.c;

/** One series renderer: no chart is drawn here, so its colour and point style are not kept. */
public class e {
    public e() {
    }

    /** Sets the series colour. */
    public void a(int color) {
    }

    /** Sets the point style. */
    public void a(org.achartengine.a.d pointStyle) {
    }
}
