/*
 * Shows chosen tags as tappable chips in an auto-wrapping row layout; each chip is an inflated
 * view with a colour swatch and the tag name. addTagWithColor adds a chip only when the tag is not
 * already in the backing list. A tap reports the chip's trimmed name to the registered
 * OnItemClickListener. removeViewWithTag takes a view and a name back and drops the matching Tag
 * and that view together, so the list and the children stay in step.
 */
package me.pinv.pin.shaiba.modules.tags.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.network.main.Tag;
import me.pinv.pin.widget.AutoLineFeedLinearLayout;
import me.pinv.pin.widget.font.FontTextView;

public class ChosenTagsLayout extends AutoLineFeedLinearLayout implements View.OnClickListener{

	private List<Tag> simpleTags;
	private Context mContext;
	private LayoutInflater inflater;

	public ChosenTagsLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ChosenTagsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public ChosenTagsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init(){
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	private void genList(){
		if(simpleTags == null)
			simpleTags = new ArrayList<Tag>();
	}
	
	/**
	 * 增加一个内容
	 * @param simpleTag
	 */
	public void addTagWithColor(Tag simpleTag){
		genList();
		// contains relies on Tag.equals, so duplicate detection follows however Tag defines
		// equality.
		if(!simpleTags.contains(simpleTag)){
			//添加布局，并设置点击事件
			View view = inflater.inflate(R.layout.layout_single_tag, null);
			// Color.parseColor throws IllegalArgumentException for a colour string it cannot
			// parse, and the chip is then never added.
			view.findViewById(R.id.view_simple_tag_color).setBackgroundColor(Color.parseColor(simpleTag.color));
			((FontTextView)view.findViewById(R.id.text_simple_tag_name)).setText(simpleTag.name);
			view.setOnClickListener(this);
			
			simpleTags.add(simpleTag);
			addView(view);
		}
	}
	
	/**
	 * Receives chip taps; while it is null, taps do nothing.
	 */
	private OnItemClickListener listener;
	@Override
	public void onClick(View view) {
		// The name is read back from the chip's text and trimmed, matching the trimmed comparison
		// in removeViewWithTag.
		CharSequence str = ((TextView)view.findViewById(R.id.text_simple_tag_name)).getText();
		String tag = str.toString().trim();
		if(listener != null)
			listener.onItemClick(view, tag);
	}
	
	/**
	 * 按tag移除
	 * @param v
	 * @param tag
	 */
	public void removeViewWithTag(View v, String tag){
		Tag removedTag = null;
		// When several tags share the trimmed name, the last match in the list is the one removed.
		for(Tag simpleTag : simpleTags){
			if(simpleTag.name != null && tag.equals(simpleTag.name.trim()))
				removedTag = simpleTag;
		}
		if(removedTag != null){
			simpleTags.remove(removedTag);
			// Only the given view is removed, so it must be this tag's chip, such as the view
			// delivered to onItemClick.
			removeView(v);
		}
	}
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	public interface OnItemClickListener{
		public void onItemClick(View v, String tag);
	}
}
