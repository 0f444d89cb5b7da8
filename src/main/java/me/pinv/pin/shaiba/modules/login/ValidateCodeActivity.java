/*
 * Hosts a ValidateCodeFragment in the content view and hands it the launching intent's extras,
 * which LoginFragment fills with EXTRA_PHONE and EXTRA_WXUSERINFO.
 */
package me.pinv.pin.shaiba.modules.login;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class ValidateCodeActivity extends BaseActivity {

    public static final String EXTRA_PHONE = "extra_phone";
    public static final String EXTRA_WXUSERINFO = "extra_wxuserinfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager brings back the existing fragment, so only a fresh
        // start adds a new one.
        if (savedInstanceState != null) return;
        ValidateCodeFragment mValidateCodeFragment = new ValidateCodeFragment();
        mValidateCodeFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content, mValidateCodeFragment, ValidateCodeFragment.class.getName()).commit();
    }
}
