package me.pinv.pin.widget.listview;

import android.view.View;

/**
 * The pull-down header of an {@link SbListView}. The list sizes it while it is pulled and tells it
 * which state to show; the header only draws.
 */
public interface RefreshHeader {
    int STATE_NORMAL = 0;
    int STATE_READY = 1;
    int STATE_REFRESHING = 2;

    /**
     * The view the list adds as its first header.
     */
    View getView();

    void setState(int state);

    /**
     * Height of the part that is pulled into sight; 0 hides it.
     */
    void setVisiableHeight(int height);

    /**
     * Text for "last updated"; a header without such a line ignores it.
     */
    void setRefreshTime(String time);
}
