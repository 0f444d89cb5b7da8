/*
 * Shows the current account's notifications, likes and comments, newest first, beneath a fixed
 * header that summarizes new card exchanges. A CursorLoader queries the news content provider and
 * hands each result cursor to the inner CursorAdapter. That adapter picks one of two row layouts
 * from the event_action column. Tapping a row marks it read on a background thread and opens the
 * article detail for its resource id. Leaving the view stops the loader and marks all of the
 * account's notifications read, and the clear button deletes them through the DAO.
 */
package me.pinv.pin.shaiba.modules.news;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.ArrayList;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.notification.NotifyEntry;
import me.pinv.pin.provider.dao.NewsDao;
import me.pinv.pin.provider.table.NewsTable;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.news.entity.NewsEntry;
import me.pinv.pin.storage.NewsSpStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.TimeUtil;

public class NewsFragment extends BaseUIFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    public ArrayList<NotifyEntry> notifys;

    private ListView mListView;

    private MyAdapter mMyAdapter;

    private View mHeaderView;

    private TextView mNewFriendCountTextView;
    private ImageView mNewFriendPortraitImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Deletes every notification of the current account on the calling thread. The list shows
        // the change only if the provider reports it to the loader or to the adapter's observer.
        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new NewsDao().deleteAll(getCurrentOptAccount());

            }
        });
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The header is not selectable, so every click that arrives here is on a data row.
                // getItemAtPosition goes through the header wrapper to MyAdapter.getItem, which
                // builds a NewsEntry from that cursor row.
                NewsEntry entry = (NewsEntry) parent.getItemAtPosition(position);
                setRead(entry);

                Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                intent.putExtra(NewsActivity.EXTRA_PRODUCT_ID, entry.resourceId);
                mContext.startActivity(intent);
            }
        });

        // Inflated without a parent, so its layout params come from the list when it is added as a
        // header.
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.list_header_notify, null);
        mNewFriendCountTextView = (TextView) mHeaderView.findViewById(R.id.image_newfriend_count);
        mNewFriendPortraitImageView = (ImageView)mHeaderView.findViewById(R.id.image_newfriend_portrait);
        mHeaderView.findViewById(R.id.layout_newfriend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CardExchangeActivity.class));
            }
        });
        // Passing false for isSelectable keeps the header from producing item clicks and from
        // being cast to a NewsEntry above. It must be added before setAdapter, which runs later in
        // onActivityCreated.
        mListView.addHeaderView(mHeaderView, null, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null summary means there is nothing to show, so both the count badge and the portrait
        // are hidden rather than left empty.
        NewsSpStorage.CardExchangeSummary cardExchangeSummary = NewsSpStorage.getCardExchangeSummary();
        if(cardExchangeSummary != null){
            mNewFriendCountTextView.setVisibility(View.VISIBLE);
            // The count is turned into a String first because TextView.setText(int) would treat
            // the number as a resource id.
            mNewFriendCountTextView.setText("" + cardExchangeSummary.totalCount);
            mNewFriendPortraitImageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(cardExchangeSummary.recentlyHeadImage, mNewFriendPortraitImageView, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());
        }else{
            mNewFriendCountTextView.setVisibility(View.GONE);
            mNewFriendPortraitImageView.setVisibility(View.GONE);
        }

        // The adapter has to exist before initLoader, because the loader can deliver an existing
        // cursor to onLoadFinished at once, and that method uses mMyAdapter.
        mMyAdapter = new MyAdapter(this);
        mListView.setAdapter(mMyAdapter);

        getLoaderManager().initLoader(LOAD_ID_LOAD_NOTIFICATION, null, this);
    }

    @Override
    public void onDestroyView() {
        // Stops cursor delivery before the view goes away. The bulk read flag is then written on a
        // background thread, so it does not hold up teardown.
        getLoaderManager().destroyLoader(LOAD_ID_LOAD_NOTIFICATION);
        setAllNotificationRead();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Skips entries that are already read. Otherwise it writes the flag on a new thread to keep
     * database work off the main thread; the row shows the change only after the loader reloads.
     */
    private void setRead(final NewsEntry entry) {
        if (!entry.isRead) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new NewsDao().updateNotificationRead(entry.id, true);
                }
            }).start();
        }
    }

    private void setAllNotificationRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new NewsDao().setAllRead(getCurrentOptAccount());
            }
        }).start();

    }

    /**
     * Identifies the one loader this fragment creates and destroys; both calls must use the same
     * id.
     */
    private final int LOAD_ID_LOAD_NOTIFICATION = 1;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The projection is null, so all provider columns come back. The like branch in bindView
        // relies on one extra column placed right after the table's own columns.
        Uri contentUri = Uri.parse("content://me.pinv.pin.provider/query_news");
        String selection = "opt_user='" + getCurrentOptAccount() +"'";
        // The selection restricts rows to the current account through opt_user, and sorting by
        // create_time descending puts the newest events first.
        return new CursorLoader(mContext, contentUri, null, selection, null, "create_time desc ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loader.getId();
        if (data != null) {
            Logger.d(TAG + " onLoadFinished count:" + data.getCount());
            // swapCursor hands the old cursor back without closing it, so the loader stays the
            // owner of every cursor it delivers. A null result leaves the current rows in place.
            mMyAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.d(TAG + " onLoaderReset");
        // Clears the adapter's cursor once the loader resets, so the list no longer reads from the
        // loader's data.
        mMyAdapter.changeCursor(null);
    }

    /**
     * Cursor-backed adapter with two row layouts: comment rows use list_item_news and every other
     * event uses list_item_news2. CursorAdapter moves the cursor to the row before calling newView
     * and bindView, so both read the current row directly.
     */
    public class MyAdapter extends CursorAdapter {

        private final String TAG = getClass().getSimpleName();

        private Context mContext;
        private BaseUIFragment mBaseFragment;

        public static final int VIEWTYPE_LIKE = 0;
        public static final int VIEWTYPE_COMMENT = 1;

        public MyAdapter(BaseUIFragment baseFragment) {
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content
            // changes, and the rows start empty until the loader supplies a cursor.
            super(baseFragment.getActivity(), null, FLAG_REGISTER_CONTENT_OBSERVER);
            mBaseFragment = baseFragment;
            mContext = mBaseFragment.getActivity();
        }

        /**
         * super.getItem moves the cursor to the position and returns it, so the NewsEntry is read
         * from that row, and a new entry is built on every call.
         */
        @Override
        public NewsEntry getItem(int position) {
            Cursor cursor = (Cursor) super.getItem(position);
            return new NewsEntry(cursor);
        }

        /**
         * Comment events (event_action 2) get VIEWTYPE_COMMENT and every other value gets
         * VIEWTYPE_LIKE. If the cursor cannot move to the position, it falls back to 0, the like
         * type.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = 0;
            final Cursor cursor = getCursor();
            if (cursor.moveToPosition(position)) {
                int eventAction = cursor.getInt(cursor.getColumnIndex("event_action"));
                // 2: 评论
                if (eventAction == 2) {
                    viewType = VIEWTYPE_COMMENT;
                } else {
                    viewType = VIEWTYPE_LIKE;
                }
            }
            return viewType;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two constants, 0 and 1, so the list keeps a separate recycle pool for
            // each layout.
            return 2;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view;
            // The cursor is already at this row, so its position chooses the same layout that
            // getItemViewType reports for it.
            int viewType = getItemViewType(cursor.getPosition());
            if (viewType == VIEWTYPE_COMMENT) {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_news, null, false);
            } else {
                Logger.d(TAG + " newView like option");
                view = LayoutInflater.from(context).inflate(R.layout.list_item_news2, null, false);
            }
            // Each inflated row gets its holder once, here, and bindView only reads it back from
            // the tag. That is why both layouts must contain all six view ids.
            view.setTag(new ViewHolder(view));
            return view;
        }

        /**
         * Sets the avatar, the resource icon and the timestamp for every row. The title, subtitle
         * and content are set only for event_action 2 (comment) or 1 (like).
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            //头像
            String headImage = cursor.getString(cursor.getColumnIndex("head_image"));
            ImageLoader.getInstance().displayImage(headImage, holder.headImageView, ImageLoaderContants.getPortraitDisplayImageOptions(), ImageLoaderContants.getAnimateFirstListener());

            //icon
            String resourceImage = cursor.getString(cursor.getColumnIndex("resource_images"));
            ImageLoader.getInstance().displayImage(resourceImage, holder.resourceImageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());

            //主标题 用户昵称

            String toUserNick = cursor.getString(cursor.getColumnIndex("to_user_nick"));
            int eventAction = cursor.getInt(cursor.getColumnIndex("event_action"));

            // 2: 评论, 1: 赞
            if (eventAction == 2) {

                holder.content.setVisibility(View.VISIBLE);

                //回复内容
                String data1 = cursor.getString(cursor.getColumnIndex("data1"));
                holder.content.setText(data1);

                //子标题
                holder.subTitleTextView.setText("评论了" + toUserNick);

                String fromUserNick = cursor.getString(cursor.getColumnIndex("from_user_nick"));
                holder.titleTextView.setText(fromUserNick);

            } else if (eventAction == 1) {

                holder.content.setVisibility(View.GONE);
                holder.subTitleTextView.setText("赞了" + toUserNick);
                // 表字段之后的额外一列: 逗号分隔的点赞用户昵称
                String fromUsersNick = cursor.getString(NewsTable.ALL_COLUMNS.length);
                String[] fromUsersNicks = fromUsersNick.split(",");

                Logger.d(TAG + " bindView fromUsersNick:" + fromUsersNick + " fromUsersNickCount:" + fromUsersNicks.length);

                // When there are more than three names the title joins the first three and adds
                // the total count.
                if (fromUsersNicks.length > 3) {//最多显示3个
                    String fromUserNick = cursor.getString(cursor.getColumnIndex("from_user_nick"));
                    holder.titleTextView.setText(buildNickNames(fromUsersNicks) + "等" + fromUsersNicks.length + "人");
                } else {
                    holder.titleTextView.setText(fromUsersNick);
                }

            }

            //时间戳
            long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            // The stored create_time is formatted for display with the adapter's activity context.
            holder.timestamp.setText(TimeUtil.getFormatDateTimeStr(createTime, mContext));

        }

        /**
         * Joins exactly the first three names with commas, for example {"a","b","c","d"} gives
         * "a,b,c". The caller only calls it with more than three names, so the fixed index never
         * runs past the end of the array.
         */
        private String buildNickNames(String[] nicks) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(nicks[i]);
            }
            return sb.toString();
        }


        /**
         * Caches the six child views of one row, so bindView skips repeated findViewById lookups
         * when a row is recycled.
         */
        class ViewHolder {
            ImageView headImageView;

            ImageView resourceImageView;

            TextView titleTextView;

            TextView subTitleTextView;

            TextView content;

            TextView timestamp;

            public ViewHolder(View view) {
                headImageView = (ImageView) view.findViewById(R.id.image_head_image);
                resourceImageView = (ImageView) view.findViewById(R.id.image_resource_icon);
                titleTextView = (TextView) view.findViewById(R.id.text_title);
                subTitleTextView = (TextView) view.findViewById(R.id.text_subtitle);
                content = (TextView) view.findViewById(R.id.text_content);
                timestamp = (TextView) view.findViewById(R.id.text_timestamp);
            }
        }
    }

}
