/*
 * Hosts the profile settings fragment and forwards new intents to it. Across recreation it keeps a
 * single fragment by finding it again through its class-name tag.
 */
package me.pinv.pin.shaiba.modules.settings.profile;

import android.content.Intent;
import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.support.log.Logger;

public class ProfileSettingActivity extends BaseActivity {
    public static final String EXTRA_IS_FIRST_SETTING = "extra_is_first_setting";
    public static final String ACTION_PROFILE_CHANGED="action_profile_changed";
    public static final String EXTRA_USER_LOCATION="extra_user_location";
    private ProfileSettingFragment mProfileSettingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the fragment under its tag,
        // so it is looked up instead of being created again. The lookup also gives onNewIntent a
        // reference to it.
        if (savedInstanceState != null) {
            mProfileSettingFragment = (ProfileSettingFragment) getFragmentManager().findFragmentByTag(ProfileSettingFragment.class.getName());
        }
        if (mProfileSettingFragment == null) {
            mProfileSettingFragment = new ProfileSettingFragment();
            mProfileSettingFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, mProfileSettingFragment,ProfileSettingFragment.class.getName()).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG + " onNewIntent intent " + intent);
        // onCreate always leaves the field non-null, either found or freshly added, so this
        // forward never reaches a null field.
        mProfileSettingFragment.onNewIntent(intent);
    }
}
