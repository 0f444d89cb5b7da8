/*
 * Deprecated tab view that shows the image whose URL is stored under the config key head_image,
 * above a CheckedTextView that mirrors the tab's checked flag. The image is loaded once in init
 * and again whenever notifyHeadImageChanged is called. The checked flag affects only the text
 * view.
 */
package me.pinv.pin.shaiba.modules.shaiba.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

@Deprecated
public class MineTabView extends LinearLayout implements Checkable {
    private final String TAG = getClass().getSimpleName();

    private Context mContext;

    private ColorStateList mButtonTintList;
    private ImageView mImageView;
    private CheckedTextView mTextView;

    private boolean mChecked;

    public MineTabView(Context context) {
        super(context);
        init(context);
    }

    public MineTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_mine_tab_item, this);
        mImageView = (ImageView) findViewById(R.id.imageview);
        mTextView = (CheckedTextView) findViewById(R.id.textview);

        // A missing key yields a null URL, which is still passed to the image loader with the
        // portrait display options; what appears then depends on those options.
        String url = ConfigSet.getString("head_image", null);
        ImageLoader.getInstance().displayImage(url, mImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
    }

    /**
     * Re-reads the stored URL and reloads the image, so callers must invoke it after the
     * head_image value changes, since the view does not watch the config itself.
     */
    public void notifyHeadImageChanged() {
        String url = ConfigSet.getString("head_image", null);
        ImageLoader.getInstance().displayImage(url, mImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
    }

    @Override
    public void setChecked(boolean checked) {
        Logger.d(TAG + " setChecked checked:" + checked);
        // Only a change in the flag reaches the text view, and the image is unaffected.
        if (mChecked != checked) {
            mChecked = checked;
            mTextView.setChecked(mChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}
