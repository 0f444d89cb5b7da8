/*
 * Header view for a product list. It inflates a fixed layout and shows the stored nickname and
 * avatar, with the avatar cropped to a circle. Every constructor runs init, which builds the image
 * options first, then looks up the child views, reads the saved values from ConfigSet and starts
 * the image load. setArguments only stores a Bundle for later use.
 */
package me.pinv.pin.modules.products.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.prilatia.wuyue.R;

import me.pinv.pin.app.C;
import me.pinv.pin.app.imageloader.ImageLoaderUtils;
import me.pinv.pin.imageloader.AnimateFirstDisplayListener;
import me.pinv.pin.storage.ConfigSet;

public class ProductListHeaderView extends RelativeLayout {

    private Context context;
    private Bundle mArguments;
    private ImageView mPortraitImageView;
    private TextView mNickTextView;
    private DisplayImageOptions options;
    private final String TAG = this.getClass().getSimpleName();

    public ProductListHeaderView(Context context) {
        super(context);
        init(context);
    }

    public ProductListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductListHeaderView(Context context, AttributeSet attrs,
                                 int defStyleRes) {
        super(context, attrs, defStyleRes);
        init(context);
    }

    /**
     * The order matters: options must be built before displayImage reads them, and the layout must
     * be inflated before findViewById can find the children.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_product_list_header, this);
        initImageOptions();
        mPortraitImageView = (ImageView)findViewById(R.id.image_portrait);
        mNickTextView = (TextView)findViewById(R.id.text_name);
        String nick = ConfigSet.getString("nickname");
        String headImage = ConfigSet.getString("head_image");
        // An empty or null head_image shows avatar_default through showImageForEmptyUri. Otherwise
        // the image is loaded asynchronously and shown with the listener's animation.
        ImageLoader.getInstance().displayImage(headImage, mPortraitImageView, options, new AnimateFirstDisplayListener());
        // With no stored nickname, the text view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(nick)){
            mNickTextView.setText(nick);
        }
    }

    private void initImageOptions(){
        // Images are cached both in memory and on disk, and EXIF orientation is taken into account
        // when decoding.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .preProcessor(new BitmapProcessor() {
                    // The pre-processor runs before the bitmap is cached in memory, so the cached
                    // copy is already the circular one.
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return ImageLoaderUtils.getCircleBitmap(C.get(), bitmap);
                    }
                })
                .build();
    }

    public void setArguments(Bundle arguments) {
        mArguments = arguments;
    }

    private Bundle getArguments() {
        return mArguments;
    }
}
