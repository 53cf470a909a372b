package unnamed;

import android.graphics.Matrix;

/**
 * Matrices shared by the image view animations.
 */
class ImageViewMatrix {

    /** The identity; it must not be changed by its users. */
    static final Matrix IDENTITY_MATRIX = new Matrix();
}
