package unnamed;

import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * From API 21 the matrix is applied with the platform's hidden ImageView.animateTransform, which
 * leaves the scale type alone; without it, the base way is used.
 */
class ImageViewImplApi21 extends ImageViewScaleImpl {

    private static Method animateTransformMethod;
    private static boolean methodFetched;

    @Override
    public void setMatrix(ImageView imageView, Matrix matrix) {
        if (!methodFetched) {
            try {
                animateTransformMethod = ImageView.class.getDeclaredMethod("animateTransform", Matrix.class);
                animateTransformMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("ImageViewImplApi21", "animateTransform not available", e);
            }
            methodFetched = true;
        }
        if (animateTransformMethod != null) {
            try {
                animateTransformMethod.invoke(imageView, matrix);
                return;
            } catch (Exception e) {
                Log.i("ImageViewImplApi21", "animateTransform failed", e);
            }
        }
        super.setMatrix(imageView, matrix);
    }
}
