/*
 * Picks one ImageViewImpl when the class loads: the API 21 version on SDK 21 and above, the scale
 * version below that. Each static method forwards to that implementation.
 */
package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.ImageView;

/**
 * ImageView兼容类
 */
public class ImageViewHelper {

    /**
     * Set once in the static block and shared by all callers. It is never reassigned afterwards.
     */
    private static ImageViewImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new ImageViewImplApi21();
        } else {
            impl = new ImageViewScaleImpl();
        }
    }

    public static void resetImageView(ImageView imageView) {
        impl.prepareMatrixScale(imageView);
    }

    public static void setImageMatrix(ImageView imageView, Matrix matrix) {
        impl.setMatrix(imageView, matrix);
    }

    public static void startImageAnimator(ImageView imageView, Animator animator) {
        impl.restoreScaleOnEnd(imageView, animator);
    }

}
