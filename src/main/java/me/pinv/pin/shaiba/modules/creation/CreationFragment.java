/*
 * Runs the screen where a post is composed as an ordered list of text and image cells that the
 * user edits, reorders by long-press drag, and then sends on to tagging. mCellItems is the single
 * list behind CreationAdapter, and every add, replace or move is followed by notifyDataSetChanged.
 * Text cells switch between a display form and an editable form as the user taps and scrolls.
 * Images come back from GalleryActivity through onActivityResult, with the chosen insert index
 * kept in mTempInsertPosition between the two calls. A Timer saves a draft periodically from
 * onActivityCreated until the view is destroyed or the post is discarded, and onNextStepClick
 * checks images, text and length before handing the cells to AddTagsActivity.
 */
package me.pinv.pin.shaiba.modules.creation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.modules.preview.PreviewImagesActivity;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.network.main.CellContent;
import me.pinv.pin.shaiba.modules.creation.cell.EditCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.shaiba.modules.tags.AddTagsActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.FeedDraftStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;
import me.pinv.pin.widget.LinearLayoutThatDetectsSoftKeyboard;

/**
 * Serves as click listener for the cancel and next buttons and as soft-keyboard listener of the
 * root layout, whose callback here does nothing.
 */
public class CreationFragment extends BaseUIFragment implements OnClickListener, LinearLayoutThatDetectsSoftKeyboard.SoftKeyboardListener {


    /**
     * Cells in display order, shared with CreationAdapter; only a footer is added to the list,
     * never a header, so an index here is also the row's list position.
     */
    private ArrayList<ICellItem> mCellItems;
    private CreationAdapter mCreationAdapter;
    private DragSortListView mDragSortListView;
    private View mNextView;
    private ArrayList<String> mArgsTags;
    private String mArgsTitle;
    private PurchaseInputRecord mArgsPurchase;
    /**
     * Cells handed in through the arguments; the cast is unchecked and null entries are stripped
     * in initUI before use.
     */
    private ArrayList<ICellItem> mArgsCellItems;
    private LinearLayoutThatDetectsSoftKeyboard mRootLinearLayout;

    /**
     * Index chosen for the next gallery image, held from onAddImageCellItem until
     * onActivityResult; null or -1 means append at the end.
     */
    private Integer mTempInsertPosition;
    private static final int REQUEST_CODE_IMAGES = 8;
    private static final int REQUEST_CODE_IMAGE_SELECT = 9;
    private LocalImageLoader mLocalImageLoader;
    /**
     * The joined text of all text cells must be strictly longer than this, so 15 characters fail
     * and 16 pass.
     */
    private static final int MINUM_TOTAL_TEXT_LENGTH = 15;
    /**
     * Autosave timer; it is set to null on cancel, and the posted save checks that so a save
     * already queued on the UI thread is dropped.
     */
    private Timer mTimer;
    private Product mArgsArticle;
    /**
     * Hint strings for new text cells, consumed from the front by getHintText.
     */
    private List<String> mCellTextHints;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mArgsTitle = args.getString("extra_title");
        mArgsPurchase = (PurchaseInputRecord) args.getSerializable("extra_purchase");
        mArgsTags = args.getStringArrayList("extra_tags");
        mArgsCellItems = (ArrayList<ICellItem>) args.getSerializable("extra_cell_items");

        mLocalImageLoader = LocalImageLoader.newLocalImageLoader(mContext);

        mCellTextHints = ConfigSet.getListString("publish_text_hint");
        mArgsArticle = (Product) args.getSerializable("extra_article");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_creation, container, false);
        mRootLinearLayout = (LinearLayoutThatDetectsSoftKeyboard) rootView.findViewById(R.id.layout_root);
        mNextView = rootView.findViewById(R.id.btn_next);
        mDragSortListView = (DragSortListView) rootView.findViewById(R.id.listview);
        // Lets EditText views inside rows take focus instead of the ListView keeping it.
        mDragSortListView.setItemsCanFocus(true);
        mRootLinearLayout.setSoftKeyboardListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the controller is wired first, initUI adds the footer and then sets the
        // adapter, and only then does autosaving start, so mCellItems is already set when the
        // timer is created.
        setupDragSortListView();
        initUI();
        startAutoSaveDraftTask();
    }

    private void setupDragSortListView() {
        final DragSortController dragSortController = buildController(mDragSortListView);
        dragSortController.setOnDslvScrollListener(new DragSortController.OnDslvScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling, not a slow touch scroll, hides the keyboard and commits any cell
                // being edited.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Logger.d(TAG + " onScrollStateChanged ");
                    hideKeyboard(null);
                    changeEditToTextIfNeed();
                }
            }
        });
        dragSortController.setOnItemClickListener(new DragSortController.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                final ICellItem cellItem = (ICellItem) mDragSortListView.getItemAtPosition(position);
                Logger.d(TAG + " onItemClick position:" + position + " " + cellItem);

                //点在其他item,需要切换edit text状态
                changeEditToTextIfNeed();

                // A tap on a display text cell (view type 0) swaps it for an EditCellItem with the
                // same text and hint, so the adapter draws an editor there; the header count is
                // subtracted to turn the list position into an index into mCellItems.
                if (cellItem != null && cellItem.getViewType() == 0) {
                    EditCellItem item = new EditCellItem(((TextCellItem) cellItem).text, ((TextCellItem) cellItem).hint);
                    final int pos = position - mDragSortListView.getHeaderViewsCount();
                    Logger.d(TAG + " onItemClick pos:" + pos + " ");
                    mCellItems.set(pos, item);
                    mCreationAdapter.notifyDataSetChanged();
                } else if (cellItem != null && cellItem.getViewType() == 1) {
                    ArrayList<String> imgList = Lists.newArrayListWithObjects();
                    for (ICellItem item : mCellItems) {
                        if (item.getViewType() == 1) {
                            imgList.add(((ImageCellItem) item).url);
                        }
                    }
                    Intent intent = new Intent(mContext, PreviewImagesActivity.class);
                    intent.putStringArrayListExtra("extra_images", imgList);
                    intent.putExtra("extra_enable_edit", false);
                    intent.putExtra("extra_init_position", 0);
                    startActivity(intent);
                    hideKeyboard(null);
                }
            }
        });
        // The controller is registered both as float-view manager and as touch listener, so it
        // draws the dragged row and receives the touches; the drop listener then applies the move
        // to mCellItems.
        mDragSortListView.setFloatViewManager(dragSortController);
        mDragSortListView.setOnTouchListener(dragSortController);
        mDragSortListView.setDragEnabled(true);
        mDragSortListView.setDropListener(onDrop);    //设置拖放监听
    }

    private void initUI() {
        mNextView.setOnClickListener(this);
        getView().findViewById(R.id.btn_cancel).setOnClickListener(this);
        // The footer holds the add-text and add-image tools; both pass -1, which appends the new
        // cell at the end.
        View mFootView = LayoutInflater.from(mContext).inflate(R.layout.listitem_creation_tools_cell, null);
        // Added before setAdapter below, which ListView on older Android versions requires for
        // footers.
        mDragSortListView .addFooterView(mFootView);
        mFootView.findViewById(R.id.image_addtext_tool).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddTextCellItem(-1);
            }
        });
        mFootView.findViewById(R.id.image_addimage_tool).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddImageCellItem(-1);
            }
        });

        // Cells from the arguments come first, then the content cells of any article passed in are
        // appended after them.
        if (mArgsCellItems != null) {
            mCellItems = filterCellItem(mArgsCellItems);
        } else {
            mCellItems = Lists.newArrayList();
        }

        if (mArgsArticle != null && mArgsArticle.showContent != null) {
            for (CellContent content : mArgsArticle.showContent) {
                mCellItems.add(content.toCellItem());
            }
        }
        mCreationAdapter = new CreationAdapter(this, mCellItems);
        mDragSortListView.setAdapter(mCreationAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showEditTipIfNeed() {
        boolean need = ConfigSet.getBoolean("publish_init_hint", true);
        if (need) {
            mNextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_creation_guide, null);
                    final PopupWindow popupWindow = new PopupWindow(content,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    content.findViewById(R.id.text_i_known).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.showAtLocation(mNextView, Gravity.NO_GRAVITY, 0, 0);
                    ConfigSet.setBoolean("publish_init_hint", false);
                }
            }, 500);
        }
    }

    /**
     * Removes null entries in place through the iterator, so no ConcurrentModificationException
     * occurs, and returns the same list object, so mCellItems is the argument list itself.
     */
    private ArrayList<ICellItem> filterCellItem(ArrayList<ICellItem> cellItems) {
        Iterator<ICellItem> iterator = cellItems.iterator();
        while (iterator.hasNext()) {
            ICellItem value = iterator.next();
            if (value == null) {
                iterator.remove();
            }
        }
        return cellItems;
    }

    /**
     * Turns every cell in editing state (view type 4) back into a display TextCellItem with
     * trimmed text and the same hint; the adapter is refreshed only if at least one cell changed.
     * Callers run it before taps, adds and flings so open editors are closed before the list
     * changes.
     */
    public void changeEditToTextIfNeed() {
        Logger.d(TAG + " changeEditToTextIfNeed");
        boolean matched = false;
        for (int i = 0; i < mCellItems.size(); i++) {
            ICellItem cellItem = mCellItems.get(i);
            if (cellItem.getViewType() == 4) {
                TextCellItem item = new TextCellItem(((EditCellItem) cellItem).text.trim(), ((EditCellItem) cellItem).hint);
                mCellItems.set(i, item);
                matched = true;
            }
        }
        if (matched) {
            mCreationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dragging begins only on a long press on the view with id layout_cell_root, which leaves
     * short taps to the item click listener.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setSortEnabled(true);// 设置是否允许Sort,如果是false则无法拖动
        controller.setDragInitMode(DragSortController.ON_LONG_PRESS);
        controller.setDragHandleId(R.id.layout_cell_root);
        return controller;
    }

    /**
     * from and to are list positions, used directly as mCellItems indices since there are no
     * header rows. Example: moving 0 to 2 in [A,B,C] removes A giving [B,C], then inserts at 2
     * giving [B,C,A]. A drop on the same spot skips the refresh; the new order is stored by the
     * next save.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ICellItem item = mCreationAdapter.getItem(from);
                mCellItems.remove(from);
                mCellItems.add(to, item);
                mCreationAdapter.notifyDataSetChanged();
            }
        }
    };


    private String getHintText() {
        // Each call removes and returns the next configured hint, so successive new cells get
        // successive hints; once the list is empty or absent the fixed default hint is returned.
        return mCellTextHints != null && mCellTextHints.size() > 0 ? mCellTextHints.remove(0) : "输入描述";
    }

    /**
     * Commits open editors first, then adds a new editing cell: -1 appends, any other value
     * inserts at that index and shifts later cells. The draft is saved right away.
     */
    public void onAddTextCellItem(int position) {
        changeEditToTextIfNeed();
        EditCellItem item = new EditCellItem();
        if (position == -1) {
            item.hint = getHintText();
            mCellItems.add(item);
        } else {
            item.hint = getHintText();
            mCellItems.add(position, item);
        }
        mCreationAdapter.notifyDataSetChanged();
        saveDraftInfo();
    }

    /**
     * Refuses once 20 image cells exist. Otherwise it remembers the insert position and opens the
     * gallery in select mode; the chosen path arrives in onActivityResult under
     * REQUEST_CODE_IMAGE_SELECT.
     */
    public void onAddImageCellItem(int position) {
        if (getTotalCountImageCell() >= 20) {
            Toast.makeText(mContext, "最多添加20张图", Toast.LENGTH_LONG).show();
        } else {
            changeEditToTextIfNeed();
            mTempInsertPosition = position;
            Intent intent = new Intent(mContext, GalleryActivity.class);
            intent.putExtra("extra_intent_only_check", true);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECT);
        }
    }

    /**
     * Keeps the model in step with typing: position indexes mCellItems, positions past the end are
     * ignored, and only EditCellItem cells are updated, with the text stored trimmed.
     */
    public void afterTextChangeListener(Editable editable, int position) {
        if (mCellItems.size() > position) {
            ICellItem cellItem = mCellItems.get(position);
            if (cellItem instanceof EditCellItem) {
                ((EditCellItem) cellItem).text = editable.toString().trim();
            }
        }
    }

    /**
     * -1 appends the image cell; any other value inserts it at that index.
     */
    private void insertImageCell(int position, String filePath) {
        Logger.d(TAG + " insertImageCell position:" + position + " filePath:" + filePath);
        if (position == -1) {
            mCellItems.add(new ImageCellItem(filePath));
        } else {
            mCellItems.add(position, new ImageCellItem(filePath));
        }
        mCreationAdapter.notifyDataSetChanged();
    }

    /**
     * Counts cells of view type 1, the image cells, for the 20-image cap.
     */
    private int getTotalCountImageCell() {
        int totalCount = 0;
        for (int i = 0; i < mCellItems.size(); i++) {
            ICellItem cellItem = mCellItems.get(i);
            if (cellItem.getViewType() == 1) {
                totalCount++;
            }
        }
        return totalCount;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_IMAGES:
                if (resultCode == Activity.RESULT_OK) {
                    data.getStringArrayListExtra("activity_result_extra_images");
                    break;
                }
                break;
            // Uses the saved position, or -1 when none, then clears it so a later add starts
            // fresh; the draft is saved and the drag guide may appear now that the list has grown.
            case REQUEST_CODE_IMAGE_SELECT:
                if (resultCode == Activity.RESULT_OK) {
                    final String filePath = data.getStringExtra("path");
                    insertImageCell(mTempInsertPosition != null ? mTempInsertPosition : -1, filePath);
                    mTempInsertPosition = null;
                    saveDraftInfo();
                    oneItemEditComplemetion();
                }
                break;
        }
    }

    /**
     * Clears the local image cache and stops autosaving, so no timer thread keeps running after
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLocalImageLoader.clearCache();
        cancelAutoSaveDraftTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.showDiscardFeed();
                break;
            case R.id.btn_next:
                onNextStepClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Back shows the discard dialog instead of leaving, and returns true after showing it.
     */
    @Override
    public boolean onBackPressed() {
        showDiscardFeed();
        return true;
    }

    private void showDiscardFeed() {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setMessage("确定要放弃发布吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Confirming deletes the draft, which first stops autosave so a queued save cannot write
        // it back, then sets RESULT_CANCELED and finishes the host activity; the negative button
        // only closes the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDraftInfo();
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        builder.create().show();
    }


    /**
     * Shows the drag-to-reorder guide once the list holds exactly three cells.
     */
    protected void oneItemEditComplemetion() {
        Logger.d(TAG + " oneItemEditComplemetion ");
        if (mCellItems.size() == 3 && ConfigSet.getBoolean("publish_drag_item", true)) {
            Logger.d(TAG + " oneItemEditComplemetion meet ");
            // The preference is cleared only when the popup actually appeared, so a failed attempt
            // is tried again on the next image insertion while the count is still three.
            if (showItemDragHint()) {
                ConfigSet.setBoolean("publish_drag_item", false);
            }
        }
    }

    /**
     * Checks run in order: at least one image, then non-empty text in the first text cell, then
     * total text length, then a one-time add-image hint; only when all pass are editors committed
     * and the cells sent to AddTagsActivity. Each failing step shows a toast or guide popup and
     * stops.
     */
    private void onNextStepClick(View v) {
        String coverImage = getCoverImage();
        if (TextUtils.isEmpty(coverImage)) {
            Toast.makeText(mContext, "至少添加一张图片", Toast.LENGTH_SHORT).show();
        } else {
            // getCoverText looks only at the first text or edit cell, so [image, empty text,
            // "hello"] takes the empty-text branch even though a later cell has text.
            String coverText = getCoverText();
            if (TextUtils.isEmpty(coverText)) {//检查是否有Text
                // No text cell at all: the hint points at the add-text tool in the footer.
                if (!hasTextWdiget()) {
                    // With no header rows the footer's position equals mCellItems.size(), so this
                    // tests whether the footer is the last visible row; if not, the list scrolls
                    // it into view 50dp from the top and the hint waits 500 ms for layout.
                    if (mDragSortListView.getLastVisiblePosition() == mCellItems.size()) {
                        showAddTextHint();
                    } else {
                        mDragSortListView.setSelectionFromTop(mCellItems.size(), AppUtil.dp2px(mContext, 50));
                        mDragSortListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAddTextHint();
                            }
                        }, 500);
                    }
                } else {
                    //有Text
                    int emptyViewPosition = getEmptyTextChildViewPosition();
                    Logger.w(TAG+" onNextStepClick emptyViewPosition:"+emptyViewPosition+" "+mDragSortListView.getFirstVisiblePosition()+" "+mDragSortListView.getLastVisiblePosition());
                    // The row is looked up at once only when it lies strictly between the first
                    // and last visible rows; a row at either edge can be partly off screen, so
                    // that case, like an off-screen one, scrolls it 10dp from the top and looks
                    // again after 500 ms.
                    if (emptyViewPosition > mDragSortListView.getFirstVisiblePosition()
                            &&emptyViewPosition<mDragSortListView.getLastVisiblePosition()){
                        // getChildAt takes an index among the visible children, hence the
                        // subtraction; for example empty cell 7 with rows 5 to 9 shown is child 2.
                        View emptyTextChildView = mDragSortListView.getChildAt(emptyViewPosition - mDragSortListView.getFirstVisiblePosition());
                        Logger.w(TAG+" onNextStepClick emptyTextChildView:"+emptyTextChildView);
                        if (emptyTextChildView != null) {
                            showEmptyTextHint(emptyTextChildView);
                        } else {
                            Logger.w(TAG+" onNextStepClick not find empty text view");
                            Toast.makeText(mContext, "至少添加一段文字描述", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        mDragSortListView.setSelectionFromTop(emptyViewPosition, AppUtil.dp2px(mContext, 10));
                        Logger.w(TAG+" onNextStepClick empty text view not in score");
                        mDragSortListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               final View emptyTextChildView = mDragSortListView.getChildAt(emptyViewPosition - mDragSortListView.getFirstVisiblePosition());
                                Logger.w(TAG+" onNextStepClick emptyTextChildView:"+emptyTextChildView);
                                if (emptyTextChildView != null) {
                                    showEmptyTextHint(emptyTextChildView);
                                } else {
                                    Logger.w(TAG+" onNextStepClick not find empty text view");
                                    Toast.makeText(mContext, "至少添加一段文字描述", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 500);
                    }
                }
            } else {
                //首先检查总字数是否大于
                if (!checkTotalTextLength()) {
                    Toast.makeText(mContext, "发帖至少要十五个字呦", Toast.LENGTH_LONG).show();
                } else {
                    // The add-image hint appears at most once in total: the counter is raised only
                    // when the popup really showed, and this click then stops without moving on,
                    // so the user taps next again. If the hint is not needed or cannot be placed,
                    // navigation happens on this click.
                    int addImageHintCount = ConfigSet.getInt("publish_add_image", 0);
                    if (isNeedShowAddImageHint() && addImageHintCount < 1 && showAddImageHint()) {
                        addImageHintCount = addImageHintCount + 1;
                        ConfigSet.setInt("publish_add_image", addImageHintCount);
                    } else {
                        // Editors are committed first so the cells passed on carry their final
                        // trimmed text.
                        hideKeyboard(null);
                        changeEditToTextIfNeed();
                        Intent intent = new Intent(mContext, AddTagsActivity.class);
                        intent.putExtra("extra_article", mArgsArticle);
                        intent.putStringArrayListExtra("extra_tags", mArgsTags);
                        intent.putExtra("extra_purchase", mArgsPurchase);
                        intent.putExtra("extra_title", "");
                        intent.putExtra("extra_cell_items", mCellItems);
                        intent.putExtra("PUBLISH_NEW_OR_EDIT", "PUBLISH_NEW");
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * True when exactly one image cell exists and no cell is in editing state.
     */
    private boolean isNeedShowAddImageHint() {
        Logger.d(TAG + " isNeedShowAddImageHint " + mRootLinearLayout.isKeyboardShow());
        int imageCount = 0;
        for (ICellItem cellItem : mCellItems) {
            if (cellItem instanceof ImageCellItem) {
                imageCount++;
            }
        }
        return imageCount == 1 && !isKeyboardShow();
    }

    /**
     * Treats any EditCellItem in the list as a shown keyboard; the root layout's own keyboard
     * state is only logged.
     */
    private boolean isKeyboardShow() {
        boolean isShow = false;
        for (ICellItem cellItem : mCellItems) {
            if (cellItem instanceof EditCellItem) {
                isShow = true;
            }
        }
        return isShow;
    }


    /**
     * Anchors to the third visible child, which is the third cell only when the list is at the
     * top; returns false without showing anything when fewer than three children are laid out.
     */
    private boolean showItemDragHint() {
        Logger.d(TAG + " showItemDragHint ");
        View destView = mDragSortListView.getChildAt(2);
        if (destView != null) {
            int[] location = new int[2];
            destView.getLocationInWindow(location);
            final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_newbie_guide, null);
            final PopupWindow popupTip = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupTip.setOutsideTouchable(true);
            popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupTip.dismiss();
                }
            });

            TextView textView = (TextView) content.findViewById(R.id.text);
            String text = "长按并拖动可进行排版~";
            textView.setText(text);
            Rect bounds = new Rect();
            textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            // Estimated popup height is the dp2px result for 20 plus the measured text height plus
            // 30px; subtracting it from the anchor's top places the tip just above the row.
            // Example: dp2px giving 40 and text 30px tall make 100, so an anchor top of 800 gives
            // y = 700, with x a fifth of the way across the row.
            int contentHeight = AppUtil.dp2px(mContext, 20) + bounds.height() + 30;
            Logger.d(TAG + " showTagGuideView " + destView.getHeight() + " contentHeight:" + contentHeight);
            Logger.d(TAG + " showTagGuideView location " + location[0] + " " + location[1]);
            int x = location[0] + destView.getWidth() / 5;
            int y = location[1] - contentHeight;
            popupTip.showAtLocation(destView, Gravity.LEFT | Gravity.TOP, x, y);
            return true;
        }
        return false;
    }

    /**
     * Uses the same placement as the drag guide, above the given row and a fifth of its width in;
     * the caller passes a child view that is laid out.
     */
    private void showEmptyTextHint(View destView) {
        Logger.d(TAG + " showEmptyTextHint ");
        int[] location = new int[2];
        destView.getLocationInWindow(location);
        final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_newbie_guide, null);
        final PopupWindow popupTip = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupTip.setOutsideTouchable(true);
        popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTip.dismiss();
            }
        });

        TextView textView = (TextView) content.findViewById(R.id.text);
        String text = "还没有添加描述噢~";
        textView.setText(text);
        Rect bounds = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int contentHeight = AppUtil.dp2px(mContext, 20) + bounds.height() + 30;
        Logger.d(TAG + " showTagGuideView " + destView.getHeight() + " contentHeight:" + contentHeight);
        Logger.d(TAG + " showTagGuideView location " + location[0] + " " + location[1]);
        int x = location[0] + destView.getWidth() / 5;
        int y = location[1] - contentHeight;
        popupTip.showAtLocation(destView, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Anchors to the add-text tool in the footer, so the footer must be laid out; the height uses
     * 15px and then 50 more, lifting the tip higher than the row hints, and x starts a third of
     * the way across the tool.
     */
    private void showAddTextHint() {
        View destView = getView().findViewById(R.id.image_addtext_tool);
        int[] location = new int[2];
        destView.getLocationInWindow(location);
        final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_newbie_guide, null);
        final PopupWindow popupTip = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupTip.setOutsideTouchable(true);
        popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTip.dismiss();
            }
        });

        TextView textView = (TextView) content.findViewById(R.id.text);
        String text = "还没有添加描述噢~";
        textView.setText(text);
        Rect bounds = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int contentHeight = AppUtil.dp2px(mContext, 20) + bounds.height() + 15;
        Logger.d(TAG + " showTagGuideView " + destView.getHeight() + " contentHeight:" + contentHeight);
        contentHeight = contentHeight + 50;
        Logger.d(TAG + " showTagGuideView location " + location[0] + " " + location[1]);
        int x = location[0] + destView.getWidth() / 3;
        int y = location[1] - contentHeight;
        popupTip.showAtLocation(destView, Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * Shows only when the add-image tool's top is at least 100px below the window top and at most
     * the screen height minus 100; otherwise returns false and the caller moves on.
     */
    private boolean showAddImageHint() {
        Logger.d(TAG + " showAddImageHint ");
        boolean success = false;
        View destView = getView().findViewById(R.id.image_addimage_tool);
        int[] location = new int[2];
        destView.getLocationInWindow(location);
        if (location[1] >= 100 && location[1] <= AppUtil.getScreenHeight(mContext) - 100) {
            final View content = LayoutInflater.from(mContext).inflate(R.layout.layout_newbie_guide_2, null);
            final PopupWindow popupTip = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupTip.setOutsideTouchable(true);
            popupTip.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupTip.dismiss();
                }
            });
            TextView textView = (TextView) content.findViewById(R.id.text);
            String text = "点击可以添加多张图片";
            textView.setText(text);
            Rect bounds = new Rect();
            textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            int contentHeight = AppUtil.dp2px(mContext, 20) + bounds.height() + 15;
            Logger.d(TAG + " showTagGuideView " + destView.getHeight() + " contentHeight:" + contentHeight);
            contentHeight = contentHeight + 50;
            Logger.d(TAG + " showTagGuideView location " + location[0] + " " + location[1]);
            // With Gravity.RIGHT the x offset counts from the right edge, so this is a third of
            // the tool's width in from that edge rather than a window coordinate.
            int x = destView.getWidth() / 3;
            int y = location[1] - contentHeight;
            popupTip.showAtLocation(destView, Gravity.RIGHT | Gravity.TOP, x, y);
            success = true;
        }
        return success;
    }

    /**
     * Index of the first text or edit cell whose text is empty, or -1 if there is none; the index
     * is also the list position since no header rows exist.
     */
    private int getEmptyTextChildViewPosition() {
        Logger.d(TAG + " getEmptyTextChildView headerViewCount:" + mDragSortListView.getHeaderViewsCount());
        for (int i = 0; i < mCellItems.size(); i++) {
            ICellItem cellItem = mCellItems.get(i);
            if (cellItem instanceof TextCellItem) {
                final String text = ((TextCellItem) cellItem).text;
                if (TextUtils.isEmpty(((TextCellItem) cellItem).text)) {
                    return i;
                }
            } else if (cellItem instanceof EditCellItem) {
                if (TextUtils.isEmpty(((EditCellItem) cellItem).text)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True if any cell is a text cell, shown or being edited, whatever its content.
     */
    private boolean hasTextWdiget() {
        boolean hasWideget = false;
        for (ICellItem cellItem : mCellItems) {
            if (cellItem instanceof TextCellItem || cellItem instanceof EditCellItem) {
                hasWideget = true;
                break;
            }
        }
        return hasWideget;
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) {
    }

    /**
     * Focuses the field and forces the soft keyboard open for it.
     */
    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * With a field, hides the keyboard for its window; with null, uses whichever view of the
     * activity holds focus and does nothing if none does.
     */
    public void hideKeyboard(EditText editText) {
        if (editText != null) {
            final InputMethodManager imm = (InputMethodManager) mContext.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } else {
            final InputMethodManager imm = (InputMethodManager) mContext.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // no view may hold focus, e.g. when no text cell is being edited
            View focusView = getActivity().getCurrentFocus();
            if (focusView != null) {
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * URL of the first image cell in list order, or null with no images, which onNextStepClick
     * treats as a missing cover.
     */
    private String getCoverImage() {
        String imagePath = null;
        for (ICellItem cellItem : mCellItems) {
            if (cellItem instanceof ImageCellItem) {
                imagePath = ((ImageCellItem) cellItem).url;
                break;
            }
        }
        return imagePath;
    }

    /**
     * Text of the first text or edit cell only, or null when there is none; later cells are not
     * consulted.
     */
    private String getCoverText() {
        String text = null;
        for (ICellItem cellItem : mCellItems) {
            if (cellItem instanceof TextCellItem) {
                text = ((TextCellItem) cellItem).text;
                break;
            } else if (cellItem instanceof EditCellItem) {
                text = ((EditCellItem) cellItem).text;
                break;
            }
        }
        return text;
    }

    /**
     * The loader shared with the adapter side; its cache is cleared in onDestroyView.
     */
    public LocalImageLoader getImageLoader() {
        return mLocalImageLoader;
    }

    /**
     * Stores the cells, tags and purchase with an empty title string; it runs on the UI thread,
     * either called directly or through the posted autosave.
     */
    private void saveDraftInfo() {
        FeedDraftStorage.saveDraft(new FeedDraftStorage.FeedDraft("", mCellItems, mArgsTags, mArgsPurchase));
    }

    private void deleteDraftInfo() {
        cancelAutoSaveDraftTask();
        FeedDraftStorage.deleteDraft();
    }

    /**
     * The first save comes after 15 seconds, then one every 60 seconds, on the Timer's own thread.
     */
    private void startAutoSaveDraftTask() {
        mTimer = new Timer();
        TimerTask autoSaveTimerTask = new AutoSaveTimerTask();
        mTimer.schedule(autoSaveTimerTask, 15000, 60000);
    }

    /**
     * Nulling mTimer after cancelling is what the posted save checks; calling this twice does
     * nothing more.
     */
    private void cancelAutoSaveDraftTask() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    /**
     * Joins the text of all text and edit cells with no separators and compares the length.
     * Example: "abcdefgh" and "ijklmno" join to 15 characters, which fails; one more character
     * passes.
     */
    private boolean checkTotalTextLength() {
        StringBuilder sb = new StringBuilder();
        for (ICellItem item : mCellItems) {
            if (item instanceof TextCellItem) {
                sb.append(((TextCellItem) item).text);
            }
            if (item instanceof EditCellItem) {
                sb.append(((EditCellItem) item).text);
            }
        }
        return sb.toString().length() > MINUM_TOTAL_TEXT_LENGTH;
    }

    /**
     * Runs on the Timer thread, so it posts the save to the list view's UI thread where mCellItems
     * is changed; the null check drops a save that was queued before the timer was cancelled.
     */
    private final class AutoSaveTimerTask extends TimerTask {
        @Override
        public void run() {
            Logger.d(TAG + " AutoSaveTimerTask run " + System.currentTimeMillis());
            mDragSortListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mTimer != null) {
                        saveDraftInfo();
                    }
                }
            });
        }
    }
}
