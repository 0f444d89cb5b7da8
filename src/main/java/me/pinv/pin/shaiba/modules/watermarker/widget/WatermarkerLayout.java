/*
 * Lays watermark elements (images and single-line editable text) over a RelativeLayout, scaling
 * their sizes and positions from a 640-wide design to the real width. addElements clears the
 * layout and adds each element in turn. addElement sends each element to the picture or text path
 * by its type, and skips other types. Sizes and margins are computed from getWidth() and
 * getHeight() when an element is added, so they depend on the layout already having been measured.
 */
package me.pinv.pin.shaiba.modules.watermarker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.pinv.pin.modules.filter.util.ImageUtil;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.AbstractElement;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.PicElement;
import me.pinv.pin.shaiba.modules.watermarker.entity.Watermarker.TextElement;
import me.pinv.pin.support.log.Logger;

public class WatermarkerLayout extends RelativeLayout {

    private final String TAG = getClass().getSimpleName();
    private Context mContext;

    public WatermarkerLayout(Context context) {
        super(context);
        init(context);
    }

    public WatermarkerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        mContext = context;
    }

    public void clearAll(){
        clear();
    }

    public void addElements(List<AbstractElement> elements){
        Logger.d(TAG + " addElements");
        // Existing views are removed first, so the call replaces the current elements instead of
        // appending to them.
        clear();

        for(AbstractElement e : elements){
            addElement(e);
        }
    }

    public void addElement(AbstractElement element){
        Logger.d(TAG + " addElement " + element);

        // Elements of any other subtype are skipped without notice.
        if(element instanceof Watermarker.PicElement){
            addPicElement((PicElement)element);
        } else if(element instanceof Watermarker.TextElement){
            addTextElement((TextElement)element);
        }
    }

    public void addPicElement(PicElement element){
        ImageView iv = generatePicElementView(element);
        if(element.editable) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        addView(iv, generatePicElementLP(element));
    }

    public void addTextElement(TextElement element){
        EditText tv = generateTextElementView(element);
        // Only editable text elements stay enabled so the user can type; the others are
        // display-only.
        if(element.editable) {
            tv.setEnabled(true);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            tv.setEnabled(false);
        }
        addView(tv, generateTextElementLP(element));
    }

    public void addAdorning(DecoratorView v){
    }

    public void clear(){
        removeAllViews();
    }

    private EditText generateTextElementView(TextElement element){
        EditText tv = new EditText(mContext);
        tv.setSingleLine();
        tv.setText(element.text);
        // Input is capped at the element's textlength characters.
        tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(element.textlength)});
        // The font is scaled from a 640-wide design: fontsize 32 on a 1080-pixel layout gives 54
        // px after integer division, and it is set in raw pixels so density is not applied again.
        int textSize = element.fontsize * getWidth() / 640;
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        tv.setTextColor(colorTransfer(element.fontcolor));

        return tv;
    }

    /**
     * Parses "#RRGGBB" as opaque and "#AARRGGBB" with alpha, so "#80FF0000" gives red at alpha
     * 128; any other length falls back to white, and non-hex digits make parseInt throw
     * NumberFormatException.
     */
    private int colorTransfer(String _color){
        int c = Color.WHITE;
        if(_color.length() == 7){
            int r = Integer.parseInt(_color.substring(1, 3), 16);
            int g = Integer.parseInt(_color.substring(3, 5), 16);
            int b = Integer.parseInt(_color.substring(5, 7), 16);

            c = Color.argb(255, r, g, b);
        } else if(_color.length() == 9){

            int a = Integer.parseInt(_color.substring(1, 3), 16);
            int r = Integer.parseInt(_color.substring(3, 5), 16);
            int g = Integer.parseInt(_color.substring(5, 7), 16);
            int b = Integer.parseInt(_color.substring(7, 9), 16);

            c = Color.argb(a, r, g, b);
        }

        return c;
    }

    /**
     * Returns the pixel width of the view's current text at its current text size.
     */
    private float obtainTextViewSize(TextView v){
        Paint paint = new Paint();
        paint.setTextSize(v.getTextSize());
        float textWidth = paint.measureText(v.getText().toString());

        return textWidth;
    }

    private ImageView generatePicElementView(PicElement element){
        ImageView iv = new ImageView(mContext);
        iv.setImageDrawable(ImageUtil.getDrawableByIcon(mContext, element.pic));
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }

    private RelativeLayout.LayoutParams generatePicElementLP(PicElement element){
        // Width and height both scale by layout width over 640, which keeps the aspect ratio:
        // 100×50 on a 1080-wide layout gives 168×84.
        int width = element.width * getWidth() / 640;
        int height = element.height * getWidth() / 640;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // Both margins are fractions of the layout width, so y 0.1 on a 1080-wide layout puts the
        // top at 108.
        lp.leftMargin = (int)(getWidth() * element.x);
        lp.topMargin = (int)(getWidth() * element.y);

        Logger.d(TAG + " generatePicElementLP width:" + width + " height:" + height);

        return lp;
    }

    private RelativeLayout.LayoutParams generateTextElementLP(TextElement element){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int)(getWidth() * element.x);
        // Text is placed by an x fraction of the width and a y fraction of the height: y 0.5 on a
        // 1920-high layout gives a top of 960.
        lp.topMargin = (int)(getHeight() * element.y);

        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
