/*
 * A test screen where a button cycles a NotifyForTitleBar between a plain title and two
 * notification messages. A result from request code 1 is forwarded as a file path to
 * ImageFilterActivity.
 */
package me.pinv.pin.modules;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.prilatia.wuyue.R;

import java.io.File;
import java.util.Random;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.modules.filter.ImageFilterActivity;
import me.pinv.pin.shaiba.modules.timeline.widget.NotifyForTitleBar;
import me.pinv.pin.support.log.Logger;

public class TestActivity extends BaseActivity {

    private int type;
    boolean res = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        final NotifyForTitleBar titleBar = (NotifyForTitleBar) findViewById(R.id.titlelayout);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks during a running title-bar animation are ignored, and type does not
                // change.
                if (!titleBar.isInAnimating()) {
                    type = nextType();
                    if (type == 0) {
                        titleBar.setTitle("体验家");
                        return;
                    }
                    if (type == 1) {
                        titleBar.showNotifyMessage("通知来了.1");
                    } else if (type == 2) {
                        titleBar.showNotifyMessage("通知来了.2");
                    }
                }
            }
        });

    }

    /**
     * Draws 0 to 2 until the value differs from the current type, so two clicks in a row never
     * show the same thing. Since type starts at 0, the first click shows a notification.
     */
    private int nextType() {
        int tmp;
        Random random = new Random();
        do {
            tmp = random.nextInt(3) % 3;
        } while (tmp == type);
        return tmp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. The path extra is passed on both as a string and as a
        // file Uri, and the filter screen's result comes back under 40000, which this method does
        // not handle.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            Logger.d(TAG + " onActivityResult path:" + path);

            Intent intent = new Intent(this, ImageFilterActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("uri", Uri.fromFile(new File(path)));
            startActivityForResult(intent, 40000);
        }
    }

}
