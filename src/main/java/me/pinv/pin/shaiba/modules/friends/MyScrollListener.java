/*
 * Thin subclass of Universal Image Loader's PauseOnScrollListener that passes its arguments
 * straight to the parent constructors and adds no behaviour of its own.
 */
package me.pinv.pin.shaiba.modules.friends;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class MyScrollListener extends PauseOnScrollListener {
    public MyScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
    }

    /**
     * The extra listener also receives the list's scroll callbacks, so a caller can react to
     * scrolling while image loading still pauses.
     */
    public MyScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
                            AbsListView.OnScrollListener customListener) {
        super(imageLoader, pauseOnScroll, pauseOnFling, customListener);
    }
}
