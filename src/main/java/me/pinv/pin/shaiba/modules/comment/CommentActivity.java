/*
 * Hosts CommentFragment as the whole content view and passes it the launching intent's extras. The
 * EXTRA_ keys name the article and optional reply target the caller supplies, and
 * ACTIVITY_RESULT_EXTRA_COMMENT names the extra carrying the posted comment back to the caller.
 */
package me.pinv.pin.shaiba.modules.comment;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class CommentActivity extends BaseActivity {

    public static final String EXTRA_ARTICLE_ID = "extra_article_id";
    public static final String EXTRA_REPLY_PHONE = "extra_reply_phone";
    public static final String EXTRA_REPLY_NAME = "extra_reply_name";
    public static final String ACTIVITY_RESULT_EXTRA_COMMENT = "activity_result_extra_comment";

    private CommentFragment mCommentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the fragment under its class-name tag, so it
        // is reused here instead of adding a second copy on top.
        if (savedInstanceState != null) {
            mCommentFragment = (CommentFragment) getFragmentManager()
                    .findFragmentByTag(CommentFragment.class.getName());
            if (mCommentFragment != null) {
                return;
            }
        }

        mCommentFragment = new CommentFragment();
        // The fragment reads the EXTRA_ keys from these arguments in its own onCreate.
        mCommentFragment.setArguments(getIntent().getExtras());

        getFragmentManager().beginTransaction().add(android.R.id.content,
                mCommentFragment, CommentFragment.class.getName()).commit();
    }

}
