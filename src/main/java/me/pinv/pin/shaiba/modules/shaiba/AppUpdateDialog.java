/*
 * Shows an upgrade notice in a titleless activity: it reads a serialized UpgradeInfo from the
 * launching intent, then puts a fixed title and that info's description into the layout. The three
 * steps in onCreate must run in this order, because initData needs both the looked-up views and
 * the extra; a missing extra leaves version null, and initData then throws.
 */
package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import me.pinv.pin.shaiba.modules.shaiba.network.UpgradeInfo;

public class AppUpdateDialog extends Activity {

	public static final String EXTRA_UPGRADE_INFO = "extra_upgrade_info";

	private final String TAG = this.getClass().getSimpleName();

	private TextView versionTitleTv, versionInfoTv;

	private UpgradeInfo version;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_version_upgrade);

		obtainExtrasData(getIntent());
		initViews();
		initData();

	}

	private void obtainExtrasData(Intent intent){
		version = (UpgradeInfo) intent.getSerializableExtra(EXTRA_UPGRADE_INFO);
	}

	private void initViews() {
		versionTitleTv = (TextView) findViewById(R.id.app_update_title);
		versionInfoTv = (TextView) findViewById(R.id.app_update_info);
	}

	private void initData(){
		versionTitleTv.setText("新版本发布");
		versionInfoTv.setText(version.description);
	}

	/**
	 * Both handlers take a View, the shape of a click handler, and each just closes the activity.
	 */
	public void startupdate(View view) {
		finish();
	}

	public void cancleupdate(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
		}

		return super.onKeyDown(keyCode, event);
	}


}
