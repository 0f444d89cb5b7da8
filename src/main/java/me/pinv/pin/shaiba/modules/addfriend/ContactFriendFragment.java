/*
 * Lists phone contacts whose numbers are not among the user's friends on the service, so they can
 * be invited by SMS. When the activity is created, a background task posts the user id to the
 * contactFriends endpoint, collects the returned friends' extraId values into a set, and then
 * scans the device's phone numbers, keeping only those not in that set. A non-null result replaces
 * the progress view with a list backed by ContactFriendAdapter; a failed request leaves the list
 * null and shows a toast instead. SMS invitations started by the adapter return to
 * onActivityResult under REQUEST_CODE_SMS.
 */
package me.pinv.pin.shaiba.modules.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.prilatia.wuyue.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.pinv.pin.app.C;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Lists;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.app.collections.Sets;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.net.SbHttpClient;
import me.pinv.pin.shaiba.modules.addfriend.network.ContactFriendsHttpResult;
import me.pinv.pin.shaiba.modules.addfriend.network.ContactFriendsResult;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;
import me.pinv.pin.shaiba.modules.shaiba.ShaibaActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class ContactFriendFragment extends BaseUIFragment implements View.OnClickListener {
    /**
     * Shared with ContactFriendAdapter, which starts the SMS composer with this request code.
     */
    public static final int REQUEST_CODE_SMS = 1;

    private ListView mListView;
    private View mProgressView;
    private ContactFriendAdapter mContactFriendAdapter;

    /**
     * Created empty in onCreate, so getOptFriendIds returns null if it is called before then.
     */
    private Set<String> mOptFriendIds;

    public ContactFriendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mOptFriendIds = Sets.newHashSet();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_friend, container, false);

        mListView = (ListView) view.findViewById(R.id.listview);
        mProgressView = view.findViewById(R.id.view_progress);
        view.findViewById(R.id.btn_skip).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has assigned mListView and mProgressView, because
        // onPreExecute toggles both views.
        doFetchContactFriendsTask();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                startActivity(new Intent(mContext, ShaibaActivity.class));
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void doFetchContactFriendsTask() {
        new AsyncTask<Object, Integer, List<ContactEntity>>() {
            @Override
            protected void onPreExecute() {
                // The list stays hidden and the progress view visible until a result arrives; on
                // failure they stay that way.
                mListView.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<ContactEntity> doInBackground(Object... params) {
                List<ContactEntity> contactEntityList = null;
                String strUrl = String.format("https://app.example/ypw/friend/contactFriends.json?phone=%s", C.getPhone());
                HashMap<String, String> prms = Maps.newHashMap();
                prms.put("userId", ConfigSet.getString("userid"));
                // The endpoint takes the user's phone in the URL, while userId and type go in the
                // request parameters.
                prms.put("type", "2");

                ContactFriendsHttpResult friendsResult =
                        SbHttpClient.execute(strUrl, prms, ContactFriendsHttpResult.class);
                // A null response or one flagged as failed leaves contactEntityList null, which
                // onPostExecute treats as failure.
                if (friendsResult != null && !friendsResult.isFailed()) {
                    Set<String> phoneNumberSet = obtainPhonesSet(((ContactFriendsResult) friendsResult.data).friendList);
                    contactEntityList = getLocalContact(phoneNumberSet);
                }
                return contactEntityList;
            }

            @Override
            protected void onPostExecute(List<ContactEntity> contactEntityList) {
                // Both a missing context and a null list go to the toast branch; an empty list
                // still shows the (empty) list.
                if (mContext != null && contactEntityList != null) {
                    mProgressView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mContactFriendAdapter = new ContactFriendAdapter(
                            ContactFriendFragment.this, contactEntityList);
                    mListView.setAdapter(mContactFriendAdapter);
                } else {
                    Toast.makeText(C.get(), "获取好友失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the SMS request shows the success toast; other results are
        // ignored.
        if (requestCode == REQUEST_CODE_SMS && resultCode == Activity.RESULT_OK) {
            Logger.d(TAG + " onActivityResult share by sms success");
            Toast.makeText(mContext, "邀请成功", Toast.LENGTH_LONG).show();
        }
    }

    public Set<String> getOptFriendIds() {
        return mOptFriendIds;
    }

    /**
     * Duplicate extraId values collapse in the set, and an empty friend list yields an empty set
     * that filters nothing out.
     */
    private Set<String> obtainPhonesSet(List<UserInfo> friendList) {
        Set<String> phoneNumberSet = Sets.newHashSet();
        for (UserInfo friend : friendList) {
            phoneNumberSet.add(friend.extraId);
        }
        return phoneNumberSet;
    }

    private List<ContactEntity> getLocalContact(Set<String> phoneNumberSet) {
        List<ContactEntity> contactEntityList = Lists.newArrayList();

        Cursor c = null;
        try {
            // Queries the Data table for phone-type rows whose number column (data1) is neither
            // null nor empty, reading display name at index 0 and number at index 1.
            c = C.get().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    "mimetype=? AND data1 NOT NULL AND data1!=''",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                    null);
            while (c.moveToNext()) {
                // The number passes through ContactUtils.filterPhoneNum before both the set lookup
                // and storage, so the adapter later texts the filtered form.
                String phone = ContactUtils.filterPhoneNum(c.getString(1));
                // Numbers already in the friend set are dropped; there is no de-duplication, so a
                // number stored under several contacts appears once per row.
                if (!phoneNumberSet.contains(phone)) {
                    contactEntityList.add(new ContactEntity(phone, c.getString(0)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading throws partway through.
            if (c != null) c.close();
        }
        return contactEntityList;
    }

    /**
     * One contact row: the filtered phone number and the display name from the contacts provider.
     */
    public class ContactEntity {
        public String phone;
        public String name;

        public ContactEntity(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }
    }

}
