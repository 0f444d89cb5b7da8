/*
 * Shows a bottom sheet of icon items as a fragment laid over the activity's content view, with a
 * half-transparent dark backdrop behind it. newActionSheet stores the menu list in the fragment
 * arguments, onCreate reads it back, onCreateView builds a grid of icons plus a cancel row, and
 * onResume slides the panel up. Tapping an icon, the cancel row or the backdrop calls dismiss,
 * which slides the panel down and, when that animation ends, pops the back stack and reports the
 * stored click index to the click listener. onBackPressed and onKeyDown are not fragment
 * callbacks, so the hosting activity has to call them.
 */
package me.pinv.pin.shaiba.modules.purchase;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import java.io.Serializable;
import java.util.ArrayList;

import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

public class PurchaseActionSheet extends Fragment implements
        View.OnClickListener {
    /**
     * Id given to the menu panel in buildMenuViews so that onResume and dismiss can find the same
     * view again to animate it.
     */
    private static final int ID_CONTAINER = R.id.action_sheet_continue;
    /**
     * Also set on the cancel row, so a caller can compare the index passed to OnClickListener with
     * this value to detect a cancel tap.
     */
    public static final int ID_CANCEL = R.id.action_sheet_cancel;
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Alpha 0x80 over black gives the half-transparent backdrop that fills the whole screen behind
     * the panel.
     */
    private static final int COLOR_BLACK = 0x80000000;
    private static final int COLOR_DIVIDER = 0xffd5d5d5;
    private static final int COLOR_HEADER = 0xff3898f2;
    private static final int COLOR_TEXT_BLACK = 0xff2d2d2d;
    private static final int COLOR_TEXT_CANCEL = 0xfff76754;
    private static final int COLOR_PRESSED = 0xfff5f5f5;
    private static final int COLOR_BACKGROUND = 0xffffffff;

    /**
     * Height of the cancel row, converted to pixels by getPixelFromDp.
     */
    private static final int ITEM_HEIGHT = 56; // dp
    private static final int TEXT_SIZE_SP = 16;
    private static final String CANCEL_TEXT_CN = "取消";

    private static final boolean FORCE_CHECK = false;

    private OnClickListener mOnClickListener;
    private OnCancelListener mOnCancelListener;
    private OnDismissListener mOnDismissListener;
    private boolean mDismissCheck;
    /**
     * -1 means nothing was picked, so a backdrop tap or back key dismisses without calling the
     * click listener. onClick overwrites it with the tapped view's id: a list index, or ID_CANCEL
     * for the cancel row.
     */
    private int mClickIndex = -1;

    private ArrayList<MenuItem> mSheets;

    /**
     * Serializable because the list goes into the arguments Bundle through putSerializable. Only
     * resid is drawn; name appears only in log output.
     */
    public static class MenuItem implements Serializable {
        public int resid;
        public String name;

        public MenuItem(int resid, String name) {
            this.resid = resid;
            this.name = name;
        }
    };

    public interface OnClickListener {
        void onClick(PurchaseActionSheet sheet, int which);
    }

    public interface OnCancelListener {
        void onCancel(PurchaseActionSheet sheet);
    }

    public interface OnDismissListener {
        void onDismiss(PurchaseActionSheet sheet);
    }

    /**
     * The menu list travels in the arguments and is read back in onCreate, while the two listeners
     * are kept in fields.
     */
    public static PurchaseActionSheet newActionSheet(
            ArrayList<MenuItem> menus, OnClickListener onClickListener,
            OnCancelListener onCancelListener) {
        PurchaseActionSheet sheet = new PurchaseActionSheet();
        Bundle args = new Bundle();
        args.putSerializable("menus", menus);
        sheet.setArguments(args);
        sheet.setOnClickListener(onClickListener);
        sheet.setOnCancelListener(onCancelListener);
        return sheet;
    }

    /**
     * The isAdded guard stops a second add while the sheet is showing. The transaction goes on the
     * back stack, which is what popBackStack in dismiss undoes.
     */
    public void show(FragmentManager fm) {
        if (!isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            // Fades in on add and fades out on pop, while the panel itself slides separately in
            // showMenus and dismiss.
            ft.setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out);
            ft.add(android.R.id.content, this, PurchaseActionSheet.class.getName())
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast of the list saved by newActionSheet. The sheet has to be created through
        // that factory, because buildMenuViews reads mSheets.
        mSheets = (ArrayList<PurchaseActionSheet.MenuItem>) this
                .getArguments().getSerializable("menus");
        mDismissCheck = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout layout = new RelativeLayout(getActivity());

        // A tap on the backdrop outside the panel dismisses the sheet without setting mClickIndex.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseActionSheet.this.dismiss();
            }
        });

        layout.setBackgroundColor(COLOR_BLACK);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the full-width panel to the bottom of the screen; its height follows its rows.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.addView(buildMenuViews(), params);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel is built INVISIBLE, so the slide-in plays on the first resume; after that it
        // is VISIBLE and later resumes do not replay it.
        View ll = this.getView().findViewById(ID_CONTAINER);
        if (ll.getVisibility() != View.VISIBLE)
            showMenus(ll);
    }

    private void showMenus(View view) {
        // Y moves from one full panel height below its resting place up to zero, so the panel
        // rises from the bottom edge over 250 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(250);
        animation.setInterpolator(getActivity(),
                android.R.anim.decelerate_interpolator);
        view.setAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    private View buildMenuViews() {
        Context context = getActivity();

        LinearLayout ll = new LinearLayout(context) ;
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setBackgroundColor(COLOR_BACKGROUND);
        ll.setVisibility(View.INVISIBLE);
        ll.setId(ID_CONTAINER);

        LayoutInflater inflater = LayoutInflater.from(context);

        final int itemsPerColumn = 4;
        // Ceiling of size / 4, one row per four items: 6 items give 6 / 4 = 1 plus 1 for the
        // remainder, so 2 rows.
        int count = mSheets.size() / itemsPerColumn + (mSheets.size()%itemsPerColumn == 0 ? 0 : 1);
        Logger.d(TAG + " buildMenuViews columnCount:" + count);
        for (int m=0; m<count; m++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.HORIZONTAL);
            column.setGravity(Gravity.CENTER_VERTICAL);

            // Every row always gets four cells. Indices past the end of the list are inflated but
            // left without an image, id or listener, so the last row keeps equal cell widths: with
            // 6 items, cells 6 and 7 stay blank.
            for (int n=m*itemsPerColumn; n<(m+1)*itemsPerColumn; n++) {
                View view = inflater.inflate(R.layout.layout_purchase_as_item, null);

                if (n < mSheets.size()) {
                    MenuItem menu = mSheets.get(n);
                    Logger.d(TAG + " buildMenuViews m:" + n + " " + menu);
                    ImageView imageView = (ImageView) view
                            .findViewById(R.id.image_item);
                    imageView.setImageResource(menu.resid);
                    // The view id is the item's list index, which is how onClick recovers the
                    // position.
                    view.setId(n);
                    view.setOnClickListener(this);
                }

                // Width 0 with weight 1 splits the row into four equal cells, each 50 dp high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, AppUtil.dp2px(getActivity(), 50));
                params.weight = 1.f;
                column.addView(view, params);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dp2px(getActivity(), 80));
            params.gravity = Gravity.CENTER_VERTICAL;
            ll.addView(column, params);
        }

        // Added after all icon rows, so the cancel row always sits at the bottom of the panel.
        TextView textCancel = createAndAddTextView(context, ll,
                CANCEL_TEXT_CN, COLOR_TEXT_CANCEL);
        textCancel.setId(R.id.action_sheet_cancel);
        // The cancel row goes through onClick like an icon, so it reaches OnClickListener with
        // ID_CANCEL as which, not OnCancelListener.
        textCancel.setOnClickListener(this);

        return ll;
    }

    private static TextView createAndAddTextView(Context context,
            LinearLayout ll, CharSequence text, int color) {

        int height = getPixelFromDp(context, ITEM_HEIGHT);
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tv.setBackgroundDrawable(createTextBackground());
        ll.addView(tv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height));
        return tv;
    }

    /**
     * StateListDrawable uses the first state set that matches, so the empty set, which matches
     * every state, must come after the pressed one.
     */
    private static Drawable createTextBackground() {
        ColorDrawable pressed = new ColorDrawable(COLOR_PRESSED);
        ColorDrawable normal = new ColorDrawable(Color.TRANSPARENT);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /**
     * Adds a full-width strip 2.5 dp high in COLOR_HEADER to the given layout.
     */
    private static void addHeaderView(Context context, LinearLayout ll) {
        View view = new View(context);
        view.setBackgroundColor(COLOR_HEADER);
        ll.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getPixelFromDp(context, 2.5f)));
    }

    private static int getPixelFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 2.5 dp at density 1.5 gives
        // 3.75 + 0.5 = 4.25, so 4 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Stored instead of reported right away; the listener is called only after the slide-out
        // animation ends.
        mClickIndex = id;
        dismiss();
    }

    @Override
    public void onDestroy() {
        // Runs once the popped fragment is destroyed, so the dismiss listener fires after any
        // click callback made from dismiss.
        super.onDestroy();
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
    }

    /**
     * Does nothing before the view exists or after it is gone. The panel slides down by its own
     * height over 150 ms, accelerating.
     */
    public void dismiss() {
        View view = getView();
        if (view != null) {
            mDismissCheck = true;
            View ll = view.findViewById(ID_CONTAINER);

            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(150);
            animation.setInterpolator(getActivity(),
                    android.R.anim.accelerate_interpolator);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Pops the transaction added in show, then reports the click if an index was
                    // stored. The click listener is cleared afterwards, so a later animation end
                    // cannot report a second time.
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                        if (mClickIndex >= 0 && mOnClickListener != null) {
                            mOnClickListener.onClick(PurchaseActionSheet.this, mClickIndex);
                        }
                        mOnClickListener = null;
                    }
                }

            });

            ll.setAnimation(animation);
            // Made INVISIBLE together with starting the animation, so the panel stays hidden once
            // the slide-out finishes.
            ll.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Returns true when the sheet was showing and handled the back press. The cancel listener is
     * called right away, before the slide-out ends.
     */
    public boolean onBackPressed() {
        if (isAdded()) {
            dismiss();
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel(this);
            }
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the press of the back key, not its release, and handles it the same way
        // as onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isAdded()) {
                dismiss();
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel(this);
                }
                return true;
            }
        }
        return false;
    }
}
