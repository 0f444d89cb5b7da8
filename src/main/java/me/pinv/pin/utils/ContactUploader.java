package me.pinv.pin.utils;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.network.Urls;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

/**
 * Uploads the phone numbers of the device contacts so the server can match them with users
 * ("acquaintances").
 *
 * Request: POST Urls.UPLOAD_CONTACT (phone of the logged-in user in the query) with the form
 * fields userId = C.getUserId() and contacts = the contacts' numbers, normalised by
 * ContactUtils.filterPhoneNum, without duplicates, joined with ','. The answer is a BaseHttpResult;
 * resultCode "0" is success.
 */
public class ContactUploader {

    private static final String TAG = "ContactUploader";

    /** The background upload runs at most once in this interval. */
    private static final long UPLOAD_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * Uploads in a background thread when a user is logged in, has agreed to contact matching
     * (pref agree_contact_matched) and the last upload (pref last_matching_update_time) is more
     * than a day ago.
     */
    public static void uploadContactAsync() {
        if (TextUtils.isEmpty(C.getPhone()) || !ConfigSet.getBoolean("agree_contact_matched", false)) {
            Logger.d(TAG + " uploadContactAsync skipped: not logged in or not agreed");
            return;
        }
        long last = ConfigSet.getLong("last_matching_update_time", 0);
        if (Math.abs(System.currentTimeMillis() - last) < UPLOAD_INTERVAL) {
            Logger.d(TAG + " uploadContactAsync skipped: uploaded at " + last);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSyncUploadContact();
            }
        }, TAG).start();
    }

    /**
     * Reads the contacts and uploads them, blocking until the server answers (30 s at most). Must
     * not run on the main thread. On success stores last_matching_update_time and returns true.
     */
    public static boolean doSyncUploadContact() {
        final String contacts;
        try {
            contacts = TextUtils.join(",", readContactPhones());
        } catch (Exception e) {
            // e.g. SecurityException without READ_CONTACTS
            Logger.w(TAG + " doSyncUploadContact can't read contacts ", e);
            return false;
        }
        Logger.d(TAG + " doSyncUploadContact contacts:" + contacts.length());

        RequestFuture<BaseHttpResult> future = RequestFuture.newFuture();
        GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(Request.Method.POST,
                String.format(Urls.UPLOAD_CONTACT, C.getPhone()), future, future, BaseHttpResult.class) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = Maps.newHashMap();
                params.put("userId", C.getUserId());
                params.put("contacts", contacts);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(C.get());
        requestQueue.add(request);
        try {
            BaseHttpResult result = future.get(30, TimeUnit.SECONDS);
            Logger.d(TAG + " doSyncUploadContact result:" + result);
            if (result != null && !result.isFailed()) {
                ConfigSet.setLong("last_matching_update_time", System.currentTimeMillis());
                return true;
            }
        } catch (Exception e) {
            Logger.w(TAG + " doSyncUploadContact ", e);
        } finally {
            requestQueue.stop();
        }
        return false;
    }

    /**
     * Phone numbers of all device contacts, normalised, in query order without duplicates. Empty
     * when the contacts provider gives no cursor.
     */
    private static Set<String> readContactPhones() {
        Set<String> phones = new LinkedHashSet<String>();
        Cursor cursor = C.get().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            Logger.w(TAG + " readContactPhones cursor null");
            return phones;
        }
        try {
            int index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (cursor.moveToNext()) {
                String number = cursor.getString(index);
                if (!TextUtils.isEmpty(number)) {
                    String phone = ContactUtils.filterPhoneNum(number);
                    if (!TextUtils.isEmpty(phone)) {
                        phones.add(phone);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return phones;
    }
}
