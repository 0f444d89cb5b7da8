package me.pinv.pin.modules.profile;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * Host for ProfileFragment. Intent extras, such as extra_user_first_set, become the fragment's
 * arguments.
 */
public class ProfileActivity extends BaseActivity {

    public static final String EXTRA_USER_FIRST_SET = "extra_user_first_set";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ProfileFragment fragment = new ProfileFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, ProfileFragment.class.getName()).commit();
        }
    }
}
