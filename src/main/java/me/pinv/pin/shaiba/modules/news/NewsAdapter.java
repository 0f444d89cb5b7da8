/*
 * List adapter that renders notification entries from an in-memory list, showing each entry's head
 * image as a round avatar. The list comes in through setNotifyEntrys and grows through
 * appendNotifyEntrys, and getView binds only the avatar of each row.
 */
package me.pinv.pin.shaiba.modules.news;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.app.imageloader.ImageLoaderUtils;
import me.pinv.pin.imageloader.AnimateFirstDisplayListener;
import me.pinv.pin.network.notification.NotifyEntry;

public class NewsAdapter extends BaseAdapter {

    private final String TAG = getClass().getSimpleName();

    public List<NotifyEntry> mNotifyEntrys;
    private Fragment mFragment;

    private DisplayImageOptions portraitOptions;

    public NewsAdapter() {
        initImageOptions();
    }

    /**
     * Built once in the constructor and shared by every row, so all avatars use the same loading
     * placeholder, the same caching and the same round crop.
     */
    private void initImageOptions() {
        portraitOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.avatar_default) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new SimpleBitmapDisplayer()) // 设置成原始BItmap图像
                .preProcessor(new BitmapProcessor() {
                    // Runs on each decoded bitmap before it is displayed, so the round crop is
                    // done once per load rather than on every draw.
                    @Override
                    public Bitmap process(Bitmap bitmap) { // 裁剪成圆形头像
                        return ImageLoaderUtils.getCircleBitmap(C.get(), bitmap);
                    }
                })
                .build();
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so call it before the
     * adapter is attached or refresh afterwards; getCount fails until a list is set.
     */
    public void setNotifyEntrys(List<NotifyEntry> notifyEntrys) {
        mNotifyEntrys = notifyEntrys;
    }

    /**
     * Adds to the list given to setNotifyEntrys in place, so that list must accept additions, then
     * refreshes the attached views.
     */
    public void appendNotifyEntrys(List<NotifyEntry> datas) {
        mNotifyEntrys.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNotifyEntrys.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Inflates only when no recycled row is offered; a recycled row keeps its layout and just
        // gets a new avatar.
        if (view == null) {
            LayoutInflater lif = LayoutInflater.from(viewGroup.getContext());
            view = lif.inflate(R.layout.list_item_news, viewGroup, false);
        }

        NotifyEntry order = mNotifyEntrys.get(position);
        ImageView img = (ImageView) view.findViewById(R.id.image_icon);
        // A fresh listener per bind is passed to the shared image loader along with the
        // round-avatar options.
        ImageLoader.getInstance().displayImage(order.headImage, img, portraitOptions, new AnimateFirstDisplayListener());
        return view;
    }
}
