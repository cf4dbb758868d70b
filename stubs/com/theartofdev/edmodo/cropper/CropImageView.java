// Stand-in for the Android Image Cropper's CropImageView: only its nested types that the callers use (the
// guideline and shape options, and CropResult with the picked Uri and the crop rectangle, the whole image here).
package com.theartofdev.edmodo.cropper;

import android.graphics.Rect;
import android.net.Uri;

public class CropImageView {

    public enum Guidelines { ON }

    public enum CropShape { OVAL }

    public static class CropResult {
        private final Uri mUri;
        private final Rect mCropRect;

        CropResult(Uri uri, Rect cropRect) {
            mUri = uri;
            mCropRect = cropRect;
        }

        public Uri getUri() {
            return mUri;
        }

        public Rect getCropRect() {
            return mCropRect;
        }
    }
}
