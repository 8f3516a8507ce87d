// Stand-in for the banner carousel library's image loader: the app loads each banner's image into its view.
package com.loopviewpager.loader;

import android.widget.ImageView;

public abstract class OnDefaultImageViewLoader {
    public abstract void onLoadImageView(ImageView view, Object url);
}
