package unnamed;

import android.animation.Animator;
import android.graphics.Matrix;
import android.os.Build;
import android.widget.ImageView;

/**
 * ImageView兼容类
 */
public class ImageViewHelper {

    private static ImageViewImpl impl;

    static {
        if (Build.VERSION.SDK_INT >= 21) {
            impl = new ImageViewImplApi21();
        } else {
            impl = new ImageViewImplBase();
        }
    }

    public static void resetImageView(ImageView imageView) {
        impl.resetImageView(imageView);
    }

    public static void setImageMatrix(ImageView imageView, Matrix matrix) {
        impl.setImageMatrix(imageView, matrix);
    }

    public static void startImageAnimator(ImageView imageView, Animator animator) {
        impl.startImageAnimator(imageView, animator);
    }

}
