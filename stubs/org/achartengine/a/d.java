// Stand-in for three obfuscated chart-library classes (the library is not served): only the members ChartBase calls.
package org.achartengine.a;

/** A point style handed to a series renderer; it carries no data here. */
public class d {
    public d() {
    }
}
