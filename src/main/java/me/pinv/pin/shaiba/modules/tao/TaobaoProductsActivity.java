/*
 * Hosts TaobaoProductFragment full-screen and defines the extra key under which the picked
 * purchase is returned as the activity result.
 */
package me.pinv.pin.shaiba.modules.tao;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class TaobaoProductsActivity extends BaseActivity {

    public static final String ACTIVITY_RESULT_EXTRA_TAOBAO_PRODUCT = "activity_result_extra_taobao_product";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the FragmentManager restores the existing fragment, so adding another here
        // would duplicate it.
        if (savedInstanceState == null) {
            TaobaoProductFragment productsFragment = new TaobaoProductFragment();
            // The launching intent's extras become the fragment's arguments.
            productsFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, productsFragment, TaobaoProductFragment.class.getName()).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
