/*
 * Persists a single feed draft as Gson JSON under one key in its own preferences file. saveDraft
 * serializes the whole FeedDraft, getRecentlyDraft reads it back through a Gson that has
 * CustomDeserializer registered for ICellItem, and deleteDraft blanks the entry. Because only one
 * key is used, each save replaces the previous draft.
 */
package me.pinv.pin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.shaiba.modules.creation.cell.EditCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ICellItem;
import me.pinv.pin.shaiba.modules.creation.cell.ImageCellItem;
import me.pinv.pin.shaiba.modules.creation.cell.TextCellItem;
import me.pinv.pin.shaiba.modules.purchase.PurchaseInputRecord;
import me.pinv.pin.support.log.Logger;

public class FeedDraftStorage {

    private static final String DEFAULT_KEY = "key";

    public static FeedDraft getRecentlyDraft() {
        String json = getSharedPreferences().getString(DEFAULT_KEY, null);
        // An absent key and the empty string left by deleteDraft both yield null, so callers see
        // no draft either way.
        return !TextUtils.isEmpty(json) ? toDraft(json) : null;
    }

    public static void saveDraft(FeedDraft feedDraft) {
        // A null draft is ignored and leaves any earlier draft in place.
        if (feedDraft != null) {
            SharedPreferences sp = getSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(DEFAULT_KEY, toJsonString(feedDraft));
            editor.apply();
        }
    }

    public static void deleteDraft() {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DEFAULT_KEY, "");
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences() {
        Context context = C.get();
        return context.getSharedPreferences("feed_draft", Context.MODE_PRIVATE);
    }


    private static FeedDraft toDraft(String json) {
        GsonBuilder gb = new GsonBuilder();
        // cellItems is declared with the interface type, which Gson cannot build on its own; the
        // adapter chooses the concrete class per element.
        gb.registerTypeAdapter(ICellItem.class, new CustomDeserializer());
        Gson customGson = gb.create();
        return customGson.fromJson(json, FeedDraft.class);
    }

    private static String toJsonString(FeedDraft feedDraft) {
        // Writing needs no adapter, since Gson serializes each cell by its runtime class; reading
        // back needs each cell's JSON to include a numeric viewType.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(feedDraft);
    }


    // Picks the concrete cell class from the "viewType" field: 0 is text, 1 is image, 4 is a
    // paragraph still being edited
    private static class CustomDeserializer implements JsonDeserializer<ICellItem> {
        @Override
        public ICellItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            ICellItem item = null;
            if (json != null) {
                JsonObject jsonObject = json.getAsJsonObject();
                JsonElement jsonElement = jsonObject.get("viewType");
                // A cell without a viewType member makes get return null, so this call throws and
                // the whole draft read fails.
                int viewType = jsonElement.getAsInt();
                Logger.d("CustomDeserializer viewType:" + viewType);
                // Any other viewType leaves this element null inside cellItems.
                if (viewType == 0) {
                    item = context.deserialize(json, TextCellItem.class);
                } else if (viewType == 1) {
                    item = context.deserialize(json, ImageCellItem.class);
                } else if (viewType == 4) {
                    item = context.deserialize(json, EditCellItem.class);
                }
            }
            return item;
        }
    }

    public static class FeedDraft {
        public String title;
        public ArrayList<ICellItem> cellItems;
        public List<String> tags;
        public PurchaseInputRecord purchase;

        /**
         * Leaves purchase null; Gson also leaves it null when the stored JSON lacks that member.
         */
        public FeedDraft(String title, ArrayList<ICellItem> cellItems, List<String> tags) {
            this.title = title;
            this.cellItems = cellItems;
            this.tags = tags;
        }

        public FeedDraft(String title, ArrayList<ICellItem> cellItems, List<String> tags, PurchaseInputRecord purchase) {
            this.title = title;
            this.cellItems = cellItems;
            this.tags = tags;
            this.purchase = purchase;
        }
    }

}
