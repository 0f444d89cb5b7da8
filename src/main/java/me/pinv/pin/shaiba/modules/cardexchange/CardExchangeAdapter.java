/*
 * Binds rows of a card-exchange cursor to list_item_card_exchange views, showing each row's
 * portrait, display name and verification text. Tapping a row's operation text runs
 * doAcceptCardExchangeTask on a pooled background task. That task calls doHttpAcceptCardExchange,
 * which posts the accept request through the owning fragment and blocks on a Volley RequestFuture
 * for up to 30 seconds. On success the row is deleted locally by its _id and a toast reports the
 * outcome. The adapter reads the host activity as its context and uses the fragment to run
 * requests, so it must be built after the fragment is attached.
 */
package me.pinv.pin.shaiba.modules.cardexchange;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilatia.wuyue.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.dialog.SbProgressDialog;
import me.pinv.pin.imageloader.ImageLoaderContants;
import me.pinv.pin.mms.ContactUtils;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.CardExchangeDao;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.support.log.Logger;

public class CardExchangeAdapter extends CursorAdapter {
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private BaseUIFragment mBaseFragment;


    public CardExchangeAdapter(BaseUIFragment baseFragment) {
        // Starts with a null cursor, so the list stays empty until a cursor is swapped in;
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch that cursor for content changes.
        super(baseFragment.getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mBaseFragment = baseFragment;
        // Captured once at construction, so the fragment must already be attached or both this and
        // the super call receive null.
        mContext = baseFragment.getActivity();
    }

    @Override
    public Product getItem(int position) {
        // super.getItem moves the adapter's cursor to the position and returns it, so the Product
        // is built from that row and must be read before the cursor moves again.
        Cursor cursor = (Cursor) super.getItem(position);
        return new Product(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // A null root means no parent layout params are applied to the inflated row.
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_card_exchange, null, false);
        final Holder holder = new Holder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The Holder was attached in newView, so recycled views skip the findViewById lookups.
        Holder holder = (Holder) view.getTag();
        // id is the local row key used later to delete the row; userId and notifyId are sent to
        // the server as friendId and notifyId.
        final int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String headImageUrl = cursor.getString(cursor.getColumnIndex("user_headimage"));
        String nick = cursor.getString(cursor.getColumnIndex("user_nick"));
        String phone = cursor.getString(cursor.getColumnIndex("user_phone"));
        String verifyContent = cursor.getString(cursor.getColumnIndex("verify_content"));
        final String userId = cursor.getString(cursor.getColumnIndex("userid"));
        final String notifyId = cursor.getString(cursor.getColumnIndex("server_id"));
        cursor.getInt(cursor.getColumnIndex("type"));
        cursor.getInt(cursor.getColumnIndex("action"));
        cursor.getInt(cursor.getColumnIndex("operation"));


        ImageLoader.getInstance().displayImage(headImageUrl,
                holder.portraitImageView,
                ImageLoaderContants.getPortraitDisplayImageOptions(),
                ImageLoaderContants.getAnimateFirstListener());

        holder.nicknameTextView.setText(ContactUtils.getDisplayName(phone, nick));
        holder.contentTextView.setText(verifyContent);

        holder.portraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A fresh listener is installed on each bind so a recycled view calls with this row's ids
        // rather than the previous row's.
        holder.operationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAcceptCardExchangeTask(id, userId, notifyId);
            }
        });
    }

    private void setAcceptView(Holder holder, int operation) {
        holder.operationTextView.setBackgroundResource(R.drawable.ic_addfriend_btn);
        holder.operationTextView.setText("接受");
        holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_enable));
        holder.operationTextView.setEnabled(true);
        holder.operationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setAddView(Holder holder, int operation) {
        holder.operationTextView.setBackgroundResource(R.drawable.ic_addfriend_btn);
        holder.operationTextView.setText("添加");
        holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_enable));
        holder.operationTextView.setEnabled(true);
        holder.operationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setWaitVerifyView(Holder holder, int operation) {
        holder.operationTextView.setBackgroundDrawable(null);
        holder.operationTextView.setText("等待验证");
        holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
        holder.operationTextView.setOnClickListener(null);
    }

    private void setDoneView(Holder holder, int operation) {
        holder.operationTextView.setBackgroundDrawable(null);
        holder.operationTextView.setText("已添加");
        holder.operationTextView.setTextColor(mContext.getResources().getColor(R.color.color_newfriend_disable));
        holder.operationTextView.setOnClickListener(null);
    }

    /**
     * Shows a progress dialog on the UI thread, runs the blocking HTTP call in the background,
     * then dismisses the dialog and either reports failure or deletes the local row and reports
     * success.
     */
    private void doAcceptCardExchangeTask(final int id, final String friendId, final String notifyId) {
        new PoolAsyncTask<Void, Integer, BaseHttpResult>() {

            // Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread,
            // so no locking is needed.
            SbProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new SbProgressDialog(mContext);
                dialog.show();
            }

            @Override
            protected BaseHttpResult doInBackground(Void... params) {
                return doHttpAcceptCardExchange(friendId, notifyId);
            }


            @Override
            protected void onPostExecute(BaseHttpResult httpResult) {

                Logger.d(TAG + " doDeleteFriendTask " + httpResult);

                if (mContext != null) {

                    dialog.dismiss();

                    // A null result covers a timeout or any exception caught in
                    // doHttpAcceptCardExchange; isFailed covers a failure the server reports in
                    // its response.
                    if (httpResult == null || httpResult.isFailed()) {
                        Toast.makeText(mContext, "添加好友失败", Toast.LENGTH_LONG).show();
                    } else {
                        // Removes the accepted entry by the _id read in bindView, so it is only
                        // deleted after the server accepted it.
                        CardExchangeDao.deleteCardExchange(id);
                        Toast.makeText(mContext, "添加好友成功", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Blocks the calling thread for up to 30 seconds, so it is called from doInBackground; on the
     * main thread it would block the thread Volley delivers responses on by default.
     */
    private BaseHttpResult doHttpAcceptCardExchange(final String friendId, final String notifyId) {
        Logger.d(TAG + " doHttpAcceptCardExchange " + friendId);
        // The future serves as both the success and the error listener of the request, and get()
        // returns or throws once either fires.
        RequestFuture<BaseHttpResult> future = RequestFuture.newFuture();
        // The account phone goes in the query string, while user, friend and notify ids go in the
        // POST form body built by getParams.
        String url = String.format("http://api.example/ypw/friend/accept.json?phone=%s",  C.getPhone());
        GsonRequest<BaseHttpResult> userListRequest = new GsonRequest<BaseHttpResult>(Request.Method.POST, url,
                future, future, BaseHttpResult.class) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = Maps.newHashMap();
                params.put("userId", ConfigSet.getString("userid"));
                params.put("friendId", friendId);
                params.put("notifyId", notifyId);
                return params;
            }
        };

        mBaseFragment.exeRequest(userListRequest);

        BaseHttpResult result = null;
        try {
            // A timeout, a Volley error or an interrupt throws; each is caught and logged, so
            // result stays null and the caller treats it as failure.
            result = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {

            Logger.w(TAG + " doHttpFetchFriendList ", e);
        }
        return result;
    }

    /**
     * Caches the row's four child views so findViewById runs once per inflated view.
     */
    static class Holder {
        public ImageView portraitImageView;
        public TextView nicknameTextView;
        public TextView contentTextView;
        public TextView operationTextView;

        Holder(View view) {
            portraitImageView = (ImageView) view.findViewById(R.id.image_portrait);
            nicknameTextView = (TextView) view.findViewById(R.id.text_nickname);
            contentTextView = (TextView) view.findViewById(R.id.text_content);
            operationTextView = (TextView) view.findViewById(R.id.text_operation);
        }
    }
}
