/*
 * Backs a ranking list of tag contributors built from two server lists: a fixed list and the
 * logged-in user's own list. The constructor sorts the data into one of two layouts by comparing
 * the rank indexes where the two lists meet. If there is a gap, the lists are joined and an extra
 * placeholder row is shown at position 9. If there is no gap, they are merged and duplicate ranks
 * are dropped. getView then sends each position to a header, entry or placeholder builder, and the
 * positions after the placeholder are shifted back by one.
 */
package me.pinv.pin.shaiba.modules.tagmaster;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.List;
import java.util.Set;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.network.entity.TagMaster;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;

public class TagMasterAdapter extends BaseAdapter {

    /**
     * Must be a BaseActivity, because the constructor casts it to get the login user id.
     */
    private Context mContext;
    private ShowPattern mShowPattern;

    /**
     * Rank indexes read from the list ends; they stay -1 until listAnalyse runs, and the self
     * values stay -1 when the self list is null or empty.
     */
    private int mFixedListLastObjectPos = -1;
    private int mSelfListFirstObjectPos = -1;
    private int mSelfListLastObjectPos = -1;

    private List<TagMaster> mFixedTagMasters;
    private List<TagMaster> mSelfTagMasters;
    /**
     * The rows actually displayed, built once by listAnalyse from the two source lists.
     */
    private List<TagMaster> mTagMasters;
    /**
     * Compared against each entry's userId so the user's own row can be shown differently.
     */
    private String mSelfUserId;

    protected static final int VIEWTYPE_TOP = 0;
    protected static final int VIEWTYPE_ITEM = 1;
    protected static final int VIEWTYPE_OMIT = 2;

    public TagMasterAdapter(Context context, List<TagMaster> fixedTagMasters, List<TagMaster> selfTagMasters) {
        mFixedTagMasters = fixedTagMasters;
        mSelfTagMasters = selfTagMasters;
        mContext = context;

        mSelfUserId = ((BaseActivity) mContext).getLoginUserId();

        listAnalyse();
    }

    /**
     * Needs at least one fixed entry, since it reads the last one directly. A gap exists only if
     * the self list starts past the rank after the last fixed one. For example, fixed ranks 1..10
     * with self starting at 15 give 15 > 11, which is nonsequence. Self starting at 11 or lower
     * gives sequence. A null or empty self list leaves the first index at -1, so it always takes
     * the sequence path.
     */
    private void listAnalyse() {
        mFixedListLastObjectPos = mFixedTagMasters.get(mFixedTagMasters.size() - 1).index;

        if (mSelfTagMasters != null && mSelfTagMasters.size() > 0) {
            mSelfListFirstObjectPos = mSelfTagMasters.get(0).index;
            mSelfListLastObjectPos = mSelfTagMasters.get(mSelfTagMasters.size() - 1).index;
        }

        if (mSelfListFirstObjectPos > (mFixedListLastObjectPos + 1)) {
            mShowPattern = ShowPattern.nonsequence;
            mTagMasters = Lists.newArrayList();
            mTagMasters.addAll(mFixedTagMasters);
            mTagMasters.addAll(mSelfTagMasters);
        } else {
            mShowPattern = ShowPattern.sequence;
            mTagMasters = mergeTagMasters();
        }
    }

    /**
     * Keeps every fixed entry in order, then appends the self entries whose rank index has not
     * been seen yet. For example, fixed ranks 1..10 and self ranks 9..12 yield 1..12, with self 9
     * and 10 dropped.
     */
    private List<TagMaster> mergeTagMasters() {
        List<TagMaster> mergeTagMasters = Lists.newArrayList();
        Set<Integer> addObjects = Sets.newHashSet();

        int i = 0;
        for (i = 0; i < mFixedTagMasters.size(); i++) {
            TagMaster tagMaster = mFixedTagMasters.get(i);
            mergeTagMasters.add(tagMaster);
            addObjects.add(tagMaster.index);
        }

        if (mSelfTagMasters != null) {
            for (i = 0; i < mSelfTagMasters.size(); i++) {
                TagMaster tagMaster = mSelfTagMasters.get(i);
                if (!addObjects.contains(tagMaster.index)) {
                    mergeTagMasters.add(tagMaster);
                    addObjects.add(tagMaster.index);
                }
            }
        }

        return mergeTagMasters;
    }

    @Override
    public int getItemViewType(int position) {
        // The first row always uses the header layout, filled from the first merged entry.
        if (position == 0) {
            // top
            return VIEWTYPE_TOP;
        } else {
            if (mShowPattern == ShowPattern.nonsequence) {
                // The placeholder row sits at position 9 whatever the fixed list's length, so the
                // entry builder must shift later positions.
                if (position == 9) {
                    return VIEWTYPE_OMIT;
                }
            }
            return VIEWTYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three VIEWTYPE constants, so ListView only hands each builder a recycled
        // view of its own layout.
        return 3;
    }

    @Override
    public int getCount() {
        if (mShowPattern == ShowPattern.nonsequence) {
            // With eight or more entries, each entry still gets a row, because the extra row is
            // taken by the placeholder.
            return mTagMasters.size() + 1;  // one more view for OMIT
        } else {
            return mTagMasters.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return mTagMasters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if (viewType == VIEWTYPE_TOP) {
            return getTopView(position, convertView, parent);
        } else if (viewType == VIEWTYPE_ITEM) {
            return getItemView(position, convertView, parent);
        } else if (viewType == VIEWTYPE_OMIT) {
            return getOmitView(position, convertView, parent);
        }

        return null;
    }

    private View getTopView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tag_master_top, parent, false);
        }

        TagMaster tagMaster = mTagMasters.get(0);

        ((TextView) convertView.findViewById(R.id.text_name)).setText(tagMaster.nick);
        ((TextView) convertView.findViewById(R.id.text_summary)).setText("贡献了" + tagMaster.count + "个精品");


        ImageView portraitImageView = (ImageView) convertView.findViewById(R.id.image_portrait);
        ImageLoader.getInstance().displayImage(tagMaster.headImage, portraitImageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());

        return convertView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tag_master, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TagMaster tagMaster;
        // Positions after the placeholder map back one entry. For example, position 10 shows entry
        // 9, so no entry is skipped.
        if (mShowPattern == ShowPattern.nonsequence && position > 9) {
            tagMaster = mTagMasters.get(position - 1);
        } else {
            tagMaster = mTagMasters.get(position);
        }

        holder.indexTextView.setText("" + tagMaster.index);

        // Both branches set the text colour, because recycled rows would otherwise keep the
        // highlight from a previous binding.
        if (tagMaster.userId.equals(mSelfUserId)) {
            holder.nameTextView.setText("我");
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.color_main));
        } else {
            holder.nameTextView.setText(tagMaster.nick);
            holder.nameTextView.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The summary reads as a contribution count: "contributed N quality items".
        holder.summaryTextView.setText("贡献了" + tagMaster.count + "个精品");

        ImageLoader.getInstance().displayImage(tagMaster.headImage, holder.portraitImageView, ImageLoaderContants.getDefaultPicImageOption(), ImageLoaderContants.getAnimateFirstListener());

        TagMaster master = tagMaster;
        // The listener is replaced on every bind, so a recycled row opens the profile for the
        // entry it now shows.
        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalActivity.class);
                intent.putExtra("extra_user_id", master.userId);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Has no data to bind, so a recycled placeholder is returned unchanged.
     */
    private View getOmitView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            return LayoutInflater.from(mContext).inflate(R.layout.list_item_tag_master_omit, parent, false);
        } else {
            return convertView;
        }
    }

    /**
     * Caches the row's child views once per inflated row, which saves a lookup on every rebind.
     */
    public static class Holder {
        public TextView indexTextView;
        public ImageView portraitImageView;
        public TextView nameTextView;
        public TextView summaryTextView;

        public Holder(View parentView) {
            indexTextView = (TextView) parentView.findViewById(R.id.text_index);
            portraitImageView = (ImageView) parentView.findViewById(R.id.image_portrait);
            nameTextView = (TextView) parentView.findViewById(R.id.text_name);
            summaryTextView = (TextView) parentView.findViewById(R.id.text_summary);
        }
    }

    /**
     * sequence means a merged list with no placeholder row; nonsequence means joined lists with
     * the placeholder at position 9.
     */
    private enum ShowPattern {
        sequence,
        nonsequence
    }
}
