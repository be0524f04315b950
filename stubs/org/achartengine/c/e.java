// Stand-in for three obfuscated chart-library classes (the library is not served): only the members ChartBase calls.
package org.achartengine.c;

/** One series renderer: keeps the colour and the point style it is given. */
public class e {
    private int color;
    private org.achartengine.a.d pointStyle;

    public e() {
    }

    /** Sets the series colour. */
    public void a(int color) {
        this.color = color;
    }

    /** Sets the point style. */
    public void a(org.achartengine.a.d pointStyle) {
        this.pointStyle = pointStyle;
    }

    public int getColor() {
        return color;
    }

    public org.achartengine.a.d getPointStyle() {
        return pointStyle;
    }
}
