package me.pinv.pin.shaiba.modules.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.time.Duration;

import me.pinv.pin.host.Host;
import me.pinv.pin.provider.dao.DraftDao;
import me.pinv.pin.service.CreationPublishService;
import me.pinv.pin.shaiba.modules.creation.CellItemHelp;
import me.pinv.pin.shaiba.modules.creation.CreationFixtures;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;

import static me.pinv.pin.shaiba.modules.creation.CreationFixtures.draft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drafts header of the Friends tab shows a failed post, whose retry publishes it (the row
 * turns into a published one), shares a published one (WeChat is not installed here) and deletes
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationDraftsTest {

    @Test
    public void failedDraftIsRetriedSharedAndDeleted() throws Exception {
        Host.newUser("草稿人");
        DraftItem item = new DraftItem();
        item.mixedContent = CellItemHelp.parse(CellItemHelp.newCellItemsWithImage(
                CreationFixtures.photo("retry.jpg", Color.PINK).getPath()));
        item.tags = "#咖啡";
        item.coverName = "没发出去的晒单";
        int failed = DraftDao.insertResourceDraft(item, 2);
        DraftItem other = new DraftItem();
        other.coverName = "不要了的晒单";
        int dropped = DraftDao.insertResourceDraft(other, 2);

        Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ShaibaActivity.class)
                .putExtra("extra_tab_index", 3));
        ViewGroup drafts = draftsHeader(main);
        assertEquals(4, drafts.getChildCount()); // two rows, each with its divider
        assertEquals(View.VISIBLE, drafts.getChildAt(0).findViewById(R.id.layout_status_fail).getVisibility());

        drafts.getChildAt(2).findViewById(R.id.image_draft_garbage).performClick();
        Host.idleUntil(() -> draftsHeader(main).getChildCount() == 2);
        assertNull(draft(dropped));

        draftsHeader(main).getChildAt(0).findViewById(R.id.image_draft_retry).performClick();
        Host.idleUntil(() -> draftsHeader(main).getChildAt(0).findViewById(R.id.layout_status_doing) != null
                && draftsHeader(main).getChildAt(0).findViewById(R.id.layout_status_doing).getVisibility() == View.VISIBLE);
        Host.startServices(CreationPublishService.class);
        Host.idleUntil(() -> draftsHeader(main).getChildAt(0).findViewById(R.id.layout_draft_share) != null);
        assertEquals("1", draft(failed)[0]);

        draftsHeader(main).getChildAt(0).findViewById(R.id.layout_draft_share).performClick();
        Host.idle(200);
        CreationFixtures.textView(main, "分享到微信朋友圈").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("你还有安装微信APP", ShadowToast.getTextOfLatestToast());

        draftsHeader(main).getChildAt(0).findViewById(R.id.image_draft_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        Host.idleUntil(() -> draftsHeader(main).getChildCount() == 0);
        assertNull(draft(failed));
    }

    private static ViewGroup draftsHeader(Activity main) {
        return (ViewGroup) findDraftLayout(main.getWindow().getDecorView());
    }

    private static View findDraftLayout(View view) {
        if (view instanceof DraftLayout) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findDraftLayout(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
