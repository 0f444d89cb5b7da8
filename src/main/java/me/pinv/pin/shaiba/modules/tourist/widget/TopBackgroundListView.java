package me.pinv.pin.shaiba.modules.tourist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import me.pinv.pin.widget.listview.RefreshHeader;
import me.pinv.pin.widget.toplistview.TopFillListView;

/**
 * The tourist timeline: a {@link TopFillListView} whose refresh header is a
 * {@link TopBackgroundListHeader}, followed by a {@link TopImageListHeader} with the top image.
 * Header positions: 0 refresh header, 1 top image.
 */
public class TopBackgroundListView extends TopFillListView {
    private TopBackgroundListHeader mBackgroundHeader;
    private TopImageListHeader mTopImageHeader;

    public TopBackgroundListView(Context context) {
        this(context, null);
    }

    public TopBackgroundListView(Context context, AttributeSet attrs) {
        this(context, attrs, new TopBackgroundListHeader(context));
    }

    private TopBackgroundListView(Context context, AttributeSet attrs, TopBackgroundListHeader header) {
        super(context, attrs, new BackgroundRefreshHeader(header));
        mBackgroundHeader = header;
        mTopImageHeader = new TopImageListHeader(context);
        addHeaderView(mTopImageHeader, null, false);
    }

    /**
     * Top of the image header relative to the list; negative once it is partly scrolled out.
     */
    public int getTopImageTop() {
        return mTopImageHeader.getTop();
    }

    /**
     * True swaps the top image for a title-bar-high filler above the refresh header (used once
     * the image has been scrolled out of sight).
     */
    public void displayTopFillView(boolean display) {
        mBackgroundHeader.displayTopFillView(display);
        mTopImageHeader.displayTopFillView(display);
    }

    /**
     * Lets the list drive a TopBackgroundListHeader; its states use the same numbers.
     */
    private static class BackgroundRefreshHeader implements RefreshHeader {
        private final TopBackgroundListHeader mHeader;

        BackgroundRefreshHeader(TopBackgroundListHeader header) {
            mHeader = header;
        }

        @Override
        public View getView() {
            return mHeader;
        }

        @Override
        public void setState(int state) {
            mHeader.setState(state);
        }

        @Override
        public void setVisiableHeight(int height) {
            mHeader.setVisiableHeight(height);
        }

        @Override
        public void setRefreshTime(String time) {
            // this header has no time line
        }
    }
}
