// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper, not served by
// any registry): it starts the system image picker for a result and hands back the picked Uri.
// There is no crop screen; the picked image is used as it is.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point: {@code CropImage.activity().start(activity)}, then
 * {@link #getActivityResult(Intent)} in {@code onActivityResult} under
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}.
 */
public final class CropImage {

    /** The request code the picker's result comes back under. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {
    }

    /**
     * @return a builder that starts the picker
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Reads the result the picker delivered to {@code onActivityResult}.
     *
     * @param data the result intent
     * @return the result, or null when {@code data} is null (for example when picking was
     *         cancelled)
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        // The library reads its result from a parcelable extra that its crop activity sets, while
        // this stub takes the picker's data Uri, which can be null.
        return new ActivityResult(data.getData());
    }

    /**
     * Starts the image picker.
     */
    public static final class ActivityBuilder {

        private ActivityBuilder() {
        }

        /**
         * Starts the system picker for one image ({@link Intent#ACTION_GET_CONTENT}, type
         * {@code image/*}, openable content) for a result under
         * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}; the result arrives in the activity's
         * {@code onActivityResult}.
         *
         * @param activity the activity that receives the result
         */
        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The picked image.
     */
    public static final class ActivityResult {

        private final Uri uri;

        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * @return the Uri of the picked image, or null when the result carried none
         */
        public Uri getUri() {
            return uri;
        }
    }
}
