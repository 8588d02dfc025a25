// Stand-in for the media picker library (stubs/): see the class comment.
package com.devil.library.media;

import android.app.Activity;
import android.content.Intent;

import com.devil.library.media.common.ImageLoader;
import com.devil.library.media.config.DVListConfig;
import com.devil.library.media.listener.OnSelectMediaListener;

/**
 * Stand-in for the media picker library (not served): opens MediaSelectActivity with a config and
 * hands the chosen paths to the listener. No camera and no preview here.
 */
public class MediaSelectorManager {
    private static MediaSelectorManager instance = new MediaSelectorManager();
    static DVListConfig config;
    static OnSelectMediaListener listener;
    ImageLoader imageLoader;

    public static MediaSelectorManager getInstance() {
        return instance;
    }

    public void initImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static DVListConfig.Builder getDefaultListConfigBuilder() {
        return new DVListConfig.Builder();
    }

    public static void openSelectMediaWithConfig(Activity activity, DVListConfig config, OnSelectMediaListener listener) {
        MediaSelectorManager.config = config;
        MediaSelectorManager.listener = listener;
        activity.startActivity(new Intent(activity, MediaSelectActivity.class));
    }
}
