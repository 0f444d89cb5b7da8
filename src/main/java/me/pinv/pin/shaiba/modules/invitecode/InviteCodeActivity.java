package me.pinv.pin.shaiba.modules.invitecode;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.support.log.Logger;

public class InviteCodeActivity extends BaseActivity {

    public static final String EXTRA_INVITE_CODE = "extra_invite_code";

    private InviteCodeFragment mInviteCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A previous fragment can exist only on recreation. The lookup tag must match the one
        // passed to add below, or a second copy would be stacked.
        if (savedInstanceState != null) {
            mInviteCodeFragment = (InviteCodeFragment) getFragmentManager().findFragmentByTag(InviteCodeFragment.class.getName());
        }
        if (mInviteCodeFragment == null) {
            mInviteCodeFragment = new InviteCodeFragment();
            mInviteCodeFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, mInviteCodeFragment, InviteCodeFragment.class.getName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // if the middle fragment handle onBackPressed, just return
        // else fall down the default method
        if (!mInviteCodeFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private Bundle readArgsFromScheme() {
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        Logger.d(TAG + " readArgsFromScheme scheme:" + scheme + " dataString:" + dataString);
        String productId = dataString.replace(scheme + "://?inviteCode=", "");

        Bundle args = new Bundle();
        args.putString(EXTRA_INVITE_CODE, productId);
        return args;
    }

}
