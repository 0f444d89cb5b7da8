/*
 * Keeps a running summary of card exchanges as Gson JSON in its own preferences file.
 * updateCardExchangeSummary reads the stored summary, builds a new one with the latest person's
 * details and an incremented count, and writes it back. deleteCardExchangeSummary blanks the entry
 * so the next update starts over.
 */
package me.pinv.pin.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import me.pinv.pin.app.C;
import me.pinv.pin.support.log.Logger;

public class NewsSpStorage {

    private static final String CARD_EXCHANGE_SUMMARY_KEY = "card_exchange_summary_key";
    private static final String NOTIFY_SUMMARY_KEY = "notify_summary_key";

    private static String TAG = NewsSpStorage.class.getSimpleName();

    public static void updateCardExchangeSummary(String recentlyHeadImage, String recentlyNickname, String recentlyPhone, String recentlyUserId) {
        Logger.d(TAG + " updateCardExchangeSummary ");
        // Counting example: with no stored summary the count is 1, and a stored count of 2 becomes
        // 3. After deleteCardExchangeSummary the empty value reads as null, so counting restarts
        // at 1.
        int totalCount = 1;
        CardExchangeSummary summary = getCardExchangeSummary();
        if (summary != null) {
            totalCount = summary.totalCount + 1;
        }
        // The four recently fields are replaced wholesale, so only the latest exchange's details
        // are kept.
        saveCardExchangeSummary(new CardExchangeSummary(recentlyHeadImage, recentlyNickname, recentlyPhone, recentlyUserId, totalCount));
    }

    public static CardExchangeSummary getCardExchangeSummary() {
        String json = getSharedPreferences().getString(CARD_EXCHANGE_SUMMARY_KEY, null);
        return !TextUtils.isEmpty(json) ? toCardExchangeSummary(json) : null;
    }

    public static void deleteCardExchangeSummary() {
        Logger.d(TAG + " deleteCardExchangeSummary ");
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CARD_EXCHANGE_SUMMARY_KEY, "");
        editor.apply();
    }

    private static void saveCardExchangeSummary(CardExchangeSummary summary) {
        if (summary != null) {
            SharedPreferences sp = getSharedPreferences();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(CARD_EXCHANGE_SUMMARY_KEY, toJsonString(summary));
            editor.apply();
        }
    }

    private static SharedPreferences getSharedPreferences() {
        Context context = C.get();
        // This file is separate from ConfigSet's default preferences, so these keys cannot clash
        // with its keys.
        return context.getSharedPreferences("news_sp", Context.MODE_PRIVATE);
    }

    private static CardExchangeSummary toCardExchangeSummary(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, CardExchangeSummary.class);
    }

    private static String toJsonString(CardExchangeSummary summary) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(summary);
    }


    /**
     * Gson serializes this field by field, using field names as JSON member names; renaming a
     * field makes previously stored JSON lose that value on read.
     */
    public static class CardExchangeSummary {
        public String recentlyHeadImage;
        public String recentlyNickname;
        public String recentlyPhone;
        public String recentlyUserId;
        public int totalCount;

        public CardExchangeSummary(String recentlyHeadImage, String recentlyNickname, String recentlyPhone, String recentlyUserId, int totalCount) {
            this.recentlyHeadImage = recentlyHeadImage;
            this.recentlyNickname = recentlyNickname;
            this.recentlyPhone = recentlyPhone;
            this.recentlyUserId = recentlyUserId;
            this.totalCount = totalCount;
        }
    }
}
