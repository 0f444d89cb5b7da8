/*
 * Hosts the notification screen by placing one NotifyFragment in the content view and offering the
 * back key to that fragment first.
 */
package me.pinv.pin.shaiba.modules.notify;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class NotifyActivity extends BaseActivity {
    public static final String EXTRA_COMMENT_ID = "extra_comment_id";
    private NotifyFragment mNotifyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment restored under its class-name tag is reused, so no second
        // copy is added; launch extras are passed only to a new one.
        NotifyFragment fragment = mNotifyFragment = (NotifyFragment) getFragmentManager().findFragmentByTag(NotifyFragment.class.getName());
        if (fragment == null) {
            fragment = mNotifyFragment = new NotifyFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, NotifyFragment.class.getName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A true result means the fragment handled back itself.
        if (!mNotifyFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
