/*
 * Shows the report screen by handing the launching intent's extras, keyed by the three constants
 * below, to a TipoffFragment that fills the content view, and closes with a downward exit
 * animation.
 */
package me.pinv.pin.shaiba.modules.settings.tipoff;

import android.os.Bundle;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseActivity;

public class TipOffActivity extends BaseActivity{

    public static final String EXTRA_TARGET_PHONE = "extra_target_phone";
    public static final String EXTRA_PRODUCT_ID = "extra_product_id";
    public static final String EXTRA_COMMENT_ID = "extra_comment_id";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation; after recreation the fragment manager restores the earlier
        // fragment itself, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            TipoffFragment fragment = new TipoffFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment, TipoffFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit_down);
    }
}
