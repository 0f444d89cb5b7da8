/*
 * Hosts ArticleEditFragment in the activity's content area, passes the launching intent's extras
 * to it as arguments, and gives the fragment the first chance to handle the back button.
 */
package me.pinv.pin.shaiba.modules.editor;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * 编辑文章的主界面
 */
public class ArticleEditActivity extends BaseActivity {

    /**
     * Since the intent extras become the fragment's arguments, the fragment sees this key
     * unchanged.
     */
    public static final String EXTRA_ARTICLE = "extra_article";

    private ArticleEditFragment mArticleEditFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is looked up by its tag first, so a recreated activity reuses the one
        // restored by the FragmentManager instead of adding a second copy.
        mArticleEditFragment = (ArticleEditFragment) getFragmentManager().findFragmentByTag(
                ArticleEditFragment.class.getName());
        if (mArticleEditFragment == null) {
            mArticleEditFragment = new ArticleEditFragment();
            mArticleEditFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(
                    android.R.id.content, mArticleEditFragment,
                    ArticleEditFragment.class.getName()).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment returns true to consume the press. Otherwise the default back handling
        // runs.
        if (!mArticleEditFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
