package me.pinv.pin.host;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android would do it: starts the backend replacement, logs a user in by
 * the app's own keys, launches activities from intents (following the ones they start while
 * they finish), runs the main looper while background requests are in flight, and reads or
 * paints what a screen shows.
 */
public final class Host {
    private static final List<ActivityController<? extends Activity>> sOpen = new ArrayList<>();
    private static Object sOpenApp;

    public static Backend backend() {
        try {
            return Backend.start();
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** Logs in as the seeded or registered user with this phone: the keys phone and userid. */
    public static JsonObject login(String phone) {
        JsonObject user = backend().store.userByPhone(phone);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("phone", phone)
                .putString("userid", Store.str(user, "userId"))
                .putString("nickname", Store.str(user, "nick"))
                .putString("head_image", Store.str(user, "headImage"))
                .putBoolean("verify_phone", true)
                .putBoolean("fill_info", true)
                .commit();
        return user;
    }

    /**
     * A user of the test's own: a new row with a fresh phone in the backend replacement (as
     * sign-up leaves it), logged in by the app's keys.
     */
    public static JsonObject newUser(String nick) {
        Store store = backend().store;
        JsonObject user = new JsonObject();
        synchronized (store) {
            String id = store.nextId();
            user.addProperty("userId", id);
            user.addProperty("extraId", id);
            user.addProperty("phone", String.valueOf(13900000000L + Long.parseLong(id)));
            user.addProperty("nick", nick);
            user.addProperty("headImage", Store.FILES_URL + "seed-u" + id + ".png");
            store.table("users").add(user);
        }
        login(Store.str(user, "phone"));
        return user;
    }

    /** The launcher intent the manifest declares. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    }

    /** Creates, starts and resumes the activity of an intent, then lets it load. */
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (sOpenApp != RuntimeEnvironment.getApplication()) { // a new test: the last one's screens end
                closeAll();
                sOpenApp = RuntimeEnvironment.getApplication();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
            sOpen.add(controller);
            if (controller.get().isFinishing()) {
                // As on Android, an activity that finishes in onCreate is destroyed, never resumed.
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true);
            }
            idle(1500);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Closes the activities launched here that are still open, as leaving them would (paused,
     * stopped, destroyed), so app statics such as the main screen's instance count are as before.
     * The first launch of a test does it for the screens the test before left open.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : sOpen) {
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                System.out.println("[host] could not close " + controller.get() + ": " + e);
            }
        }
        sOpen.clear();
    }

    /** Launches the intent and, while the shown activity finishes, the one it started. */
    public static Activity launchFollowing(Intent intent) {
        Activity activity = launch(intent);
        for (int i = 0; i < 5 && activity.isFinishing(); i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
        }
        return activity;
    }

    /**
     * Starts the services of this class that the app asked for, as Android would; an
     * IntentService then works on its own thread. Other started services are dropped.
     */
    public static void startServices(Class<? extends Service> cls) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper for about this long, so background work can post its results. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, at most 15 s. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return false;
    }

    /** The texts of every shown TextView of the activity, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Paints the activity's window into a PNG (real pixels under the native graphics mode). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private Host() {
    }
}
