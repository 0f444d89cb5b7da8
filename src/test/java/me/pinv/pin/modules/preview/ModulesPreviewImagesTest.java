package me.pinv.pin.modules.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.prilatia.wuyue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import me.pinv.pin.host.Host;
import me.pinv.pin.modules.ModulesFixtures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesPreviewImagesTest {

    private static Intent preview(ArrayList<String> images, int position, boolean edit) {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewImagesActivity.class)
                .putStringArrayListExtra(PreviewImagesActivity.EXTRA_IMAGES, images)
                .putExtra(PreviewImagesActivity.EXTRA_INIT_POSITION, position)
                .putExtra(PreviewImagesActivity.EXTRA_ENABLE_EDIT, edit);
    }

    private static void deleteShown(Activity activity) {
        activity.findViewById(R.id.image_garbage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        Host.idle(100);
    }

    /** The editor's images open at the tapped one; deleting keeps the pager on the image the next delete removes; back hands the rest on. */
    @Test
    public void deletesTheShownImagesAndReturnsTheRest() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            images.add(ModulesFixtures.photo("preview/" + name, 60, 40).getAbsolutePath());
        }
        Activity activity = Host.launch(preview(new ArrayList<>(images), 2, true));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_garbage).getVisibility());

        deleteShown(activity);
        assertEquals(1, pager.getCurrentItem());
        deleteShown(activity);
        assertEquals(0, pager.getCurrentItem());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList(images.get(0)), shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(PreviewImagesActivity.ACTIVITY_RESULT_EXTRA_IMAGES));
        assertEquals(true, activity.isFinishing());
    }

    /** Deleting again once every image is gone leaves the screen, which hands back none. */
    @Test
    public void deleteAfterTheLastImageReturnsNone() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(ModulesFixtures.photo("preview/e.jpg", 40, 40).getAbsolutePath()));
        Activity activity = Host.launch(preview(images, 0, true));
        deleteShown(activity);
        deleteShown(activity);

        activity.onBackPressed();
        assertEquals(0, shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(PreviewImagesActivity.ACTIVITY_RESULT_EXTRA_IMAGES).size());
    }

    /** From the post editor (no editing) the delete button is hidden. */
    @Test
    public void viewOnlyHidesDelete() throws Exception {
        ArrayList<String> images = new ArrayList<>(Arrays.asList(ModulesFixtures.photo("preview/d.jpg", 40, 40).getAbsolutePath()));
        Activity activity = Host.launch(preview(images, 0, false));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_garbage).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
    }
}
