package com.devil.library.media.common;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the media picker library (not served): draws one picture of the list.
 */
public interface ImageLoader {
    void displayImage(Context context, String url, ImageView imageView);
}
