package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads an image (a URL, file or resource) into an image view; subclasses choose the library and
 * the placeholder.
 */
public abstract class BaseImageLoader {

    public abstract void load(Context context, Object data, ImageView imageView);
}
