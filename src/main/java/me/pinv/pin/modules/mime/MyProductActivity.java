/*
 * Hosts MyProductFragment in the activity's content area and hands it the launching intent's
 * extras as its arguments.
 */
package me.pinv.pin.modules.mime;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class MyProductActivity extends BaseActivity {

    public static final String ACTIVITY_RESULT_EXTRA_IMAGES = "activity_result_extra_images";
    public static final String EXTRA_GOOD = "extra_good";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation; after a recreation the fragment manager
        // restores the existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            MyProductFragment fragment = new MyProductFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, MyProductFragment.class.getName()).commit();
        }
    }
}
