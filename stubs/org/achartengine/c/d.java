// Stand-in for three obfuscated chart-library classes (the library is not served): only the members ChartBase calls.
package org.achartengine.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chart renderer: keeps the five float settings (each named after the setter it comes from),
 * the margins and the series renderers added to it.
 */
public class d {
    private float a;
    private float b;
    private float c;
    private float f;
    private float g;
    private int[] margins;
    private final List<e> series = new ArrayList<e>();

    public d() {
    }

    public void a(float value) {
        a = value;
    }

    public void b(float value) {
        b = value;
    }

    public void c(float value) {
        c = value;
    }

    public void f(float value) {
        f = value;
    }

    public void g(float value) {
        g = value;
    }

    /** Sets the margins (the array is copied). */
    public void a(int[] margins) {
        this.margins = margins == null ? null : margins.clone();
    }

    /** Adds a series renderer. */
    public void a(e renderer) {
        series.add(renderer);
    }

    public float getA() {
        return a;
    }

    public float getB() {
        return b;
    }

    public float getC() {
        return c;
    }

    public float getF() {
        return f;
    }

    public float getG() {
        return g;
    }

    /** A copy of the margins, or null if none were set. */
    public int[] getMargins() {
        return margins == null ? null : margins.clone();
    }

    /** The series renderers in the order added (read-only view). */
    public List<e> getSeriesRenderers() {
        return Collections.unmodifiableList(series);
    }
}
