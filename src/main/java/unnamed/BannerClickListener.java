package unnamed;

import com.youth.banner.listener.OnBannerListener;

/**
 * Told which ad of a banner was tapped, by its index in the banner's image list.
 */
public interface BannerClickListener extends OnBannerListener {
}
