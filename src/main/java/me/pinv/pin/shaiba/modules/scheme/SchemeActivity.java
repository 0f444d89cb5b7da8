package me.pinv.pin.shaiba.modules.scheme;

import android.content.Intent;
import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.invitecode.InviteCodeActivity;
import me.pinv.pin.support.log.Logger;

public class SchemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String data = readDataFromScheme();
        // The match uses the whole "invite?inviteCode=" key, and the substring skips that same
        // key. So "invite?inviteCode=AB12" yields "AB12".
        if (data.startsWith("invite?inviteCode=")) {
            String inviteCode = data.substring("invite?inviteCode=".length());
            Logger.d(TAG + " onCreate inviteCode " + inviteCode);
            Intent intent = new Intent(this, InviteCodeActivity.class);
            intent.putExtra("extra_invite_code", inviteCode);
            startActivity(intent);

        } else if (data.startsWith("detail?productId=")) {
            // Everything after the key is passed on as it stands, so "detail?productId=7&x=1"
            // yields "7&x=1".
            String productId = data.substring("detail?productId=".length());
            Logger.d(TAG + " onCreate productId " + productId);
            Intent intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra("extra_product_id", productId);
            startActivity(intent);

        } else {
            Logger.w(TAG + " onCreate unknown data " + data);
        }
        // Reached on every branch, matched or not, so this screen closes once it has routed the
        // link.
        finish();
    }

    private String readDataFromScheme() {
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        Logger.d(TAG + " readArgsFromScheme scheme:" + scheme + " dataString:" + dataString);
        return dataString.replace(scheme+"://", "");
    }
}
