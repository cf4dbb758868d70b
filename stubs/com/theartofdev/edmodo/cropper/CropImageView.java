// Stand-in for the Android Image Cropper's CropImageView: only its nested types that the callers use (the
// guideline and shape options, and CropResult with the picked Uri e and the image bounds h).
package com.theartofdev.edmodo.cropper;

import android.graphics.Rect;
import android.net.Uri;

public class CropImageView {

    public enum Guidelines { ON }

    public enum CropShape { OVAL }

    public static class CropResult {
        public final Uri e;
        public final Rect h;

        public CropResult(Uri uri, Rect bounds) {
            e = uri;
            h = bounds;
        }
    }
}
