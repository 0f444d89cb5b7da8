/*
 * Shows a pull-to-refresh list backed by a cursor over the timeline content provider. onCreateView
 * turns pull-to-refresh on only for a logged-in user, keeps load-more off, and registers the
 * fragment as the list's listener. The loader callbacks move the data. onCreateLoader builds the
 * timeline query for the current account, onLoadFinished swaps the resulting cursor into the
 * adapter, and onLoaderReset clears it. The click, refresh and load-more callbacks have empty
 * bodies, so pulling the list starts no work here.
 */
package me.pinv.pin.modules.mime;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.widget.listview.SbListView;

public class MyPageFragment extends BaseUIFragment implements View.OnClickListener, SbListView.IXListViewListener, LoaderManager.LoaderCallbacks<Cursor> {

    private MyPageAdapter mMyPageAdapter;
    private View mProgressLayout;
    private SbListView mListView;

    /**
     * The single loader id checked by all three loader callbacks; any other id gets a null loader
     * from onCreateLoader and is ignored by the other two.
     */
    private final int LOAD_ID_LOAD_TIMELINE = 1;
    protected Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_page, container, false);

        mListView = (SbListView) view.findViewById(R.id.list);
        // Whether pull-to-refresh is offered depends only on the login state at view creation;
        // load-more is turned off for every user just below.
        if (isLogin()) {
            mListView.setPullRefreshEnable(true);
        } else {
            mListView.setPullRefreshEnable(false);
        }
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

        mProgressLayout = view.findViewById(R.id.layout_progress);

        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Returns null for any id other than LOAD_ID_LOAD_TIMELINE.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == LOAD_ID_LOAD_TIMELINE) {
            // The current account is bound through the ? placeholder from selectionArgs rather
            // than concatenated into the string; rows are further limited to mime_type 1 and come
            // back newest first by create_time.
            String selection = "tag_key=\"\" and opt_user=? and mime_type=1";
            String[] selectionArgs = new String[] { String.valueOf(getCurrentOptAccount()) };
            String sortOrder = "create_time desc";

            cursorLoader = new CursorLoader(getActivity(), TimelineTable.COLUMNS.CONTENT_URI,
                    TimelineTable.ALL_COLUMNS, selection, selectionArgs, sortOrder);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // A null cursor is skipped, so the adapter keeps whatever cursor it already had.
        if (cursorLoader.getId() == LOAD_ID_LOAD_TIMELINE && data != null) {
            Logger.d(TAG + " onLoadFinished count:" + data.getCount());
            mMyPageAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        if (cursorLoader.getId() == LOAD_ID_LOAD_TIMELINE) {
            // Detaches the adapter from the loader's cursor once that data is no longer valid.
            mMyPageAdapter.changeCursor(null);
        }
    }
}
