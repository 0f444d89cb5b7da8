/*
 * Hosts MyFriendFragment as the whole content and passes the launch intent's extras to it as
 * arguments. A recreated activity adds nothing, because the fragment manager restores the earlier
 * fragment and a second add would stack a duplicate.
 */
package me.pinv.pin.shaiba.modules.myfriend;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class MyFriendActivity extends BaseActivity {
    public static final String EXTRA_COMMENT_ID = "extra_comment_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;

        MyFriendFragment fragment = new MyFriendFragment();
        Bundle bundle = getIntent().getExtras();
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment, MyFriendFragment.class.getName()).commit();
    }
}
