/*
 * Lists the card-exchange entries stored for the current account, newest first, through a
 * CursorLoader on CardExchangeTable.CONTENT_URI and a CardExchangeAdapter. The first load hides
 * the progress view and shows the list, and the list shows an empty view when there are no rows.
 * When the view is destroyed the loader is stopped and the account's entries are marked read
 * through CardExchangeDao. The back key opens ShaibaActivity if it is not already active.
 */
package me.pinv.pin.shaiba.modules.cardexchange;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.provider.dao.CardExchangeDao;
import me.pinv.pin.provider.table.CardExchangeTable;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.support.log.Logger;

/**
 * Card exchange fragment
 */
public class CardExchangeFragment extends BaseUIFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id, matched in onCreateLoader and onLoadFinished.
     */
    private final int LOAD_ID_CARD_EXCHANGED = 1;

    private ListView mListView;
    private View mProgressView;
    private CardExchangeAdapter mCardExchangeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_exchange, container, false);

        mListView = (ListView)view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.view_progress);


        // The cancel button finishes the hosting activity.
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The list swaps to this view whenever the adapter reports zero rows.
        mListView.setEmptyView(view.findViewById(R.id.view_emtpy));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before initLoader, because an already-loaded loader can deliver
        // onLoadFinished straight away, and that callback swaps its cursor into this adapter.
        mCardExchangeAdapter = new CardExchangeAdapter(this);
        mListView.setAdapter(mCardExchangeAdapter);

        getLoaderManager().initLoader(LOAD_ID_CARD_EXCHANGED, null, this);
    }

    @Override
    public void onDestroyView() {

        // Stops the loader first, then marks every entry for the current account read.
        getLoaderManager().destroyLoader(LOAD_ID_CARD_EXCHANGED);
        CardExchangeDao.updateCardExchangeAllRead(getCurrentOptAccount());

        super.onDestroyView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Any id other than LOAD_ID_CARD_EXCHANGED returns null.
        Loader<Cursor> loader = null;
        switch (i) {
            case LOAD_ID_CARD_EXCHANGED:
                String where = "opt_user=?";
                // The account is bound as a string to opt_user, and create_time desc puts the
                // newest entries first.
                String[] whereArgs = new String[] { String.valueOf(getCurrentOptAccount()) };
                loader = new CursorLoader(getActivity(), CardExchangeTable.CONTENT_URI, CardExchangeTable.ALL_COLUMNS, where, whereArgs,
                        "create_time desc");
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (cursorLoader.getId() == LOAD_ID_CARD_EXCHANGED) {
            // Only the first delivery toggles visibility; later loads find the list already
            // visible.
            if (mListView.getVisibility() == View.GONE) {
                mProgressView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            if (cursor != null) {
                // swapCursor rather than changeCursor, because the CursorLoader owns and closes
                // the previous cursor.
                mCardExchangeAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        //no action
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Single menu entry with item id 0, which onContextItemSelected checks.
        menu.add(0, 0, 0, "删除该好友");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Subtracts header rows so the position indexes adapter data.
        int position = menuInfo.position - mListView.getHeaderViewsCount();//去除headerView
        Logger.d(TAG + " onContextItemSelected position:" + position);

        int menuId = item.getItemId();
        if (menuId == 0) {
        }


        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onBackPressed() {
        // When ShaibaActivity is not active, starts it and finishes this screen, returning true to
        // mark the back press handled; false lets the host run the default back behaviour.
        boolean isActive = ShaibaActivity.isInstanceActive();
        if (!isActive) {
            startActivity(new Intent(mContext, ShaibaActivity.class));
            getActivity().finish();
            return true;
        }

        return false;
    }
}
