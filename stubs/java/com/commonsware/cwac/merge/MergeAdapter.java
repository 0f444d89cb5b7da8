/*
 * Stand-in for CWAC's MergeAdapter (not served): one ListAdapter that shows single views and
 * whole adapters one after the other, in the order they were added. Each piece can be hidden and
 * shown again with setActive; a hidden piece takes no rows. Changes of an added adapter are passed
 * on to the list.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    /**
     * One added view or adapter.
     */
    private static final class Piece {
        final View view;
        final ListAdapter adapter;
        boolean active = true;

        Piece(View view, ListAdapter adapter) {
            this.view = view;
            this.adapter = adapter;
        }

        int getCount() {
            if (!active) {
                return 0;
            }
            return adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> mPieces = new ArrayList<Piece>();

    private final DataSetObserver mChildObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    /**
     * Adds a view as one row. The row can be tapped like any item, and is never recycled.
     */
    public void addView(View view) {
        mPieces.add(new Piece(view, null));
        notifyDataSetChanged();
    }

    /**
     * Adds all rows of an adapter, and follows its changes.
     */
    public void addAdapter(ListAdapter adapter) {
        mPieces.add(new Piece(null, adapter));
        adapter.registerDataSetObserver(mChildObserver);
        notifyDataSetChanged();
    }

    /**
     * Shows or hides an added view.
     */
    public void setActive(View view, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.view == view) {
                setActive(piece, active);
            }
        }
    }

    /**
     * Shows or hides all rows of an added adapter.
     */
    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.adapter == adapter) {
                setActive(piece, active);
            }
        }
    }

    private void setActive(Piece piece, boolean active) {
        if (piece.active != active) {
            piece.active = active;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    /**
     * Returns the active piece holding the position.
     */
    private Piece pieceAt(int position) {
        int start = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < start + count) {
                return piece;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    /**
     * Returns the position inside the piece holding it.
     */
    private int localPosition(int position) {
        int start = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < start + count) {
                return position - start;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    /**
     * An added view is its own item.
     */
    @Override
    public Object getItem(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItem(localPosition(position)) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItemId(localPosition(position)) : position;
    }

    /**
     * The view types of all added adapters, numbered one after the other.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        int start = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < start + count) {
                if (piece.adapter == null) {
                    // an added view must never be handed to another row for reuse
                    return AdapterView.ITEM_VIEW_TYPE_IGNORE;
                }
                int type = piece.adapter.getItemViewType(position - start);
                return type < 0 ? type : typeOffset + type;
            }
            start += count;
            if (piece.adapter != null) {
                typeOffset += piece.adapter.getViewTypeCount();
            }
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Piece piece : mPieces) {
            if (piece.adapter != null && !piece.adapter.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter == null || piece.adapter.isEnabled(localPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getView(localPosition(position), convertView, parent) : piece.view;
    }
}
