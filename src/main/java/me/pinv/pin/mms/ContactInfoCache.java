/*
 * Keeps an in-memory map from normalized phone number to a contact's display name and id, read
 * from the system contacts data table. The single instance loads the map when first created and
 * reloads it whenever the contacts provider reports a change, then calls every registered
 * listener. Lookups do no normalizing themselves, so callers must pass a number already run
 * through ContactUtils.filterPhoneNum to match the stored keys. Reads and reloads share the
 * instance lock, so a lookup sees the old map, an empty one during a change reload, or the new
 * one.
 */
package me.pinv.pin.mms;

import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.pinv.pin.app.C;
import me.pinv.pin.support.log.Logger;

public class ContactInfoCache {

    private final String TAG = getClass().getSimpleName();

    private static ContactInfoCache mContactInfoCache;


    /**
     * 手机号码，通讯录昵称，手机通讯录
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.d(TAG + " ContentObserver onChange "
                    + Thread.currentThread().getName());
            synchronized (ContactInfoCache.this) {
                mMapping.clear();
            }
            cacheFromSysContact();
        }
    };

    /**
     * Each reload replaces the whole map rather than editing it in place. Every read, the clear
     * and the reload hold the instance lock.
     */
    private Map<String, Entry> mMapping = new HashMap<String, ContactInfoCache.Entry>();

    /**
     * The value stored per number. iconUrl stays null for entries built from the contacts query,
     * since that path uses the two-argument constructor.
     */
    public static class Entry {

        String phoneName;
        long contactId;
        String iconUrl;

        public Entry(String phoneName, long contactId) {
            this.phoneName = phoneName;
            this.contactId = contactId;
        }

        public Entry(String phoneName, long contactId, String iconUrl) {
            this.phoneName = phoneName;
            this.contactId = contactId;
            this.iconUrl = iconUrl;
        }

    }

    public interface OnContactListener {
        void onContactLoadFinish();
    }

    /**
     * Copy-on-write, so a listener may register or unregister while a dispatch is iterating.
     */
    private List<OnContactListener> mOnContactListeners = new CopyOnWriteArrayList<OnContactListener>();

    /**
     * Creates the instance on first call, and the constructor runs a full contacts query on the
     * calling thread.
     */
    public static ContactInfoCache getIntance() {
        if (mContactInfoCache == null) {
            mContactInfoCache = new ContactInfoCache();
        }
        return mContactInfoCache;
    }

    public void registerContactListener(OnContactListener contactListener) {
        mOnContactListeners.add(contactListener);
    }

    public void unregisterContactListener(OnContactListener contactListener) {
        mOnContactListeners.remove(contactListener);
    }

    /**
     * Called at the end of every reload while the instance lock is still held. This includes a
     * reload where the query returned no cursor.
     */
    private void dispatchContactListener() {
        Logger.d(TAG + " dispatchContactListener " + mOnContactListeners.size());
        for (OnContactListener listener : mOnContactListeners) {
            listener.onContactLoadFinish();
        }
    }

    /**
     * The observer is registered before the first load, so a change during that load still
     * triggers a reload. No listener can have registered yet, so the first dispatch reaches none.
     */
    private ContactInfoCache() {
        registerContentChange();
        cacheFromSysContact();
    }

    private void registerContentChange() {
        C.get().getContentResolver()
                .registerContentObserver(ContactsContract.Data.CONTENT_URI,
                        true, mContentObserver);
    }

    /**
     * 获得手机号码缓存
     */
    private synchronized void cacheFromSysContact() {

        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID
                ,
                ContactsContract.Data.DATA1,
                ContactsContract.Data.DISPLAY_NAME};

        // Keeps only phone-number rows, so DATA1 holds the number in every returned row.
        String selection = ContactsContract.Data.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = null;
        try {
            cursor = C.get().getContentResolver()
                    .query(ContactsContract.Data.CONTENT_URI, projection,
                            selection, null, null);

            if (cursor != null) {
                // On a null cursor the current map is kept.
                mMapping = loadContact(cursor);
            } else {
                Logger.w(TAG + " cacheFromSysContact error cursor null");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        dispatchContactListener();
    }


    private Map<String, Entry> loadContact(Cursor cursor) {

        Map<String, Entry> phoneNameMapping = loadContactFromCursor(cursor);

        Map<String, Entry> destMapping = appendContacts(phoneNameMapping);

        return destMapping;

    }

    private Map<String, Entry> appendContacts(Map<String, Entry> phoneNameMapping) {


        return phoneNameMapping;

    }

    private Map<String, Entry> loadContactFromCursor(Cursor cursor) {

        Logger.d(
                TAG
                        + " loadContactFromCursor size:"
                        + (cursor != null ? cursor.getCount() : ""));

        String phoneName;

        Map<String, Entry> phoneNameMapping = new HashMap<String, ContactInfoCache.Entry>();
        // Rows that normalize to the same number keep one entry, from the last row read. For
        // example, "+8613800000000" and "13800000000" both become the key "13800000000".
        while (cursor.moveToNext()) {

            long contactId = cursor
                    .getLong(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            String phone = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

            phoneName = cursor
                    .getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneNameMapping.put(ContactUtils.filterPhoneNum(phone),
                    new Entry(phoneName, contactId));

        }

        return phoneNameMapping;
    }

    /**
     * Returns "" rather than null when the number is unknown or the contact's name is empty.
     */
    public synchronized String getContactName(String phoneNum) {
        Entry entry = mMapping.get(phoneNum);
        return entry != null && !TextUtils.isEmpty(entry.phoneName) ? entry.phoneName
                : "";
    }

    public synchronized long getContactId(String phoneNum) {
        Entry entry = mMapping.get(phoneNum);
        // 0 marks an unknown number.
        return entry != null ? entry.contactId : 0;
    }

    public synchronized String getContactIconUrl(String phoneNum) {
        Entry entry = mMapping.get(phoneNum);
        return entry != null ? entry.iconUrl : null;
    }

}
