/*
 * An article editor that turns the passed Product's showContent into an ordered list of cells
 * (text, editable text, image) shown in a drag-and-drop list, with the last row holding tools to
 * add a text or image cell. Setup runs in order: onCreate reads the article, onCreateView inflates
 * the list, then onActivityCreated wires listeners and builds the cells and adapter. Tapping a
 * text cell swaps it for an edit cell, and changeEditToTextIfNeed swaps every edit cell back
 * before taps, flings and additions, keeping typed text through afterTextChangeListener. Adding an
 * image goes through the gallery for a result, with the insert position kept in a field across
 * that round trip. Next needs at least one image cell and forwards the article and cells to the
 * tag screen; cancel and back both ask for confirmation first.
 */
package me.pinv.pin.shaiba.modules.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.Timer;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.shaiba.modules.creation.cell.EditCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.tags.AddTagsActivity;
import me.pinv.pin.support.log.Logger;

public class ArticleEditFragment extends BaseUIFragment implements View.OnClickListener {
    private static final int REQUEST_CODE_IMAGES = 8;
    private static final int REQUEST_CODE_IMAGE_SELECT = 9;//选择一张照片

    private View mNextView;
    private DragSortListView mDragSortListView;
    private ArticleAdapter mArticleAdapter;
    /**
     * Backing list for mArticleAdapter; each change to it here is followed by notifyDataSetChanged
     * so the list view matches it.
     */
    private ArrayList<ICellItem> mCellItems;
    private Timer mTimer;
    /**
     * Seeds the cells in initUI and is forwarded unchanged to the tag screen on Next.
     */
    private Product mArgsArticle;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold a Product under this key, since initUI reads its showContent without
        // a null check.
        mArgsArticle = (Product) (getArguments().getSerializable("extra_article"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_creation, container, false);
        mNextView = root.findViewById(R.id.btn_next);
        mDragSortListView = (DragSortListView) root.findViewById(R.id.listview);
        // Lets focusable children, such as the text field of an edit cell, take focus inside list
        // rows.
        mDragSortListView.setItemsCanFocus(true);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set before initUI creates the adapter. Both run here because initUI needs
        // getView(), which exists only after onCreateView.
        setupDragSortListView();
        initUI();
    }

    private void setupDragSortListView() {
        DragSortController controller = buildController(mDragSortListView);
        mDragSortListView.setFloatViewManager(controller);
        mDragSortListView.setOnTouchListener(controller);
        mDragSortListView.setDragEnabled(true);
        mDragSortListView.setDropListener(onDrop);

        mDragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //有header后，这边的position位置不准，数据要调成减去header数量的位置
                // getItemAtPosition counts header and footer rows, so tapping the footer tools row
                // gives a null item, which the null check below skips.
                ICellItem item = (ICellItem) parent.getItemAtPosition(position);
                Logger.d(TAG + " onItemClick position:" + position + " " + item);
                // Because `item` still holds the old object, tapping the cell that is already
                // being edited only turns it back into text and does not reopen it.
                changeEditToTextIfNeed();
                // view type 0: text cell, switch it to an edit cell
                if (item != null && item.getViewType() == 0) {
                    EditCellItem newItem = new EditCellItem(((TextCellItem) item).text);
                    // Subtracts the header rows to get an index into mCellItems. For example, with
                    // one header, list position 3 becomes index 2.
                    int pos = position - mDragSortListView.getHeaderViewsCount();
                    Logger.d(TAG + " onItemClick pos:" + pos + " ");
                    mCellItems.set(pos, newItem);
                    mArticleAdapter.notifyDataSetChanged();
                }
            }
        });
        mDragSortListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling commits edits and hides the keyboard; slow touch scrolling leaves
                // an open edit cell as it is.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Logger.d(TAG + " onScrollStateChanged ");
                    hideKeyboard(null);
                    changeEditToTextIfNeed();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Removing first and then inserting at `to` leaves the moved item at index
                    // `to`. For example, from 0 to 2 on [A,B,C] gives [B,C,A]. The item is read
                    // before removal so the reference is not lost.
                    if (from != to) {
                        ICellItem item = mArticleAdapter.getItem(from);
                        mCellItems.remove(from);
                        mCellItems.add(to, item);
                        mArticleAdapter.notifyDataSetChanged();
                    }
                }
            };

    private void initUI() {
        mNextView.setOnClickListener(this);
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The footer row carries the add-text and add-image tools. Passing -1 to them appends the
        // new cell after the last one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_creation_tools_cell, null);
        mDragSortListView.addFooterView(view);
        view.findViewById(R.id.image_addtext_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddTextCellItem(-1);
            }
        });
        view.findViewById(R.id.image_addimage_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddImageCellItem(-1);
            }
        });

        mCellItems = Lists.newArrayList();
        Logger.d(TAG + " initUI showContent:" + mArgsArticle.showContent);
        // Each CellContent converts itself to a cell, keeping the article's order; a null
        // showContent would throw here.
        for (CellContent item : mArgsArticle.showContent) {
            ICellItem cellItem = item.toCellItem();
            mCellItems.add(cellItem);
        }

        mArticleAdapter = new ArticleAdapter(this, mCellItems);
        mDragSortListView.setAdapter(mArticleAdapter);
    }

    /**
     * Replaces each edit cell with a text cell holding its current text, and refreshes the adapter
     * only when at least one cell was replaced.
     */
    public void changeEditToTextIfNeed() {
        boolean update = false;
        for (int i = 0; i < mCellItems.size(); i++) {
            ICellItem item = mCellItems.get(i);
            // view type 4: edit cell, turn it back into a text cell
            if (item.getViewType() == 4) {
                // Any cell reporting view type 4 is assumed to be an EditCellItem; any other class
                // would make this cast throw.
                TextCellItem newItem = new TextCellItem(((EditCellItem) item).text);
                mCellItems.set(i, newItem);
                update = true;
            }
        }
        if (update) {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setSortEnabled(true);
        // Drags start only on a long press on the row view with id layout_cell_root, so a plain
        // tap still reaches the item click listener.
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        controller.setDragHandleId(R.id.layout_cell_root);
        return controller;
    }

    /**
     * -1 appends; any other value is an index into mCellItems and must lie in 0..size, or add
     * throws IndexOutOfBoundsException.
     */
    public void onAddTextCellItem(int position) {
        changeEditToTextIfNeed();
        if (position == -1) {
            mCellItems.add(new TextCellItem());
        } else {
            mCellItems.add(position, new TextCellItem());
        }
        mArticleAdapter.notifyDataSetChanged();
    }

    /**
     * Insert position waiting for the gallery result; null means no request is pending and is
     * treated as -1, which appends.
     */
    private Integer mTempInsertPosition;

    public void onAddImageCellItem(int position) {
        changeEditToTextIfNeed();
        mTempInsertPosition = position;
        Intent intent = new Intent(mContext, GalleryActivity.class);
        intent.putExtra("extra_intent_only_check", true);
        // The image cell is inserted later, in onActivityResult, when the gallery returns a path.
        startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECT);
    }

    /**
     * `position` indexes mCellItems directly. The text is stored trimmed, so "  hi " is saved as
     * "hi", and only when that cell is still an edit cell.
     */
    public void afterTextChangeListener(Editable editable, int position) {
        ICellItem item = mCellItems.get(position);
        if (item instanceof EditCellItem) {
            ((EditCellItem) item).text = editable.toString().trim();
        }
    }

    private void insertImageCell(int position, String filePath) {
        Logger.d(TAG + " insertImageCell position:" + position + " filePath:" + filePath);
        if (position == -1) {
            mCellItems.add(new ImageCellItem(filePath));
        } else {
            mCellItems.add(position, new ImageCellItem(filePath));
        }
        mArticleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled gallery, leaves the cells unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGES:
                    ArrayList<String> pickedImages = data
                            .getStringArrayListExtra("activity_result_extra_images");
                    break;
                case REQUEST_CODE_IMAGE_SELECT:
                    // The picked file path comes back under "path", and `data` is dereferenced
                    // without a null check.
                    String path = data.getStringExtra("path");
                    int position = mTempInsertPosition != null ? mTempInsertPosition : -1;
                    insertImageCell(position, path);
                    // Cleared so that a later result without a fresh request appends instead of
                    // reusing the old position.
                    mTempInsertPosition = null;
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                showDiscardFeed();
                break;
            case R.id.btn_next:
                onNextStepClick(v);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        showDiscardFeed();
        // Returning true marks the back press as handled; the screen closes only through the
        // dialog's confirm button.
        return true;
    }

    private void showDiscardFeed() {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setTitle("放弃编辑");
        builder.setMessage("确定要放弃编辑吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // RESULT_CANCELED reaches any activity that started this one for a result.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        builder.create().show();
    }

    private void onNextStepClick(View v) {
        // The first image cell in list order counts as the cover. If there is none, or its url is
        // empty, a toast is shown and no navigation happens.
        String coverImage = getCoverImage();
        if (TextUtils.isEmpty(coverImage)) {
            Toast.makeText(mContext, "至少添加一张图片", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(mContext, AddTagsActivity.class);
            intent.putExtra("extra_article", mArgsArticle);
            intent.putExtra(ArticleEditStep2Activity.EXTRA_TITLE, "");
            // The cell list travels as an ArrayList extra, so every cell item in it must be
            // serializable for the Intent to carry it.
            intent.putExtra(ArticleEditStep2Activity.EXTRA_CELL_ITEMS, mCellItems);
            intent.putExtra("PUBLISH_NEW_OR_EDIT", "PUBLISH_EDIT");
            startActivity(intent);
        }
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The forced toggle followed by showSoftInput brings the keyboard up even when focus was
        // set from code rather than by a touch.
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        inputMgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * With null, hides the keyboard for whichever view in the activity has focus, and does nothing
     * if no view is focused.
     */
    public void hideKeyboard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focus = getActivity().getCurrentFocus();
            if (focus != null) {
                imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
    }

    private String getCoverImage() {
        // Checks cells in list order and stops at the first ImageCellItem, so later images never
        // become the cover.
        for (ICellItem item : mCellItems) {
            if (item instanceof ImageCellItem) {
                return ((ImageCellItem) item).url;
            }
        }
        return null;
    }
}
