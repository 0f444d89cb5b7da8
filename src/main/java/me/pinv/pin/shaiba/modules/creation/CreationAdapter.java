/*
 * Drives the list in the creation editor: each cell item picks a row layout through its view type,
 * and the adapter binds and recycles rows for text, image, title, toolbar and edit cells. It edits
 * the shared cell list in place when rows are deleted. It calls back into the owning fragment to
 * add cells, report typing, show or hide the keyboard and finish an edit. Holders are stored as
 * view tags, and click listeners are set again on every bind because rows are reused for other
 * positions.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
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

import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.shaiba.modules.creation.cell.EditCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.support.log.Logger;

public class CreationAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();
    private LayoutInflater mInflater;
    /**
     * The same list object the fragment passed in; deletions here remove from it directly, so both
     * sides see the change.
     */
    private List<ICellItem> mCellItems;
    private CreationFragment mCreationFragment;

    public CreationAdapter(CreationFragment creationFragment, List<ICellItem> cellItems) {
        mCreationFragment = creationFragment;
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
        // Ids are just positions, so they shift whenever a cell is added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest type returned below; 9 covers types 0 through 8, with 8 used for
        // a null item.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        ICellItem iCellItem = getItem(position);
        // A null entry maps to type 8, which getView treats as unknown and renders as a blank
        // view.
        return iCellItem != null ? iCellItem.getViewType() : 8;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 0 text, 1 image, 2 title, 3 tool bar, 4 edit; any other type only logs and returns
        // convertView, or an empty view when there is none to reuse.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            convertView = getTextCellView(viewType, position, convertView, parent);
        } else if (viewType == 1) {
            convertView = getImageCellView(viewType, position, convertView, parent);
        } else if (viewType == 2) {
            convertView = getTitleCellView(viewType, position, convertView, parent);
        } else if (viewType == 3) {
            convertView = getToolCellView(viewType, position, convertView, parent);
        } else if (viewType == 4) {
            convertView = getEditCellView(viewType, position, convertView, parent);
        } else {
            Logger.d(TAG + " getView unknown view type " + getItem(position));
            if (convertView == null) {
                // A blank placeholder view is created only when nothing can be recycled, since the
                // list needs a non-null row.
                convertView = new View(parent.getContext());
            }
        }
        return convertView;
    }

    private View getTitleCellView(int viewType, int position, View convertView, ViewGroup parent) {
        final TitleHolder holder1;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_title_cell, parent, false);
            holder1 = new TitleHolder(viewType, convertView);
            convertView.setTag(holder1);
        } else {
            // A recycled row here always carries a TitleHolder, because the list hands back only
            // views of the same view type.
            holder1 = (TitleHolder) convertView.getTag();
        }
        // Tapping the title field explicitly requests focus, including touch-mode focus, so the
        // field can take input inside the list row.
        holder1.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.d(TAG + " editText onClick");

                holder1.editText.requestFocus();
                holder1.editText.requestFocusFromTouch();
            }
        });
        return convertView;
    }

    private View getImageCellView(int viewType, int position, View convertView, ViewGroup parent) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_image_cell, parent, false);
            holder = new ImageHolder(viewType, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // The item is captured as final so the clear listener removes this exact object, even if
        // positions shift before the tap.
        final ImageCellItem item = ((ImageCellItem) getItem(position));
        // The url is first passed through ImageLoaderUtils.transferUri and then loaded with the
        // default picture options and the first-display animation listener.
        ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(item.url),
                holder.imageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
        //点击：删除该图片
        holder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike text and edit cells, an image is removed at once, with no confirmation
                // dialog.
                mCellItems.remove(item);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private View getToolCellView(int viewType, final int position, View convertView, ViewGroup parent) {
        ToolHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_tools_cell, parent, false);
            holder = new ToolHolder(viewType, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ToolHolder) convertView.getTag();
        }
        // The captured position is the toolbar's own row index at bind time, and it is passed to
        // the fragment with each add request.
        holder.textEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreationFragment.onAddTextCellItem(position);
            }
        });
        holder.imageEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCreationFragment.onAddImageCellItem(position);
            }
        });
        return convertView;
    }

    private View getEditCellView(int viewType, final int position, View convertView, ViewGroup parent) {
        final EditHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_edit_cell, parent, false);
            holder = new EditHolder(viewType, convertView);
            convertView.setTag(holder);
        } else {
            holder = (EditHolder) convertView.getTag();
        }
        // The edit row needs item.text to be non-null, since its length sets the cursor position
        // below.
        final EditCellItem item = (EditCellItem) getItem(position);
        // The previous watcher is detached before setText; otherwise loading new text into a
        // recycled row would report a change for that row's old position.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        holder.editText.setText(item.text);
        holder.editText.setHint(item.hint);
        // Every bind of an edit row takes focus and asks the fragment to show the keyboard, so
        // each list refresh requests the keyboard again while an edit cell is present.
        holder.editText.requestFocus();
        holder.editText.setSelection(item.text.length()); // 设置光标
        mCreationFragment.showKeyboard(holder.editText);

        // The new watcher is added only after setText, so loading the text does not count as a
        // user edit; each later change passes the full text and this row's position to the
        // fragment.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mCreationFragment.afterTextChangeListener(s, position);
            }
        };
        holder.editText.addTextChangedListener(holder.textWatcher);
        //完成按钮：更新Item并且显示增加Cell的工具条
        holder.mCompleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is dropped when the edit is committed, so text
                // made only of spaces is stored as empty.
                String text = holder.editText.getText().toString().trim();
                Logger.d(TAG + " getEditCellView text:" + text);
                item.text = text;
                //刷新页面
                notifyDataSetChanged();
                //让addText失去焦点隐藏键盘
                holder.editText.clearFocus();
                mCreationFragment.hideKeyboard(holder.editText);
                //必要时将编辑项转换为文本项
                mCreationFragment.changeEditToTextIfNeed();
                mCreationFragment.oneItemEditComplemetion();
            }
        });
        //删除按钮：提示是否删除
        holder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });
        return convertView;
    }

    private View getTextCellView(int viewType, int position, View convertView, ViewGroup parent) {
        TextHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_creation_text_cell, parent, false);
            holder = new TextHolder(viewType, convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }
        final TextCellItem item = (TextCellItem) getItem(position);
        String text;
        // Null or empty text shows the item's hint instead, so a blank paragraph still has visible
        // placeholder text.
        if (TextUtils.isEmpty(item.text)) {
            text = item.hint;
        }else {
            text = item.text;
        }
        Logger.d(TAG + " getTextCellView text:" + text);
        holder.textView.setText(text);
        //删除按钮：提示是否删除
        holder.mClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });
        return convertView;
    }

    /**
     * Asks for confirmation and, only on the positive button, removes the given item from the
     * shared list and refreshes the rows; cancel does nothing.
     */
    private void showDeleteDialog(final ICellItem iCellItem) {
        new SbDialog.Builder(mCreationFragment.getActivity())
                .setTitle("删除")
                .setMessage("确定要删除该段落么？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // List.remove(Object) removes the first element equal to the item; if it
                        // is already gone, the list is unchanged and only a refresh happens.
                        mCellItems.remove(iCellItem);
                        notifyDataSetChanged();
                    }
                })
                .create().show();
    }

    /**
     * Base for all row holders; it keeps the view type the row was inflated for, while subclasses
     * look up their child views once per inflated row.
     */
    static class Holder {
        public int viewType;

        public Holder(int viewType, View view) {
            this.viewType = viewType;
        }
    }

    /**
     * Holds the two toolbar buttons that add a text cell or an image cell.
     */
    static class ToolHolder extends Holder {
        public View textEditView;
        public View imageEditView;

        public ToolHolder(int viewType, View view) {
            super(viewType, view);
            textEditView = view.findViewById(R.id.image_addtext_tool);
            imageEditView = view.findViewById(R.id.image_addimage_tool);
        }
    }

    static class ImageHolder extends Holder {
        public ImageView imageView;
        public View mClearView;

        public ImageHolder(int viewType, View view) {
            super(viewType, view);
            imageView = (ImageView) view.findViewById(R.id.image_pic);
            mClearView = view.findViewById(R.id.image_cell_clear);
        }
    }

    static class EditHolder extends Holder {
        public EditText editText;
        public View mClearView;
        public View mCompleteView;
        /**
         * The watcher now attached to editText, kept so that the next bind of this recycled row
         * can detach it.
         */
        public TextWatcher textWatcher;

        public EditHolder(int viewType, View view) {
            super(viewType, view);
            editText = (EditText) view.findViewById(R.id.edittext);
            mClearView = view.findViewById(R.id.image_cell_clear);
            mCompleteView = view.findViewById(R.id.image_cell_complete);
        }
    }

    static class TextHolder extends Holder {
        public TextView textView;
        public View mClearView;
        public View mCompleteView;

        public TextHolder(int viewType, View view) {
            super(viewType, view);
            textView = (TextView) view.findViewById(R.id.textview);
            mClearView = view.findViewById(R.id.image_cell_clear);
            mCompleteView = view.findViewById(R.id.image_cell_complete);
        }
    }

    static class TitleHolder extends Holder {
        public EditText editText;

        public TitleHolder(int viewType, View view) {
            super(viewType, view);
            editText = (EditText) view.findViewById(R.id.edittext);
        }
    }

}
