// Stand-in for the lzy ImagePicker library (no registry serves it): crop frame shapes.
package com.lzy.imagepicker.view;

/**
 * Only holds the enum here; the library's CropImageView is an image view.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
