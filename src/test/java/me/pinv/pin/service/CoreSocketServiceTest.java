package me.pinv.pin.service;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;

import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.personal.PersonalActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreSocketServiceTest {

    /** The local server on port 1888 opens a user or a post from a web page's request. */
    @Test
    public void localLinksOpenUserAndPost() throws Exception {
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
        try {
            Intent user = get("/user/detail.json?userId=2");
            assertEquals(PersonalActivity.class.getName(), user.getComponent().getClassName());
            assertEquals("2", user.getStringExtra("extra_user_id"));

            Intent post = get("/product/detail.json?productId=101");
            assertEquals(ArticleDetailActivity.class.getName(), post.getComponent().getClassName());
            assertEquals("101", post.getStringExtra("extra_product_id"));
            assertTrue((post.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        } finally {
            service.destroy();
        }
    }

    /** GETs the path from the local server (which answers 404) and returns the activity it started. */
    private static Intent get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1888" + path).openConnection();
        assertEquals(404, c.getResponseCode());
        c.disconnect();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
