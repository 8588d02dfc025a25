package com.devil.library.media.config;

import com.devil.library.media.enumtype.DVMediaType;

/**
 * Stand-in for the media picker library (not served): the picker's settings. Only the media type
 * and single or multiple choice are used; camera, duration and preview settings are taken and
 * ignored, since this stand-in has no camera and no preview.
 */
public class DVListConfig {
    public boolean multiSelect;
    public DVMediaType mediaType = DVMediaType.PHOTO;

    public static class Builder {
        private DVListConfig config = new DVListConfig();

        public Builder multiSelect(boolean multiSelect) {
            config.multiSelect = multiSelect;
            return this;
        }

        public Builder mediaType(DVMediaType mediaType) {
            config.mediaType = mediaType;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            return this;
        }

        public Builder isUseSystemCamera(boolean useSystemCamera) {
            return this;
        }

        public Builder maxDuration(int seconds) {
            return this;
        }

        public Builder cameraIconResource(int resId) {
            return this;
        }

        public Builder quickLoadVideoThumb(boolean quick) {
            return this;
        }

        public Builder hasPreview(boolean hasPreview) {
            return this;
        }

        public DVListConfig build() {
            return config;
        }
    }
}
