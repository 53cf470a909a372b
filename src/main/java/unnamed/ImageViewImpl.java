package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Animating an image view's matrix: switch it to a matrix scale, set each frame's matrix, and
 * give back its own scale when the animation ends.
 */
interface ImageViewImpl {

    void prepareMatrixScale(ImageView imageView);

    void setMatrix(ImageView imageView, Matrix matrix);

    void restoreScaleOnEnd(ImageView imageView, Animator animator);
}
