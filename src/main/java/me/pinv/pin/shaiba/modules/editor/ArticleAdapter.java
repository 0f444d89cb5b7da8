/*
 * Adapts a list of cell items for a list-based article editor, choosing a row layout by each
 * item's view type: text, image, title, tool bar or edit box. Each row builder reuses convertView
 * through a typed holder stored as its tag. It then rebinds data and reattaches listeners on every
 * call, because a recycled row may now show a different position. Delete buttons remove the item
 * from the list the adapter was given and call notifyDataSetChanged. The tool row and the edit row
 * call back into the owning ArticleEditFragment to insert cells, report text changes, show or hide
 * the keyboard and convert finished edits.
 */
package me.pinv.pin.shaiba.modules.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.shaiba.modules.creation.cell.EditCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.support.log.Logger;

public class ArticleAdapter extends BaseAdapter{
    private final String TAG = getClass().getSimpleName();

    private ArticleEditFragment mArticleEditFragment;
    private LayoutInflater mInflater;
    /**
     * This is the caller's list itself, not a copy, so removals made here are seen by anyone
     * holding the same list.
     */
    private List<ICellItem> mCellItems;

    public ArticleAdapter(ArticleEditFragment creationFragment, List<ICellItem> cellItems) {
        mArticleEditFragment = creationFragment;
        mInflater = LayoutInflater.from(creationFragment.getActivity());
        mCellItems = cellItems;
    }

    @Override
    public int getCount() {
        return mCellItems.size();
    }

    @Override
    public ICellItem getItem(int position) {
        return mCellItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when an earlier cell is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This must exceed every value getViewType returns, because ListView keeps its recycled
        // rows in one pool per type index.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //每个状态对应不同的layout
        int type = getItemViewType(position);
        // The branches map type 0 to text, 1 to image, 2 to title, 3 to tool bar and 4 to edit
        // box. The recycler passes a convertView only from the same type's pool, so each builder
        // can cast the tag to its own holder.
        if(type == 0)
            convertView = getTextCellView(type, position, convertView, parent);
        else if(type == 1)
            convertView = getImageCellView(type, position, convertView, parent);
        else if(type == 2)
            convertView = getTitleCellView(type, position, convertView, parent);
        else if(type == 3)
            convertView = getToolCellView(type, position, convertView, parent);
        else if(type == 4)
            convertView = getEditCellView(type, position, convertView, parent);
        return convertView;
    }

    private View getTitleCellView(int type, int position, View convertView, ViewGroup parent) {
        TitleHolder titleHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_title_cell, parent, false);
            titleHolder = new TitleHolder(type, convertView);
            convertView.setTag(titleHolder);
        } else {
            titleHolder = (TitleHolder) convertView.getTag();
        }
        // The listener is reattached on each bind. A final copy of the holder is needed for the
        // anonymous class to capture it.
        final TitleHolder finalTitleHolder = titleHolder;
        titleHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG + " editText onClick");
                // Tapping the title field explicitly asks for focus, including touch-mode focus,
                // so it can start editing inside a list row.
                finalTitleHolder.editText.requestFocus();
                finalTitleHolder.editText.requestFocusFromTouch();
            }
        });
        return convertView;
    }

    private View getImageCellView(int type, int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_image_cell, parent, false);
            imageHolder = new ImageHolder(type, convertView);
            convertView.setTag(imageHolder);
        } else {
            imageHolder = (ImageHolder) convertView.getTag();
        }
        // item.url is passed through ImageLoaderUtils.transferUri before the image loader displays
        // it.
        final ImageCellItem item = (ImageCellItem)getItem(position);
        ImageLoader.getInstance().displayImage(
                ImageLoaderUtils.transferUri(item.url), imageHolder.imageView, ImageLoaderContants.getDefaultPicImageOption(),
                ImageLoaderContants.getAnimateFirstListener());
        imageHolder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is removed by object rather than by position, so the tap deletes this
                // cell even if positions shifted after the row was bound.
                mCellItems.remove(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * position is final so that both click listeners report the tool row's own position to the
     * fragment as the insertion point.
     */
    private View getToolCellView(int type, final int position, View convertView, ViewGroup parent) {
        ToolHolder toolHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_tools_cell, parent, false);
            toolHolder = new ToolHolder(type, convertView);
            convertView.setTag(toolHolder);
        } else {
            toolHolder = (ToolHolder) convertView.getTag();
        }
        toolHolder.textEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArticleEditFragment.onAddTextCellItem(position);
            }
        });
        toolHolder.imageEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArticleEditFragment.onAddImageCellItem(position);
            }
        });
        return convertView;
    }

    private View getEditCellView(final int type, final int position, View convertView, ViewGroup parent) {
        EditHolder editHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_edit_cell, parent, false);
            editHolder = new EditHolder(type, convertView);
            convertView.setTag(editHolder);
        } else {
            editHolder = (EditHolder) convertView.getTag();
        }
        final EditCellItem item = (EditCellItem) getItem(position);
        // The previous watcher is detached before setText. Otherwise the rebinding would fire
        // afterTextChanged, and a watcher holding an older position would stay attached.
        editHolder.editText.removeTextChangedListener(editHolder.textWatcher);
        editHolder.editText.setText(item.text);
        editHolder.editText.requestFocus();
        // The cursor is placed at the end of the text. item.text must be non-null here because its
        // length is read.
        editHolder.editText.setSelection(item.text.length());
        // Each bind of an edit row takes focus and opens the keyboard for it.
        mArticleEditFragment.showKeyboard(editHolder.editText);
        // A new watcher is made on every bind so that it reports the position this row holds now.
        editHolder.textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mArticleEditFragment.afterTextChangeListener(s, position);
            }
        };
        editHolder.editText.addTextChangedListener(editHolder.textWatcher);

        final EditHolder finalEditHolder = editHolder;
        editHolder.mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is stored into the item before notifyDataSetChanged, so the
                // rebind shows the trimmed version. After that, focus is cleared, the keyboard is
                // hidden, and the fragment may turn the edit cell into a text cell.
                String text = finalEditHolder.editText.getText().toString().trim();
                Logger.d(TAG + " getEditCellView text:" + text);
                item.text = text;
                notifyDataSetChanged();
                finalEditHolder.editText.clearFocus();
                mArticleEditFragment.hideKeyboard(finalEditHolder.editText);
                mArticleEditFragment.changeEditToTextIfNeed();
            }
        });

        editHolder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the other delete buttons, the removal is by object and the list is
                // redrawn.
                mCellItems.remove(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private View getTextCellView(int type, int position, View convertView, ViewGroup parent) {
        TextHolder textHolder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_text_cell, parent, false);
            textHolder = new TextHolder(type, convertView);
            convertView.setTag(textHolder);
        } else {
            textHolder = (TextHolder) convertView.getTag();
        }
        final TextCellItem item = (TextCellItem)getItem(position);
        // Text cells are display-only. Only the delete button is wired; the complete button found
        // by TextHolder is not given a listener here.
        textHolder.textView.setText(item.text);
        textHolder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCellItems.remove(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Base row holder that records the view type. The convertView argument is used only by
     * subclasses to look up their views.
     */
    static class Holder {
        public int viewType;
        public Holder(int type, View convertView){
            this.viewType = type;
        }
    }
    static class TitleHolder extends Holder {
        public EditText editText;
        public TitleHolder(int type, View convertView) {
            super(type, convertView);
            editText = (EditText)convertView.findViewById(R.id.edittext);
        }
    }
    static class ImageHolder extends Holder {
        public ImageView imageView;
        public View mClearView;
        public ImageHolder(int type, View convertView) {
            super(type, convertView);
            imageView = (ImageView)convertView.findViewById(R.id.image_pic);
            mClearView = convertView.findViewById(R.id.image_cell_clear);
        }
    }

    /**
     * The textWatcher field keeps the currently attached watcher so the next bind can remove it.
     */
    static class EditHolder extends Holder {
        public EditText editText;
        public TextWatcher textWatcher;
        public View mCompleteView;
        public View mClearView;
        public EditHolder(int type, View convertView) {
            super(type, convertView);
            editText = (EditText)convertView.findViewById(R.id.edittext);
            mClearView = convertView.findViewById(R.id.image_cell_clear);
            mCompleteView = convertView.findViewById(R.id.image_cell_complete);
        }
    }

    static class TextHolder extends Holder {
        public TextView textView;
        public View mCompleteView;
        public View mClearView;
        public TextHolder(int type, View convertView) {
            super(type, convertView);
            textView = (TextView)convertView.findViewById(R.id.textview);
            mClearView = convertView.findViewById(R.id.image_cell_clear);
            mCompleteView = convertView.findViewById(R.id.image_cell_complete);
        }
    }

    static class ToolHolder extends Holder {
        public View textEditView, imageEditView;
        public ToolHolder(int type, View convertView) {
            super(type, convertView);
            textEditView = convertView.findViewById(R.id.image_addtext_tool);
            imageEditView = convertView.findViewById(R.id.image_addimage_tool);
        }
    }
}
