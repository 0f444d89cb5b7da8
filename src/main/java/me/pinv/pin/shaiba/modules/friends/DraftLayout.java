/*
 * Shows a vertical list built from a cursor of drafts. Each row becomes either a success card,
 * with share and discard, or a pending/failed card, with retry and delete, and is followed by a
 * 10dp divider. The context comes from the fragment passed to the constructor. Every delete goes
 * straight to DraftDao, and no view is removed here. The rows change only when injectCurosr runs
 * again, which first clears all existing children.
 */
package me.pinv.pin.shaiba.modules.friends;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.dialog.SbDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.provider.table.DraftTable;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class DraftLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = DraftLayout.class.getSimpleName();

    private BaseUIFragment mBaseFragment;
    private Context mContext;

    /**
     * The fragment must already be attached, because its activity is used as the view's context.
     */
    public DraftLayout(BaseUIFragment fragment) {
        super(fragment.getActivity());
        init(fragment);
    }

    private void init(BaseUIFragment fragment) {
        mBaseFragment = fragment;
        mContext = fragment.getActivity();
        setOrientation(VERTICAL);
    }

    /**
     * Iterates with moveToNext from the cursor's current position, so a fresh cursor at position
     * -1 yields every row. A cursor already at its end adds nothing. The cursor is neither reset
     * nor closed here.
     */
    public void injectCurosr(Cursor cursor) {
        Logger.d(TAG + " injectCurosr " + cursor);

        removeAllViews();

        while (cursor.moveToNext()) {
            // Declared final so the retry and delete listeners below capture this row's data.
            final DraftItem item = new DraftItem(cursor);
            // state 1: published successfully
            if (item.state == DraftTable.STATE_SUCCESS) {
                // Added without explicit params, so the vertical LinearLayout's defaults apply:
                // full width, wrap content.
                addView(generateSuccessView(item));
            } else {
                View draftView = generateChildView(item);
                addView(draftView, getDefaultLayoutParams());

                View retry = draftView.findViewById(R.id.image_draft_retry);
                retry.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the whole item to the publish service, not just its id.
                        CreationPublishService.retryPublishRecource(mContext, item);
                    }
                });
                View remove = draftView.findViewById(R.id.image_draft_garbage);
                remove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes at once, with no confirmation, unlike the success card's clear
                        // button.
                        DraftDao.deleteDraft(item.id);
                    }
                });
            }
            // A divider follows every row, including the last. For example, 3 drafts give 6
            // children.
            addView(generateDividerView(), getDividerLayoutParams());
        }
    }

    private View generateDividerView() {
        View view = new View(mContext);
        view.setBackgroundResource(R.drawable.ic_timeline_list_divider);
        return view;
    }

    private LayoutParams getDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private LayoutParams getDividerLayoutParams() {
        // Converts 10dp into pixels for the current screen density.
        return new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.dp2px(mContext, 10.0F));
    }

    /**
     * Cast on click only: the share button assumes the fragment passed in is a FriendsFragment.
     */
    private View generateSuccessView(final DraftItem item) {
        // Inflated with a null parent, so the layout root's own size attributes are not applied as
        // LayoutParams.
        View successView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_draft_success, null);
        View share = successView.findViewById(R.id.layout_draft_share);
        ImageView clear = (ImageView) successView.findViewById(R.id.image_draft_clear);
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendsFragment) mBaseFragment).showShareActionSheet(item);
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog(item.id);
            }
        });

        return successView;
    }

    private View generateChildView(DraftItem item) {
        final View draftView = LayoutInflater.from(mContext).inflate(R.layout.layout_list_draft, null);
        ImageView resourceImage = (ImageView) draftView.findViewById(R.id.image_resource);
        TextView resourceText = (TextView) draftView.findViewById(R.id.text_resource);
        // Loads the cover image asynchronously into the row, using the shared default options and
        // a first-display animation listener.
        ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(item.coverImage), resourceImage,
                ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());
        resourceText.setText(item.coverName);
        Logger.d(TAG + " generateChildView " + item);

        // state 3: still publishing; anything else is shown as failed
        if (item.state == DraftTable.STATE_DOING) {
            draftView.findViewById(R.id.layout_status_fail).setVisibility(GONE);
            draftView.findViewById(R.id.layout_status_doing).setVisibility(VISIBLE);
        } else {
            draftView.findViewById(R.id.layout_status_doing).setVisibility(GONE);
            draftView.findViewById(R.id.layout_status_fail).setVisibility(VISIBLE);
        }

        return draftView;
    }

    @Override
    public void onClick(View v) {
        Logger.d(TAG + " onClick " + v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void showConfirmDeleteDialog(final int id) {
        SbDialog.Builder builder = new SbDialog.Builder(mContext);
        builder.setMessage("放弃分享");
        // The negative button, labelled as the confirming choice, is the one that deletes the
        // draft.
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DraftDao.deleteDraft(id);
            }
        });

        // Empty handler, so choosing this button never deletes anything.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.create().show();
    }

}
