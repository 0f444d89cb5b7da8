/*
 * Lays out a flat list of image paths two per row and tracks which ones the user has checked. Row
 * n shows indexes 2n and 2n+1, and each check icon toggles its path in mSelectedImagePaths, which
 * the fragment reads back through getSelectedImagePaths. Row views are recycled, so getView
 * rebinds both images, both check icons and both click listeners on every call. It reads the
 * checked state from the list, not from the view.
 */
package me.pinv.pin.modules.taobao;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.imageloader.ImageLoaderContants;

public class PickImagesAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();

    private Fragment mFragment;
    public List<String> mImageList;
    /**
     * Selected paths in tap order; each toggle checks contains first, so a path is never added
     * twice.
     */
    public ArrayList<String> mSelectedImagePaths;

    public PickImagesAdapter(Fragment fragment, List<String> imageList) {
        mFragment = fragment;
        mImageList = imageList;
        mSelectedImagePaths = Lists.newArrayList();
    }

    // Each row shows two images
    @Override
    public int getCount() {
        // Rounds the halved count up: 5 images give 5/2 + 5%2 = 2 + 1 = 3 rows, 4 images give 2
        // rows, and an empty list gives 0.
        return mImageList.size() / 2 + mImageList.size() % 2;
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_item_pick_image, viewGroup, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The left cell always exists, because getCount only yields rows whose index 2n lies
        // inside the list.
        final String imagePath = mImageList.get(position * 2);
        ImageLoader.getInstance().displayImage(imagePath, holder.part1Pic,
                ImageLoaderContants.getDefaultPicImageOption(),
                ImageLoaderContants.getAnimateFirstListener());

        holder.part1CheckImageView.setImageResource(mSelectedImagePaths.contains(imagePath)
                ? R.drawable.ic_image_check : R.drawable.ic_image_uncheck);

        // holder is assigned in two branches, so the click listeners capture this final copy
        // instead.
        final Holder holder1 = holder;
        // The listener is replaced on each bind, so a recycled row toggles the path it shows now,
        // not the one it held before.
        holder.part1CheckImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImagePaths.contains(imagePath)) {
                    holder1.part1CheckImageView.setImageResource(R.drawable.ic_image_uncheck);
                    mSelectedImagePaths.remove(imagePath);
                } else {
                    holder1.part1CheckImageView.setImageResource(R.drawable.ic_image_check);
                    mSelectedImagePaths.add(imagePath);
                }
            }
        });

        // Only the last row of an odd-length list lacks a right image: with 5 images, row 2 tests
        // 5 < 5 and hides the right half.
        if (position * 2 + 1 < mImageList.size()){
            final String imagePath2 = mImageList.get(position * 2 + 1);
            ImageLoader.getInstance().displayImage(imagePath2, holder.part2Pic,
                    ImageLoaderContants.getDefaultPicImageOption(),
                    ImageLoaderContants.getAnimateFirstListener());

            holder.part2View.setVisibility(View.VISIBLE);
            holder.part2CheckImageView.setImageResource(mSelectedImagePaths.contains(imagePath2)
                    ? R.drawable.ic_image_check : R.drawable.ic_image_uncheck);
            holder.part2CheckImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedImagePaths.contains(imagePath2)) {
                        holder1.part2CheckImageView.setImageResource(R.drawable.ic_image_uncheck);
                        mSelectedImagePaths.remove(imagePath2);
                    } else {
                        holder1.part2CheckImageView.setImageResource(R.drawable.ic_image_check);
                        mSelectedImagePaths.add(imagePath2);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty half taking up its space in the row.
            holder.part2View.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Returns the live list, not a copy, so later taps change what the caller holds.
     */
    public ArrayList<String> getSelectedImagePaths() {
        return mSelectedImagePaths;
    }

    static class Holder {
        public View part1View;
        public View part2View;

        public ImageView part1Pic;
        public ImageView part2Pic;

        public ImageView part1CheckImageView;
        public ImageView part2CheckImageView;

        Holder(View view) {

            part1View = view.findViewById(R.id.layout_part1);
            part2View = view.findViewById(R.id.layout_part2);

            part1Pic = (ImageView) view.findViewById(R.id.image_part1_pic);
            part2Pic = (ImageView) view.findViewById(R.id.image_part2_pic);

            part1CheckImageView = (ImageView) view.findViewById(R.id.image_part1_check);
            part2CheckImageView = (ImageView) view.findViewById(R.id.image_part2_check);
        }
    }

}
