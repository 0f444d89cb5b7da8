package me.pinv.pin.modules.exercise;

import android.content.Intent;
import android.os.Bundle;

import me.pinv.pin.shaiba.modules.browser.BrowserActivity;

/**
 * Campaign page opened from the square banner: a web page at extra_target_url (the banner's
 * gotoUrl with the user id appended). It is the in-app browser; only the extra's key differs,
 * so the url is handed on under BrowserActivity's key before the browser reads it.
 */
public class ExerciseActivity extends BrowserActivity {

    public static final String EXTRA_TARGET_URL = "extra_target_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null && !intent.hasExtra(KEY_TARGET_URL)) {
            intent.putExtra(KEY_TARGET_URL, intent.getStringExtra(EXTRA_TARGET_URL));
        }
        super.onCreate(savedInstanceState);
    }
}
