package com.devil.library.media.enumtype;

/**
 * Stand-in for the media picker library (not served): what the picker lists.
 */
public enum DVMediaType {
    PHOTO, VIDEO
}
