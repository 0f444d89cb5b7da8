/*
 * Hosts the news screen: on first creation it adds a news fragment over the whole content area and
 * passes it the launching intent's extras as its arguments. The public key constants name those
 * extras, and the fragment reuses the product key when it opens an article.
 */
package me.pinv.pin.shaiba.modules.news;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class NewsActivity extends BaseActivity {

    public static final String EXTRA_COMMENT_ID   = "extra_comment_id";
    public static final String EXTRA_PRODUCT_ID = "extra_product_id";

    public static final String EXTRA_TARGET_PHONE = "extra_target_phone";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            NewsFragment newsFragment = new NewsFragment();
            newsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, newsFragment , NewsFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
