package unnamed;

import com.youth.banner.loader.ImageLoader;

/**
 * Loads the images of an ad banner; subclasses choose how (Glide, placeholder ...).
 */
public abstract class BannerLoader extends ImageLoader {
}
