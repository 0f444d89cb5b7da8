package me.pinv.pin.shaiba.modules.comment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import me.pinv.pin.host.Host;

import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.comment;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.open;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.post;
import static me.pinv.pin.shaiba.modules.detail.ArticleFixtures.shownComments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest {

    /** Writes the text on the comment screen the detail started and hands its result back. */
    private static void write(Activity detail, String text) {
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        Activity c = Host.launch(started.intent);
        ((EditText) c.findViewById(R.id.edittext)).setText(text);
        c.findViewById(R.id.text_send).performClick();
        assertTrue(Host.idleUntil(c::isFinishing));
        shadowOf(detail).receiveResult(started.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** A comment from the toolbar, then a reply from a comment's row; both join the list. */
    @Test
    public void commentsAndReplies() {
        JsonObject owner = Host.newUser("作者卯");
        String pid = post(owner, true);
        comment(pid, owner, "欢迎提问");
        JsonObject me = Host.newUser("评论人");
        Host.login(Store.str(me, "phone"));
        Activity a = open(pid);

        a.findViewById(R.id.layout_comment).performClick();
        write(a, "在哪买的？");
        assertEquals("在哪买的？", shownComments(a).get(1));

        ListView list = (ListView) a.findViewById(R.id.list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent reply = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(Store.str(owner, "phone"), reply.getStringExtra("extra_reply_phone"));
        write(a, "谢谢");
        assertEquals(3, shownComments(a).size());
        List<JsonObject> rows = Host.backend().store.filter("comments", "productId", pid);
        assertEquals(3, rows.size());
        assertEquals(Store.str(owner, "phone"), Store.str(rows.get(2), "receiverPhone"));
        assertEquals(Store.str(me, "userId"), Store.str(rows.get(2), "userId"));
    }

    /** An empty comment is not sent. */
    @Test
    public void emptyCommentIsNotSent() {
        String pid = post(Host.newUser("作者辰"), true);
        Host.newUser("空评论人");
        Activity c = Host.launch(new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra(CommentActivity.EXTRA_ARTICLE_ID, pid));
        c.findViewById(R.id.text_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertTrue(Host.backend().store.filter("comments", "productId", pid).isEmpty());
    }
}
