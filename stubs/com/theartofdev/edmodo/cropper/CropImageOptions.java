// Stand-in for the Android Image Cropper's CropImageOptions: the crop settings the callers set (b shape,
// e guidelines, m, u colour). The picker stand-in does no cropping, so they are only kept.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.CropShape b;
    public CropImageView.Guidelines e;
    public boolean m;
    public int u;
}
