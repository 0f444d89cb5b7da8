/*
 * Hosts TakeImageFragment full screen, passing the launch intent's extras on as its arguments, and
 * plays a downward close animation whenever it finishes.
 */
package me.pinv.pin.modules.take;

import android.os.Bundle;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.modules.publish.PublishFragment;

public class TakeImageActivity extends BaseActivity{

    public static final String EXTRA_GOOD = "extra_good";
    public static final String EXTRA_FROM_PUBLISH = "extra_from_publish";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // fragment itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            TakeImageFragment fragment = new TakeImageFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, PublishFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit_down);
    }
}
