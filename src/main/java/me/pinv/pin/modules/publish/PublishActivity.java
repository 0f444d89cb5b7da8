/*
 * Hosts PublishFragment and passes its own intent extras to it as the fragment's arguments. The
 * EXTRA_ constants are the keys the fragment reads: a purchased item, a tag list, prefilled text
 * and image paths. The back key is offered to the fragment first.
 */
package me.pinv.pin.modules.publish;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class PublishActivity extends BaseActivity {

    /**
     * Keys shared with callers and with PlanPublicFragment, which uses EXTRA_TAGS to forward tags.
     */
    public static final String EXTRA_GOOD = "extra_good";
    public static final String EXTRA_TAGS = "extra_tags";
    public static final String EXTRA_TEXT = "extra_text";
    public static final String EXTRA_PATHS = "extra_paths";

    private PublishFragment mPublishFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first creation adds the fragment. On recreation the restored instance is looked
        // up by the same class-name tag, so the back-key delegation keeps working.
        if (savedInstanceState == null) {
            mPublishFragment = new PublishFragment();
            mPublishFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, mPublishFragment, PublishFragment.class.getName())
                    .commit();
        } else {
            // restored fragment after recreation
            mPublishFragment = (PublishFragment) getFragmentManager()
                    .findFragmentByTag(PublishFragment.class.getName());
        }
    }


    @Override
    public void onBackPressed() {
        // The fragment returns true when it has handled the key. Default back behaviour runs only
        // when there is no fragment or it declines.
        if (mPublishFragment == null || !mPublishFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


}
