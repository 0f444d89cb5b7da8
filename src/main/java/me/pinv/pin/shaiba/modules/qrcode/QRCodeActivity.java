/*
 * Shows QRCodeFragment full-screen in android.R.id.content, handing it the launching intent's
 * extras as its arguments.
 */
package me.pinv.pin.shaiba.modules.qrcode;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class QRCodeActivity extends BaseActivity {
    public static final String EXTRA_TAG_QR_URL = "extra_tag_qr_url";
    private QRCodeFragment mQRCodeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity gets its saved fragment back from the fragment manager, so adding
        // here too would stack a second copy.
        if (savedInstanceState == null) {
            mQRCodeFragment = new QRCodeFragment();
            mQRCodeFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction().add(
                    android.R.id.content, mQRCodeFragment, QRCodeFragment.class.getName()
            ).commit();
        }
    }
}
