package me.pinv.pin.shaiba.modules.friends;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import backend.Store;
import me.pinv.pin.host.Host;

/** Rows and views the friends tests share: friendships in the backend's store, a view by its text. */
public final class FriendsFixture {

    /** Makes two users friends in the backend's store (rows both ways, as the server keeps them). */
    public static void befriend(JsonObject a, JsonObject b) {
        Store store = Host.backend().store;
        for (JsonObject[] p : new JsonObject[][]{{a, b}, {b, a}}) {
            JsonObject row = new JsonObject();
            row.addProperty("userId", Store.str(p[0], "userId"));
            row.addProperty("friendId", Store.str(p[1], "userId"));
            store.table("friends").add(row);
        }
    }

    /** Whether the server holds a as b's friend. */
    public static boolean friends(JsonObject a, JsonObject b) {
        for (JsonObject row : Host.backend().store.filter("friends", "userId", Store.str(a, "userId"))) {
            if (Store.str(b, "userId").equals(Store.str(row, "friendId"))) {
                return true;
            }
        }
        return false;
    }

    /** The shown TextView of the window (or view tree) with this text, or null. */
    public static TextView withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    public static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private FriendsFixture() {
    }
}
