// Stand-in for Google Play Services (maps): a marker image, from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Test hook: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
