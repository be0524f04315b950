// Stand-in for three obfuscated chart-library classes (the library is not served): only the members ChartBase calls.
package org.achartengine.c;

/** The chart renderer: no chart is drawn here, so its settings and series renderers are not kept. */
public class d {
    public d() {
    }

    public void a(float value) {
    }

    public void b(float value) {
    }

    public void c(float value) {
    }

    public void f(float value) {
    }

    public void g(float value) {
    }

    /** Sets the margins. */
    public void a(int[] margins) {
    }

    /** Adds a series renderer. */
    public void a(e renderer) {
    }
}
