package me.pinv.pin.shaiba.modules.creation;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import backend.Store;
import me.pinv.pin.host.Host;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.table.DraftTable;

/**
 * What the creation tests share: a user of their own, photos as a phone keeps them, draft rows.
 */
public final class CreationFixtures {

    /** A new user of the backend replacement, logged in by the app's keys; returns its row. */
    public static JsonObject newUser() {
        Store s = Host.backend().store;
        JsonObject user = new JsonObject();
        synchronized (s) {
            String id = s.nextId();
            user.addProperty("userId", id);
            user.addProperty("extraId", id);
            user.addProperty("phone", "1390000" + id);
            user.addProperty("nick", "晒客" + id);
            user.addProperty("headImage", "http://api.example/files/seed-u" + id + ".png");
            s.table("users").add(user);
        }
        Host.login(Store.str(user, "phone"));
        return user;
    }

    /**
     * A published post of the user on the server, shaped as the seeded one (a photo already there
     * and a text, tagged 咖啡 and 家居), and the Product the app gets for it.
     */
    public static Product post(JsonObject user, String text) {
        Store s = Host.backend().store;
        synchronized (s) {
            JsonObject row = s.find("products", "productId", "101").deepCopy();
            row.addProperty("productId", s.nextId());
            row.addProperty("userId", Store.str(user, "userId"));
            row.addProperty("description", text);
            row.getAsJsonArray("showContent").get(1).getAsJsonObject().addProperty("text", text);
            s.table("products").add(row);
            return new Gson().fromJson(row, Product.class);
        }
    }

    /** A real small JPEG photo in the device's pictures folder. */
    public static File photo(String name, Color color) throws IOException {
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 80; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, name);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** The state and data1 (product id) of a tb_drafts row, or null when there is none. */
    public static String[] draft(int id) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DraftTable.CONTENT_URI,
                new String[]{"state", "data1"}, "_id=?", new String[]{String.valueOf(id)}, null);
        try {
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : null;
        } finally {
            c.close();
        }
    }

    /** The id of the newest tb_drafts row of the phone, or -1. */
    public static int newestDraft(String phone) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DraftTable.CONTENT_URI,
                new String[]{"_id"}, "opt_user=?", new String[]{phone}, "_id desc");
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** The shown view of the activity whose text is this, or null. */
    public static TextView textView(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private CreationFixtures() {
    }
}
