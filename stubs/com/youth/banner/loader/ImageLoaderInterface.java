// Stand-in for the banner library (com.youth.banner, not served by Maven Central): loads one
// page's image into the view the banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
