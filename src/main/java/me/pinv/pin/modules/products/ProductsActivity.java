/*
 * Shows a ProductsFragment filling the content area, passing it the launch intent's extras, and
 * plays a closing animation when the activity finishes. The fragment is added only on a fresh
 * start, because a recreated activity gets it back from the FragmentManager.
 */
package me.pinv.pin.modules.products;

import android.os.Bundle;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseActivity;

public class ProductsActivity extends BaseActivity {

    public static final String EXTRA_TAGS = "extra_tags";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ProductsFragment productsFragment = new ProductsFragment();
            productsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, productsFragment, ProductsFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so that these close animations replace the default
        // exit transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit_down);
    }
}
