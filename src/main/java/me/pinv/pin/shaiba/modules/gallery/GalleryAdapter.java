/*
 * Lays out gallery images three to a ListView row, with a camera shortcut in the first slot of row
 * 0, so the list has one row per three slots. getView maps each row's slots to indexes in the
 * GalleryCell list that the fragment owns. It tags each image view with its cell and routes taps
 * either to the fragment's camera handler or, through onClick, to the fragment's image handler.
 * Images load asynchronously through the global ImageLoader with the gallery display options.
 */
package me.pinv.pin.shaiba.modules.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.imageloader.ImageLoaderUtils;
import me.pinv.pin.modules.take.loader.LocalImageLoader;
import me.pinv.pin.support.log.Logger;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * There are two row layouts: row 0 holds the camera cell plus up to two images, and every
     * other row holds three images. getViewTypeCount and getItemViewType must agree with these
     * values so that recycled views match their layout.
     */
    private final int VIEW_TYPE_CAMERA = 0;
    private final int VIEW_TYPE_GALLERY = 1;

    private LayoutInflater mLayoutInflater;
    /**
     * List index i sits in slot i + 1, because slot 0 is taken by the camera cell.
     */
    private List<GalleryCell> mCellEntitys;
    private GalleryFragment mFragment;
    private DisplayImageOptions mDisplayImageOptions;

    public GalleryAdapter(GalleryFragment fragment, List<GalleryCell> cellEntitys, LocalImageLoader localImageLoader) {
        mLayoutInflater = LayoutInflater.from(fragment.getActivity());
        mCellEntitys = cellEntitys;
        mFragment = fragment;
        mDisplayImageOptions = ImageLoaderContants.getGalleryImageOption();
    }

    @Override
    public int getCount() {
        int size = mCellEntitys.size() + 1; // plus the camera cell in the first row
        // Ceiling division by three. For example, 7 images give 8 slots and (8 + 2) / 3 = 3 rows.
        // An empty list still yields one row, for the camera.
        return (size + 2) / 3;
    }

    @Override
    public GalleryCell[] getItem(int position) {
        // Row p covers list indexes 3p - 1 to 3p + 1, and row 0 starts at 0 because its first slot
        // is the camera. For example, row 2 with 7 images gives first = 5 and end = min(8, 7) = 7,
        // so it returns images 5 and 6.
        int first = position == 0 ? 0 : position * 3 - 1;
        int end = Math.min(position * 3 + 2, mCellEntitys.size());
        // Clamping first to end keeps subList from getting a start past its end; in that case it
        // returns an empty array.
        return mCellEntitys.subList(Math.min(first, end), end).toArray(new GalleryCell[0]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.d("CellAdapter getView " + position + " " + convertView);
        if (getItemViewType(position) == VIEW_TYPE_CAMERA) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_gallery_header, parent, false);
            }
            View layout0 = convertView.findViewById(R.id.layout0);
            // A new listener is attached on every bind, replacing the previous one on a recycled
            // header view.
            layout0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFragment.onCameraCellClick();
                }
            });

            // Images 0 and 1 fill the two slots beside the camera. Each guard skips its slot when
            // the list is too short to reach it.
            if (mCellEntitys.size() > 0) {
                GalleryCell cellEntity = mCellEntitys.get(0);
                ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageview1);
                imageView1.setVisibility(View.VISIBLE);
                imageView1.setTag(cellEntity);
                imageView1.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(cellEntity.path.trim()), imageView1,
                        mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
            }
            if (mCellEntitys.size() > 1) {
                GalleryCell cellEntity = mCellEntitys.get(1);
                ImageView imageView2 = (ImageView) convertView.findViewById(R.id.imageview2);
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setTag(cellEntity);
                imageView2.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(cellEntity.path.trim()), imageView2,
                        mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
            }
        } else {
            // The holder is created once per inflated row and stored as the view's tag, so
            // recycled rows skip findViewById.
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_item_gallery_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Row p shows list indexes 3p - 1, 3p and 3p + 1. For example, row 2 shows images 5, 6
            // and 7, and each slot is filled only when its index is inside the list.
            if (position * 3 - 1 < mCellEntitys.size()) {
                GalleryCell cellEntity = mCellEntitys.get(position * 3 - 1);
                viewHolder.imageView0.setVisibility(View.VISIBLE);
                viewHolder.imageView0.setTag(cellEntity);
                viewHolder.imageView0.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(cellEntity.path.trim()), viewHolder.imageView0,
                        mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
            }

            if (position * 3 < mCellEntitys.size()) {
                GalleryCell cellEntity = mCellEntitys.get(position * 3);
                viewHolder.imageView1.setVisibility(View.VISIBLE);
                viewHolder.imageView1.setTag(cellEntity);
                viewHolder.imageView1.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(cellEntity.path.trim()), viewHolder.imageView1,
                        mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
            } else {
                // INVISIBLE keeps the slot's space in the layout in a short last row. It also
                // hides an image that a recycled view showed for another row.
                viewHolder.imageView1.setVisibility(View.INVISIBLE);
            }

            if (position * 3 + 1 < mCellEntitys.size()) {
                GalleryCell cellEntity = mCellEntitys.get(position * 3 + 1);
                viewHolder.imageView2.setVisibility(View.VISIBLE);
                viewHolder.imageView2.setTag(cellEntity);
                viewHolder.imageView2.setOnClickListener(this);
                ImageLoader.getInstance().displayImage(ImageLoaderUtils.transferUri(cellEntity.path.trim()), viewHolder.imageView2,
                        mDisplayImageOptions, ImageLoaderContants.getAnimateFirstListener());
            } else {
                viewHolder.imageView2.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the camera layout.
        return position == 0 ? VIEW_TYPE_CAMERA : VIEW_TYPE_GALLERY;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView carries the cell, so one listener serves every image view. Views
        // without a GalleryCell tag are ignored.
        Object object = v.getTag();
        if (object != null && object instanceof GalleryCell) {
            mFragment.onImageCellItemClick((GalleryCell) object);
        }
    }

    /**
     * Caches the three image views of a gallery row so that rebinding a recycled row does not
     * search the view tree again.
     */
    class ViewHolder {
        ImageView imageView0;
        ImageView imageView1;
        ImageView imageView2;

        public ViewHolder(View view) {
            imageView0 = (ImageView) view.findViewById(R.id.imageview0);
            imageView1 = (ImageView) view.findViewById(R.id.imageview1);
            imageView2 = (ImageView) view.findViewById(R.id.imageview2);
        }
    }
}
