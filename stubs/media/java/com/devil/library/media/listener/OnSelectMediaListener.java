package com.devil.library.media.listener;

import java.util.List;

/**
 * Stand-in for the media picker library (not served): receives the paths the user chose.
 */
public interface OnSelectMediaListener {
    void onSelectMedia(List<String> mediaList);
}
