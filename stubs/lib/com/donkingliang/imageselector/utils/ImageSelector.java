// A small stand-in for an image selector library, written from this app's callers.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.PickImageActivity;

/**
 * builder()...start(activity, requestCode) opens {@link PickImageActivity}, which hands the
 * picked images back to onActivityResult as file paths under "select_result".
 */
public final class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    private ImageSelector() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private boolean useCamera;
        private boolean single;
        private int maxSelectCount = 1;

        private Builder() {
        }

        /** Offers the camera beside the picker. */
        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        /** Cropping is not offered; this app's caller turns it off. */
        public Builder setCrop(boolean crop) {
            return this;
        }

        /** Cropping is not offered; see setCrop. */
        public Builder setCropRatio(float ratio) {
            return this;
        }

        /** The system picker shows its own previews. */
        public Builder canPreview(boolean canPreview) {
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PickImageActivity.class)
                    .putExtra(PickImageActivity.EXTRA_CAMERA, useCamera)
                    .putExtra(PickImageActivity.EXTRA_MAX, single ? 1 : Math.max(1, maxSelectCount));
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
