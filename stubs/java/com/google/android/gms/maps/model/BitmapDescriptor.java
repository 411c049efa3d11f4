/* Stand-in for Google Play services (com.google.android.gms.maps.model.BitmapDescriptor): names a
   marker image by its drawable resource. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
