package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Checkable;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.discover.DiscoverFragment;
import me.pinv.pin.shaiba.modules.friends.FriendsFragment;
import me.pinv.pin.shaiba.modules.gallery.GalleryActivity;
import me.pinv.pin.shaiba.modules.mine.MineFragment;
import me.pinv.pin.shaiba.modules.square.SquareFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreMainTabsTest extends CoreMain {

    /**
     * The launcher shows a logged-in user the main screen; extra_tab_index opens and highlights its tab; taps switch tabs (Square too); a later
     * intent selects its tab; back goes to Square; the camera button opens the gallery.
     */
    @Test
    public void tabsSwitchByIndexTapAndBack() {
        Host.newUser("切换者");
        CoreMain.upgradeCheckedToday();
        assertTrue(Host.launchFollowing(Host.launcherIntent()) instanceof ShaibaActivity);
        ActivityController<ShaibaActivity> controller = Robolectric.buildActivity(ShaibaActivity.class,
                CoreMain.intent().putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_MIME)).setup();
        ShaibaActivity main = controller.get();
        Host.idle(500);
        assertShown(main, MineFragment.class, R.id.tab_mine);

        main.findViewById(R.id.tab_square).performClick();
        assertShown(main, SquareFragment.class, R.id.tab_square);
        controller.newIntent(CoreMain.intent().putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_MIME));
        assertShown(main, MineFragment.class, R.id.tab_mine);
        main.findViewById(R.id.tab_discover).performClick();
        assertShown(main, DiscoverFragment.class, R.id.tab_discover);
        controller.newIntent(CoreMain.intent().putExtra(ShaibaActivity.EXTRA_TAB_INDEX, ShaibaActivity.TAB_INDEX_TIMELINE));
        Host.idle(500);
        assertShown(main, FriendsFragment.class, R.id.tab_timeline);

        main.onBackPressed();
        assertShown(main, SquareFragment.class, R.id.tab_square);

        main.findViewById(R.id.image_tab_camera).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** The tab's page is the one shown, and its tab the only one checked. */
    private static void assertShown(Activity main, Class<?> page, int tabId) {
        for (Class<?> c : new Class<?>[]{SquareFragment.class, DiscoverFragment.class, FriendsFragment.class, MineFragment.class}) {
            Fragment f = main.getFragmentManager().findFragmentByTag(c.getName());
            assertEquals(c.getSimpleName(), c == page, f != null && f.isAdded() && !f.isHidden());
        }
        for (int id : new int[]{R.id.tab_square, R.id.tab_discover, R.id.tab_more, R.id.tab_timeline, R.id.tab_mine}) {
            assertEquals(id == tabId, ((Checkable) main.findViewById(id)).isChecked());
        }
        assertTrue(main.findViewById(tabId).isShown());
    }
}
