// Stand-in for the Android Image Cropper's CropImageOptions: the crop settings the callers set through the
// ActivityBuilder. The picker stand-in does no cropping, so they are only kept.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.CropShape cropShape;
    public CropImageView.Guidelines guidelines;
    public boolean fixAspectRatio;
    public int activityMenuIconColor;
}
