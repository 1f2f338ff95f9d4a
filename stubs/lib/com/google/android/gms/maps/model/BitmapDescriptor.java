// Stand-in for Google Play Services (maps): a marker image, from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Test hook: the drawable resource id, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Test hook: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
