/*
 * Shows the publish selection layout; the activity adds no behaviour of its own beyond inflating
 * it.
 */
package me.pinv.pin.modules.publish;

import android.os.Bundle;

import com.prilatia.wuyue.R;

import me.pinv.pin.app.base.BaseActivity;

/**
 * 发布选择页面
 */
public class PublishSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_select);

    }

}
