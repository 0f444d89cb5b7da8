/*
 * Hosts SendFriendVerifyFragment in the content area, passing the launching intent's extras on as
 * its arguments.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

/**
 * 输入好友验证界面
 */
public class SendFriendVerifyActivity extends BaseActivity {

    /**
     * Key of the string list of target user ids that the fragment reads.
     */
    public static final String EXTRA_USERID = "extra_userid";
    /**
     * Result extra key holding those same ids after a successful send.
     */
    public static final String ACTIVITY_RESULT_EXTRA_USERDATA = "activity_result_extra_userdata";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the fragment manager re-creates the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState != null) {
            return;
        }
        SendFriendVerifyFragment mSendFriendVerifyFragment = new SendFriendVerifyFragment();
        mSendFriendVerifyFragment.setArguments(getIntent().getExtras());
        getFragmentManager().beginTransaction().add(android.R.id.content, mSendFriendVerifyFragment, SendFriendVerifyFragment.class.getName()).commit();
    }
}
