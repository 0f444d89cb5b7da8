package me.pinv.pin.shaiba.modules.location;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.pinv.pin.host.Host;
import me.pinv.pin.shaiba.modules.location.db.LocationDbManager;
import me.pinv.pin.shaiba.modules.settings.profile.ProfileSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountLocationTest {

    /** Profile → province → city → district from R.raw.city; the pick comes back to the open profile screen. */
    @Test
    public void pickProvinceCityDistrictBackToProfile() {
        ActivityController<ProfileSettingActivity> profile = Robolectric.buildActivity(ProfileSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSettingActivity.class)).setup();
        Host.idle(300);
        profile.get().findViewById(R.id.text_location).performClick();

        Activity provinces = Host.launch(shadowOf(profile.get()).getNextStartedActivity());
        assertEquals(Arrays.asList("北京", "上海", "浙江", "广东"), names(provinces));
        Activity cities = Host.launch(pick(provinces, "浙江"));
        assertEquals(Arrays.asList("杭州", "宁波"), names(cities));
        Activity districts = Host.launch(pick(cities, "杭州"));
        // the city itself can be picked too
        assertEquals(Arrays.asList("杭州", "上城区", "拱墅区", "西湖区", "滨江区"), names(districts));

        Intent back = pick(districts, "西湖区");
        assertTrue(districts.isFinishing());
        returnTo(profile, back);
        assertEquals("浙江 杭州 西湖区", ((TextView) profile.get().findViewById(R.id.text_location)).getText().toString());
    }

    /** When the bundled database cannot be copied (here its temporary file cannot be written), the list stays empty. */
    @Test
    public void failedDatabaseCopyLeavesTheListEmpty() {
        File db = new File(LocationDbManager.DB_PATH, LocationDbManager.DB_NAME);
        File tmp = new File(db.getPath() + ".tmp");
        db.delete();
        assertTrue(tmp.mkdirs());
        try {
            Activity provinces = Host.launch(new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class));
            assertTrue(names(provinces).isEmpty());
        } finally {
            tmp.delete();
        }
    }

    /** Picks a place through the three lists, from the profile screen back to it. */
    public static void chooseLocation(ActivityController<ProfileSettingActivity> profile, String province, String city, String district) {
        profile.get().findViewById(R.id.text_location).performClick();
        Activity provinces = Host.launch(shadowOf(profile.get()).getNextStartedActivity());
        Activity cities = Host.launch(pick(provinces, province));
        Activity districts = Host.launch(pick(cities, city));
        returnTo(profile, pick(districts, district));
    }

    /** The district's CLEAR_TOP intent reaches the open profile screen's onNewIntent only when it is singleTop, as the system does. */
    private static void returnTo(ActivityController<ProfileSettingActivity> profile, Intent back) {
        assertEquals(ProfileSettingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(back.getComponent(), 0);
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        profile.newIntent(back);
    }

    private static List<String> names(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((Area) adapter.getItem(i)).name);
        }
        return out;
    }

    /** Taps the row with this name and returns the intent the screen started. */
    private static Intent pick(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.listview);
        int position = names(activity).indexOf(name);
        list.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }
}
