/*
 * Hosts a TagSubscribeFragment as the whole content of the screen and passes the intent's extras
 * to it as arguments.
 */
package me.pinv.pin.shaiba.modules.subscribe;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class TagSubscribeActivity extends BaseActivity {
  public static final String EXTRA_INVITE_CODE = "extra_invite_code";

  private TagSubscribeFragment mTagSubscribeFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On a fresh start the fragment is added under its class name. After recreation the fragment
    // manager has already restored it, so it is looked up by that tag instead of being added a
    // second time.
    if (savedInstanceState == null) {
      mTagSubscribeFragment = new TagSubscribeFragment();
      mTagSubscribeFragment.setArguments(getIntent().getExtras());
      getFragmentManager().beginTransaction()
          .add(android.R.id.content, mTagSubscribeFragment, TagSubscribeFragment.class.getName()).commit();
    } else {
      mTagSubscribeFragment = (TagSubscribeFragment) getFragmentManager()
          .findFragmentByTag(TagSubscribeFragment.class.getName());
    }
  }
}
