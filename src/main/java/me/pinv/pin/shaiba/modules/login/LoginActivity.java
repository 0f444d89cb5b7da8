package me.pinv.pin.shaiba.modules.login;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * Host for LoginFragment. Started with no extras (landing screen) or with extra_wxuserinfo
 * (WeChat sign-in); the whole extras bundle becomes the fragment's arguments.
 */
public class LoginActivity extends BaseActivity {

    public static final String EXTRA_WXUSERINFO = "extra_wxuserinfo";

    private LoginFragment mLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            mLoginFragment = new LoginFragment();
            mLoginFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, mLoginFragment, LoginFragment.class.getName()).commit();
        } else {
            // restored fragment after recreation
            mLoginFragment = (LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.class.getName());
        }
    }

    @Override
    public void onBackPressed() {
        if (mLoginFragment == null || !mLoginFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
