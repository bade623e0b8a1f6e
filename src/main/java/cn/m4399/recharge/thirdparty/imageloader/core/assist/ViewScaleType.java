package cn.m4399.recharge.thirdparty.imageloader.core.assist;

import android.widget.ImageView;

/**
 * Describes scale type of {@link ImageView}. It indicates what parameters are
 * used to decode image to save memory.
 * 
 */
public enum ViewScaleType {
    /**
     * Scale the image down or up so that the image fits entirely within the
     * target bounds. The aspect ratio of the image is preserved.
     * 
     */
    FIT_INSIDE,

    /**
     * Scale the image down or up so that both the width and height of the image
     * is greater than or equal to the target width and height respectively. The
     * aspect ratio of the image is preserved.
     * 
     */
    CROP;

    /**
     * Every scale type not listed, such as CENTER, CENTER_CROP and MATRIX, falls through to CROP.
     * A null view throws.
     */
    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
        case CENTER_INSIDE:
        case FIT_CENTER:
        case FIT_END:
        case FIT_START:
        case FIT_XY:
            return FIT_INSIDE;
        }
        return CROP;
    }
}
