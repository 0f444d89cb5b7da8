/*
 * Shows SettingFragment full-screen with the intent extras as its arguments, adding it only on
 * first creation because a recreated activity gets the saved fragment back.
 */
package me.pinv.pin.shaiba.modules.settings;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.setArguments(getIntent().getExtras());

        if (savedInstanceState == null) getFragmentManager().beginTransaction().add(
                android.R.id.content, settingFragment, SettingFragment.class.getName()
        ).commit();
    }
}
