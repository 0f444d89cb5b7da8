package me.pinv.pin.shaiba.modules.discover;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.provider.table.TimelineTable;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.square.BrowseData;
import me.pinv.pin.shaiba.modules.tagtimeline.TagTimelineActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tag suggestions while typing, the confirmed search, and its results page by page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTagSearchTest {

    static int searchRows(String phone) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimelineTable.COLUMNS.CONTENT_URI,
                new String[]{"_id"}, "mime_type=5 and opt_user=?", new String[]{phone}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void suggestionsFollowTheTextAndConfirmOpensResults() {
        JsonObject me = BrowseData.user("13906000601", "搜索者");
        Host.login("13906000601");
        BrowseData.post(me, "杯一", false, "马克杯B6");
        BrowseData.post(me, "杯二", false, "马克杯B6", "办公B6");
        BrowseData.post(me, "笔", false, "马克笔B6");

        Activity a = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DiscoverSearchActivity.class));
        ListView list = (ListView) a.findViewById(R.id.listview);
        EditText edit = (EditText) a.findViewById(R.id.edit_text);
        edit.setText("马克");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 2));
        edit.setText("马克杯");
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertEquals("马克杯B6", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_tag_name)).getText().toString());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent tag = shadowOf(a).getNextStartedActivity();
        assertEquals(TagTimelineActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("马克杯B6", tag.getStringExtra("extra_tag"));

        a.findViewById(R.id.text_ok).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent results = shadowOf(a).getNextStartedActivity();
        assertEquals(DiscoverSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("马克杯", results.getStringExtra(DiscoverSearchResultActivity.EXTRA_SEARCH_NAME));
        assertEquals(2, searchRows("13906000601"));
    }

    @Test
    public void resultsRefreshLoadMoreAndOpenAPost() {
        JsonObject me = BrowseData.user("13906000701", "翻页者");
        Host.login("13906000701");
        JsonObject newest = null;
        for (int i = 0; i < 17; i++) {
            newest = BrowseData.post(me, "茶杯" + i, false, "茶杯B7");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverSearchResultActivity.class);
        intent.putExtra(DiscoverSearchResultActivity.EXTRA_SEARCH_NAME, "茶杯B7");
        Activity a = Host.launch(intent);
        ListView list = (ListView) a.findViewById(R.id.list);
        assertEquals("茶杯B7", ((TextView) a.findViewById(R.id.btn_title)).getText().toString());

        BrowseData.pull(list);
        BrowseData.later(2000);
        assertTrue(Host.idleUntil(() -> BrowseData.rows(list) == 15));
        BrowseData.tapFooter(list);
        BrowseData.later(2000);
        assertTrue(Host.idleUntil(() -> BrowseData.rows(list) == 17));

        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Store.str(newest, "productId"), detail.getStringExtra("extra_product_id"));
    }
}
