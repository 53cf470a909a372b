/*
 * Lets an ImageView be animated through its image matrix and then get its own scale type back.
 * prepareMatrixScale must run before the animation starts. It saves the scale type in a view tag,
 * and also the matrix when the type was already MATRIX, then switches to MATRIX with an identity
 * matrix. setMatrix applies each animated matrix, and restoreScaleOnEnd puts the saved values back
 * when the animator ends.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.support.annotation.RequiresApi;
import android.support.transition.R;
import android.widget.ImageView;

@RequiresApi
class ImageViewScaleImpl implements ImageViewImpl {


    @Override
    public void prepareMatrixScale(ImageView imageView) {
        final ImageView.ScaleType scaleType = imageView.getScaleType();
        imageView.setTag(R.id.save_scale_type, scaleType);
        if (scaleType == ImageView.ScaleType.MATRIX) {
            imageView.setTag(R.id.save_image_matrix, imageView.getImageMatrix());
        } else {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        imageView.setImageMatrix(ImageViewMatrix.IDENTITY_MATRIX);
    }

    
    @Override
    public void setMatrix(ImageView imageView, Matrix matrix) {
        imageView.setImageMatrix(matrix);
    }

    @Override
    public void restoreScaleOnEnd(final ImageView view, Animator animator) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageView.ScaleType scaleType = (ImageView.ScaleType) view.getTag(R.id.save_scale_type);
                view.setScaleType(scaleType);
                view.setTag(R.id.save_scale_type, null);

                if (scaleType == ImageView.ScaleType.MATRIX) {
                    Matrix matrix = (Matrix) view.getTag(R.id.save_image_matrix);
                    view.setImageMatrix(matrix);
                    view.setTag(R.id.save_image_matrix, null);
                }
                // The listener removes itself, so the restore runs only once even if the animator
                // is started again.
                animation.removeListener(this);
            }
        });
    }

}
