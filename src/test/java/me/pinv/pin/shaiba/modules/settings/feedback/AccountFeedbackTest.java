package me.pinv.pin.shaiba.modules.settings.feedback;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.login.AccountFlow;
import me.pinv.pin.shaiba.modules.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountFeedbackTest {

    /** Settings → feedback: a blank text is refused on the spot; a suggestion is stored by suggest.json and the screen closes. */
    @Test
    public void feedbackIsSent() {
        JsonObject me = Host.newUser("提建议");
        Activity settings = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        settings.findViewById(R.id.layout_menu_suggest).performClick();
        Activity feedback = Host.launch(shadowOf(settings).getNextStartedActivity());

        EditText text = (EditText) feedback.findViewById(R.id.edit_text);
        text.setText("   ");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        text.setText("希望能按价格筛选");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertTrue(Host.idleUntil(feedback::isFinishing));
        assertEquals("感谢您的建议", ShadowToast.getTextOfLatestToast());
        Store store = Host.backend().store;
        synchronized (store) {
            List<JsonObject> mine = store.filter("suggests", "userId", Store.str(me, "userId"));
            assertEquals(1, mine.size());
            assertEquals("希望能按价格筛选", Store.str(mine.get(0), "content"));
        }
    }
}
