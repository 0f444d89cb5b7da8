package me.pinv.pin.shaiba.modules.watermarker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.modules.filter.util.ImageUtil;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

/**
 * Picks the picture of an editable watermark picture element (Watermarker.PicElement) among its
 * alternatives (PicElement.pics, asset paths). Tapping one returns its path under
 * ACTIVITY_RESULT_EXTRA_PIC. There is no layout resource for it, so the grid is built here.
 */
public class WatermarkerImageElementSelectFragment extends BaseUIFragment implements AdapterView.OnItemClickListener {

    public static final String EXTRA_PICS = "extra_pics";
    public static final String EXTRA_PIC = "extra_pic";
    public static final String ACTIVITY_RESULT_EXTRA_PIC = "pic";

    private List<String> mArgsPics;
    private String mArgsPic;

    public WatermarkerImageElementSelectFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArgsPics = new ArrayList<String>();
        Bundle args = getArguments();
        if (args != null) {
            ArrayList<String> pics = args.getStringArrayList(EXTRA_PICS);
            if (pics != null) {
                mArgsPics.addAll(pics);
            }
            mArgsPic = args.getString(EXTRA_PIC);
        }
        Logger.d(TAG + " onCreate pics:" + mArgsPics + " current:" + mArgsPic);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int spacing = AppUtil.dp2px(mContext, 8);
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing, spacing, spacing, spacing);
        gridView.setAdapter(new PicAdapter(mContext, mArgsPics, mArgsPic));
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String pic = (String) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra(ACTIVITY_RESULT_EXTRA_PIC, pic);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * One square-ish cell per asset picture; the current one is shown selected.
     */
    private static class PicAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mPics;
        private String mCurrent;
        private int mCellHeight;

        PicAdapter(Context context, List<String> pics, String current) {
            mContext = context;
            mPics = pics;
            mCurrent = current;
            mCellHeight = AppUtil.dp2px(context, 96);
        }

        @Override
        public int getCount() {
            return mPics.size();
        }

        @Override
        public Object getItem(int position) {
            return mPics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mCellHeight));
            } else {
                imageView = (ImageView) convertView;
            }
            String pic = mPics.get(position);
            imageView.setImageBitmap(ImageUtil.getBitmapByIcon(mContext, pic));
            imageView.setSelected(pic.equals(mCurrent));
            return imageView;
        }
    }
}
