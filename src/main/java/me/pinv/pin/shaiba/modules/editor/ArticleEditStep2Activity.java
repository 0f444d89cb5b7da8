/*
 * Hosts ArticleEditStep2Fragment full screen, giving it the launching Intent's extras as
 * arguments, and defines the extra keys for the article, title and cell list. The fragment is
 * found by its class-name tag, so a recreated activity reuses it instead of adding a second one.
 */
package me.pinv.pin.shaiba.modules.editor;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class ArticleEditStep2Activity extends BaseActivity {

    public static final String EXTRA_ARTICLE = "extra_article";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CELL_ITEMS = "extra_cell_items";

    private ArticleEditStep2Fragment mCreationFragment;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCreationFragment = (ArticleEditStep2Fragment) getFragmentManager()
                .findFragmentByTag(ArticleEditStep2Fragment.class.getName());
        if (mCreationFragment != null) {
            return;
        }
        mCreationFragment = new ArticleEditStep2Fragment();
        mCreationFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, mCreationFragment, ArticleEditStep2Fragment.class.getName())
                .commit();
    }

    @Override
    public void onBackPressed() {
        // A true result from the fragment stops the default back handling, which would close the
        // activity.
        if (!mCreationFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
