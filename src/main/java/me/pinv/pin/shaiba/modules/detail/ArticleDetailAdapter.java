/*
 * Binds a list of Comment objects to recycled comment rows. Each row shows a display name resolved
 * against the fragment's product and the comment text, prefixed with a reply label and name when a
 * receiver nick is present. It also shows a formatted creation time and a portrait loaded
 * asynchronously. Tapping the portrait opens PersonalActivity for the commenter's user id. The
 * list given to the constructor is kept and changed in place by setComments and addComments, so
 * that list and the adapter share state.
 */
package me.pinv.pin.shaiba.modules.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.network.main.Comment;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;
import me.pinv.pin.utils.TimeUtil;
import me.pinv.pin.widget.CircleImageView;

public class ArticleDetailAdapter extends BaseAdapter {
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private ArticleDetailFragment mFragment;
    /**
     * The caller's own list object, not a copy; it must be non-null because every method
     * dereferences it.
     */
    private List<Comment> mComments;

    public ArticleDetailAdapter(Context context, ArticleDetailFragment fragment, List<Comment> commentList) {
        mContext = context;
        mFragment = fragment;
        mComments = commentList;
    }

    /**
     * Refills the existing list instead of replacing the reference, then notifies so the view
     * redraws; an empty argument leaves no rows.
     */
    public void setComments(ArrayList<Comment> commentList) {
        mComments.clear();
        mComments.addAll(commentList);
        notifyDataSetChanged();
    }

    /**
     * Appends after the current rows without filtering duplicates.
     */
    public void addComments(ArrayList<Comment> commentList) {
        mComments.addAll(commentList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Comment getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell comments apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, a row is inflated and its child views are looked up once and
        // cached in a holder kept as the tag; recycled rows reuse that holder and skip the
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imagePortrait = (CircleImageView) convertView.findViewById(R.id.image_portrait);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.text_comment_title);
            viewHolder.textComment = (TextView) convertView.findViewById(R.id.text_comment);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.text_time);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Comment comment = mComments.get(position);
        // The fragment's product is fetched on every bind, so names follow the product it
        // currently holds.
        viewHolder.textTitle.setText(ContactUtils.getDisplayName(comment, mFragment.getProduct()));
        if (TextUtils.isEmpty(comment.receiverNick)) {
            viewHolder.textComment.setText(comment.comment);
        } else {
            viewHolder.textComment.setText("回复 " + ContactUtils.getReplyName(comment, mFragment.getProduct()) + ": " + comment.comment);
        }

        viewHolder.textTime.setText(TimeUtil.getFormatDateTimeStr(comment.createTime, mContext));

        ImageLoader.getInstance().displayImage(comment.headImage, viewHolder.imagePortrait,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        // A fresh listener replaces the previous one on each bind, so a recycled row opens the
        // user of the comment it now shows; the final comment is captured for that purpose.
        viewHolder.imagePortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("extra_user_id", comment.userId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds cached child views for one row so rebinding avoids repeated lookups.
     */
    static class ViewHolder {
        CircleImageView imagePortrait;
        TextView textTitle;
        TextView textComment;
        TextView textTime;
    }
}
