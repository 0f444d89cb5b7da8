/*
 * Builds the header shown above a tag's timeline list. It inflates one layout into itself, then
 * setTagInfo fills it from a tag result: the description, a grid of related tags, tag masters, a
 * subscriber count and a two-tab bar. Tab clicks arrive from TabLayout as the string tags "0" and
 * "1" and are turned into the TAB_INDEX_* numbers passed to any onTabItemClickListener that is
 * set. Taps on related tags read mTags, so setTagInfo must run before the grid is tapped; the
 * grid's extra cell opens the subscribe screen instead.
 */
package me.pinv.pin.shaiba.modules.tagtimeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.network.entity.TagMaster;
import me.pinv.pin.shaiba.modules.subscribe.TagSubscribeActivity;
import me.pinv.pin.shaiba.modules.tagtimeline.network.TagTimelineResult;
import me.pinv.pin.shaiba.modules.tagtimeline.widget.RelatedTagCrowdLayout;
import me.pinv.pin.shaiba.modules.tagtimeline.widget.TabLayout;
import me.pinv.pin.shaiba.modules.tagtimeline.widget.TagMasterView;
import me.pinv.pin.support.log.Logger;

public class TagTimelineListHeader extends LinearLayout implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Positions passed to onTabItemClick; they match the tab tags "0" and "1" registered in
     * initUI.
     */
    public static final int TAB_INDEX_FINE = 0;
    public static final int TAB_INDEX_NEW = 1;

    private Context mContext;

    private Bundle mArguments;

    private TagTimelineFragment mFragment;
    private TextView mAttentionSummaryTextView;
    private TextView mTagIntroduceTextView;
    private RelatedTagCrowdLayout mRelatedTagCrowdLayout;
    private View mTagMasterLayout;
    private TagMasterView mTagMasterView;
    private View mTagTabLayout;

    private TabLayout mTabLayout;

    /**
     * Last tag passed to setTagInfo; related-tag clicks index into its relevantTags list, whose
     * order the grid keeps.
     */
    private TagTimelineResult.Tags mTags;

    /**
     * Copy of the tag's subscribe flag, taken in setTagInfo only when the tag has a non-empty
     * description.
     */
    private int mSubscribeTemp = 0;
    private onTabItemClickListener mtabItemClickListener;

    public interface onTabItemClickListener {
        public void onTabItemClick(int pos);
    }

    public void setTabItemClickListener(onTabItemClickListener listener) {
        mtabItemClickListener = listener;
    }

    public TagTimelineListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Uses the fragment's activity as the context, so the fragment must already be attached;
     * TabLayout inside the inflated layout casts its context to Activity.
     */
    public TagTimelineListHeader(TagTimelineFragment fragment) {
        super(fragment.getActivity());
        mFragment = fragment;
        init(mFragment.getActivity());
    }

    private void init(Context context) {
        mContext = context;

        setOrientation(LinearLayout.VERTICAL);
        // Inflates into this view itself, so the findViewById lookups in initUI must come after
        // this line.
        LayoutInflater.from(context).inflate(R.layout.list_header_tag_timeline, this);
        initUI();
    }

    private void initUI() {
        mTagIntroduceTextView = (TextView) findViewById(R.id.text_tag_introduce);

        mRelatedTagCrowdLayout = (RelatedTagCrowdLayout) findViewById(R.id.layout_related_tags);
        // With a limit of 10 the grid shows up to 9 tags plus a more cell, unless there are
        // exactly 10 tags, which all show; for example 3 tags give 3 cells plus more, and 15 tags
        // give 9 plus more.
        mRelatedTagCrowdLayout.setMaxImageCount(10);// 默认最多显示10个砖块
        mRelatedTagCrowdLayout.setColumnSpace(4);// 设置列间隔(单位:dp)
        mRelatedTagCrowdLayout.setRowSpace(4);// 设置行间隔(单位:dp)

        mTagMasterLayout = findViewById(R.id.layout_tag_master);
        mTagMasterView = (TagMasterView) findViewById(R.id.view_tag_master);

        mTagTabLayout = findViewById(R.id.layout_tag_tab);
        mTabLayout = (TabLayout) findViewById(R.id.layout_tab);

        mAttentionSummaryTextView = (TextView) findViewById(R.id.text_attention_summary);

        List<TabLayout.TabSpec> tabSpecs = new ArrayList<TabLayout.TabSpec>();
        tabSpecs.add(TabLayout.TabSpec.newTabSpec("0", "精品"));
        tabSpecs.add(TabLayout.TabSpec.newTabSpec("1", "最新"));
        // The first spec becomes the selected tab, so the bar starts on tag "0".
        mTabLayout.setTabSpecs(tabSpecs);

        mTabLayout.setTabClickListener(new TabLayout.TabClickListener() {
            @Override
            public void onTabClickListener(String tag, View view) {
                Logger.d(TAG + " onTabClickListener tag:" + tag);
                // TabLayout calls this only when the selection changes, so tapping the tab already
                // shown sends nothing.
                if ("0".equals(tag)) {
                    dispatchTabClickListner(TAB_INDEX_FINE);
                } else if ("1".equals(tag)) {
                    dispatchTabClickListner(TAB_INDEX_NEW);
                }
            }
        });
        setupViewsListener();
    }

    private void setupViewsListener() {
        mRelatedTagCrowdLayout.setFunctionMoreListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid's more cell opens the subscribe screen whatever tags are listed.
                mContext.startActivity(new Intent(mContext, TagSubscribeActivity.class));
            }
        });
        mRelatedTagCrowdLayout.setOnItemClickListener(new RelatedTagCrowdLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, ViewGroup parent) {
                // The grid reports positions as indices into its own copy of relevantTags, filled
                // in the same order by setTagsColor, so the position is valid for mTags.
                TagTimelineResult.RelevantTag tag = mTags.relevantTags.get(position);
                Intent intent = new Intent(mContext, TagTimelineActivity.class);
                intent.putExtra("extra_tag", tag.name);
                mContext.startActivity(intent);
            }
        });
    }

    @Deprecated
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    private Bundle getArguments() {
        return mArguments;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void dispatchTabClickListner(int pos) {
        // Nothing is sent until a listener has been set.
        if (mtabItemClickListener != null) {
            mtabItemClickListener.onTabItemClick(pos);
        }
    }

    /**
     * Each section is shown or hidden on every call, so a later call for a tag with fewer parts
     * hides the sections left from the previous tag. tag must not be null, and its description is
     * read first.
     */
    public void setTagInfo(List<TagMaster> tagMasters, TagTimelineResult.Tags tag, int tagType) {
        mTags = tag;
        Logger.d(TAG + " setTagInfo " + mTags + " tagType:" + tagType);

        if (TextUtils.isEmpty(mTags.description)) {
            mTagIntroduceTextView.setVisibility(View.GONE);
        } else {
            mTagIntroduceTextView.setVisibility(View.VISIBLE);
            mTagIntroduceTextView.setText(tag.description);
            mSubscribeTemp = mTags.subscribe;
            updateAttentionView();
        }


        // A null or empty list only hides the grid; its old cells are not rebuilt.
        if (tag.relevantTags == null || tag.relevantTags.size() == 0) {
            mRelatedTagCrowdLayout.setVisibility(View.GONE);
        } else {
            mRelatedTagCrowdLayout.setTagsColor(tag.relevantTags);
            mRelatedTagCrowdLayout.setVisibility(View.VISIBLE);
        }

        if (tagMasters == null || tagMasters.size() == 0) {
            mTagMasterLayout.setVisibility(View.GONE);
        } else {
            mTagMasterLayout.setVisibility(View.VISIBLE);
            mTagMasterView.setTagMasters(tag.name, tagMasters);
        }

        mAttentionSummaryTextView.setText(tag.subscribeCount + "个订阅");

        // A tagType of 0 hides the tab bar; any other value shows it.
        if (tagType == 0) {
            mTagTabLayout.setVisibility(View.GONE);
        } else {
            mTagTabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateAttentionView() {

    }


}
