// Stand-in for Google Maps (a host service, needs Google Play services on a device): only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker icon; nothing is drawn here, so it carries no data. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
