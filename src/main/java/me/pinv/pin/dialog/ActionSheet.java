/*
 * Shows a bottom menu as a Fragment laid over the activity's content view. newActionSheet stores
 * the item labels in the arguments, and show adds the fragment with a back-stack entry.
 * onCreateView builds a dimmed full-screen overlay holding a vertical list of item rows and a
 * cancel row, and onResume slides that list up. A tap on a row records its id in mClickIndex and
 * calls dismiss, which slides the list down. When that animation ends, dismiss pops the back stack
 * and passes the recorded id to the click listener.
 */
package me.pinv.pin.dialog;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.widget.font.FontTextView;

public class ActionSheet extends Fragment implements View.OnClickListener {

    /**
     * Id of the cancel row, and the value of which that the click listener gets for it; item rows
     * use their array index as id, so callers tell cancel apart by comparing with this constant.
     */
    public static final int ID_CANCEL = R.id.action_sheet_cancel;

    private static final int COLOR_PRESSED = 0xFFF5F5F5;
    private static final int COLOR_BACKGROUND = 0xFFFFFFFF; // White
    private static final int COLOR_HEADER = 0xFF3898F2;	// Blue
    private static final int COLOR_DIVIDER = 0xFFD5D5D5; // Light gray
    private static final int COLOR_TEXT_BLACK = 0xFF2D2D2D;
    private static final int COLOR_TEXT_CANCEL = 0xFFF76754;
    /**
     * Black at alpha 0x80, so the overlay half-dims the content behind the sheet.
     */
    private static final int COLOR_BLACK = 0x80000000;

    /**
     * Set on the item list so onResume and dismiss can find it again with findViewById.
     */
    private static final int ID_CONTAINER = R.id.action_sheet_continue;
    private static final boolean FORCE_CHECK = false;
    /**
     * In dp; getPixelFromDp converts it for each row.
     */
    private static final int ITEM_HEIGHT = 56;
    private static final String CANCEL_TEXT_CN = "取消";
    private static final int TEXT_SIZE_SP = 16;

    private OnClickListener mOnClickListener;
    private OnCancelListener mOnCancelListener;
    private OnDismissListener mOnDismissListener;
    private CharSequence[] mSheets;
    /**
     * -1 means no row was tapped; the end of dismiss's animation calls the click listener only
     * when this is >= 0, so dismissing by overlay tap or back reports no click.
     */
    private int mClickIndex = -1;
    private boolean mDismissCheck;

    /**
     * The labels go into the arguments bundle, which the framework keeps when the fragment is
     * recreated; the listeners are only fields, so a recreated instance has none. menus must be
     * non-null, because buildMenuViews reads its length.
     */
    public static ActionSheet newActionSheet(CharSequence[] menus, OnClickListener l, OnCancelListener cl){
        ActionSheet actionSheet = new ActionSheet();

        Bundle args = new Bundle();
        args.putCharSequenceArray("menus", menus);
        actionSheet.setArguments(args);

        actionSheet.setOnClickListener(l);
        actionSheet.setOnCancelListener(cl);
        return actionSheet;
    }

    /**
     * The isAdded check stops a second call from adding another copy. The back-stack entry is what
     * dismiss later pops to remove the sheet.
     */
    public void show(FragmentManager fm) {
        if (!isAdded()) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out)
                    .add(android.R.id.content, this, ActionSheet.class.getName())
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mSheets = bundle.getCharSequenceArray("menus");
        mDismissCheck = FORCE_CHECK;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();

        // Full-screen overlay; a tap outside the list dismisses with no click index. Rows have
        // their own listeners, so taps on them don't reach this one.
        RelativeLayout parent = new RelativeLayout(context);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        parent.setBackgroundColor(COLOR_BLACK);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Pins the list to the bottom of the overlay.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.addView(buildMenuViews(), params);

        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is built INVISIBLE, and showMenus makes it VISIBLE, so the slide-in plays only
        // on the first resume and not on later ones.
        View menus = getView().findViewById(ID_CONTAINER);
        if(menus.getVisibility() != View.VISIBLE)
            showMenus(menus);
    }

    private void showMenus(View menus) {
        // Moves the view from 100% of its own height below its place up to its place, so it slides
        // in from the bottom edge.
        TranslateAnimation menuAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
        menuAnim.setDuration(250);
        menuAnim.setInterpolator(getActivity(), android.R.anim.decelerate_interpolator);
        menus.setAnimation(menuAnim);
        menus.setVisibility(View.VISIBLE);
    }

    private View buildMenuViews(){
        Context context = getActivity();
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(COLOR_BACKGROUND);
        // Kept hidden until onResume starts the slide-in, so the list isn't drawn at rest before
        // it animates.
        container.setVisibility(View.INVISIBLE);
        container.setId(ID_CONTAINER);

        TextView textView;
        // Each item is followed by a divider, so one also separates the last item from cancel;
        // with two items the order is item0, divider, item1, divider, cancel.
        for (int i = 0; i < mSheets.length; i++) {
            textView = createAndAddTextView(context, container, mSheets[i], COLOR_TEXT_BLACK);
            // Ids 0 to n-1 come back through onClick as the index given to the click listener.
            textView.setId(i);
            textView.setOnClickListener(this);
            addDivider(context, container);
        }
        textView = createAndAddTextView(context, container, CANCEL_TEXT_CN, COLOR_TEXT_CANCEL);
        textView.setId(ID_CANCEL);
        textView.setOnClickListener(this);

        return container;
    }

    private static TextView createAndAddTextView(Context context, LinearLayout container, CharSequence text, int textColor) {
        int height = getPixelFromDp(context, ITEM_HEIGHT);

        TextView textView = new FontTextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Rows show COLOR_PRESSED while pressed and are transparent otherwise, letting the
        // container's white show through.
        textView.setBackgroundDrawable(createTextBackground());

        container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return textView;
    }

    private static Drawable createTextBackground() {
        ColorDrawable pressedDrawable = new ColorDrawable(COLOR_PRESSED);
        ColorDrawable normalDrawable = new ColorDrawable(0x00000000);
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        // The empty state set matches any state, and StateListDrawable uses the first matching
        // entry, so this default must come after the pressed entry.
        stateListDrawable.addState(new int[] {}, normalDrawable);
        return stateListDrawable;
    }

    private static void addDivider(Context context, LinearLayout container) {
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_DIVIDER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getPixelFromDp(context, 0.67f));
        params.rightMargin = getPixelFromDp(context, 30);
        params.leftMargin = params.rightMargin;
        container.addView(divider, params);
    }

    //头部分隔线
    private static void addHeaderView(Context context, LinearLayout container){
        View divider = new View(context);
        divider.setBackgroundColor(COLOR_HEADER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPixelFromDp(context, 2.5f));
        container.addView(divider, params);
    }

    private static int getPixelFromDp(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 56dp at density
        // 1.5 gives (int)(84.5) = 84 px.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onClick(View view) {
        int which = view.getId();
        // The listener isn't called here; dismiss calls it once the slide-out animation ends.
        mClickIndex = which;
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs whenever the fragment is destroyed, including after dismiss pops it from the back
        // stack.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    public void dismiss() {
        View view = getView();
        // With no view, the fragment is not yet created or already torn down, so there is nothing
        // to animate and no back-stack pop happens.
        if (view == null) return;

        mDismissCheck = true;

        View menus = view.findViewById(ID_CONTAINER);
        // The reverse of showMenus: it moves the list down by 100% of its own height.
        TranslateAnimation menuAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 1f);

        menuAnim.setDuration(150);
        menuAnim.setInterpolator(getActivity(), android.R.anim.accelerate_interpolator);

        menuAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // getFragmentManager is null once the fragment is detached, so the pop and the
                // callback are skipped. The pop removes the entry that show added. The listener is
                // then cleared, so a later animation end can't report a click again.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                    if(mClickIndex >= 0 && mOnClickListener != null){
                        mOnClickListener.onClick(ActionSheet.this, mClickIndex);
                    }
                    mOnClickListener = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        menus.setAnimation(menuAnim);
        // Setting INVISIBLE with the animation attached plays the slide-out, and the view stays
        // hidden afterwards.
        menus.setVisibility(View.INVISIBLE);
    }

    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setOnCancelListener(OnCancelListener l) {
        mOnCancelListener = l;
    }

    public void setOnDismissListener(OnDismissListener l) {
        mOnDismissListener = l;
    }

    public interface OnClickListener {
        void onClick(ActionSheet actionSheet, int which);
    }

    public interface OnCancelListener {
        void onCancel(ActionSheet actionSheet);
    }

    public interface OnDismissListener {
        void onDismiss(ActionSheet actionSheet);
    }

    /**
     * Fragment has no such callback, so the host activity must forward back presses here. The
     * cancel listener runs at once, before the slide-out ends, while the click path waits for it.
     * Returns true only when the sheet was added and the press was consumed.
     */
    public boolean onBackPressed() {
        boolean flag = false;
        if (isAdded()) {
            dismiss();

            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(this);
            }
            flag = true;
        }

        return flag;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Acts only on the back key's down event, so one press dismisses and cancels once.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getAction() == KeyEvent.ACTION_DOWN)
                && isAdded()) {
            dismiss();

            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(this);
            }
            flag = true;
        }

        return flag;
    }
}
