/*
 * Receives push SDK callbacks and turns them into app behaviour. A successful bind records the
 * bound state and then registers the push user and channel ids with the backend over a static
 * Volley queue. Once a registration succeeds, a ConfigSet flag stops later attempts. Pass-through
 * messages are parsed as JSON whose custom_content.notify object carries a string type code.
 * Depending on that code, the receiver sends a local broadcast, updates the card-exchange summary,
 * stores a comment record, and may post a system notification that opens the card exchange screen
 * or an article detail. Clicking an SDK-posted notification opens the notify screen.
 */
package me.pinv.pin.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.prilatia.wuyue.R;

import java.util.List;

import me.pinv.pin.app.C;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.provider.dao.NewsDao;
import me.pinv.pin.shaiba.modules.cardexchange.CardExchangeActivity;
import me.pinv.pin.shaiba.modules.detail.ArticleDetailActivity;
import me.pinv.pin.shaiba.modules.notify.NotifyActivity;
import me.pinv.pin.storage.ConfigSet;
import me.pinv.pin.storage.NewsSpStorage;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 onBind用来处理startWork返回值；
 * onMessage用来接收透传消息； onSetTags、onDelTags、onListTags是tag相关操作的回调；
 * onNotificationClicked在通知被点击时回调； onUnbind是stopWork接口的返回值回调
 */
@SuppressWarnings("unused")
public class MyPushMessageReceiver extends PushMessageReceiver {
   private final String TAG = getClass().getSimpleName();
   /**
    * Sent as pushSource in the bind URL.
    */
   private static final int PUSH_SOURCE_ANDROID = 2;
   /**
    * Appears only in a log line. The bind URL always sends PUSH_ENV_PRO.
    */
   private static final String PUSH_ENV_DEV = "dev";
   private static final String PUSH_ENV_PRO = "product";
   /**
    * Static, so it is created on the first server registration and reused by every later receiver
    * instance.
    */
   private static RequestQueue sRequestQueue;


   /**
    * 调用PushManager.startWork后，sdk将对push
    * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
    *
    * @param context
    *           BroadcastReceiver的执行Context
    * @param errorCode
    *           绑定接口返回值，0 - 成功
    * @param appid
    *           应用id。errorCode非0时为null
    * @param userId
    *           应用user id。errorCode非0时为null
    * @param channelId
    *           应用channel id。errorCode非0时为null
    * @param requestId
    *           向服务端发起的请求id。在追查问题时有用；
    */
   @Override
   public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
      Logger.d(TAG + " onBind userId:" + userId + " appid:" + appid + " channelId:" + channelId + " requestId:" + requestId);
      // Server registration is attempted only after a successful bind. A non-zero code leaves the
      // stored bind state unchanged.
      if (0 == errorCode) {
         Utils.setBind(context, true);
         bindBaiduPushUserId(context, appid, userId, channelId, requestId);// bind success
      }
   }


   /**
    * 调用PushManager.stopWork后，sdk将对push
    * server发起解绑请求，这个过程是异步的。解绑请求的结果通过onUnbind返回。
    *
    * @param context
    *           BroadcastReceiver的执行Context
    * @param errorCode
    *           解绑接口返回值，0 - 成功
    * @param requestId
    *           向服务端发起的请求id。在追查问题时有用；
    */
   @Override
   public void onUnbind(Context context, int errorCode, String requestId) {
      Logger.d(TAG + " onUnbind errorCode:" + errorCode + " requestId:" + requestId);
      if (0 == errorCode) {
            // 解绑定成功
         Utils.setBind(context, false);
      }

   }

   /**
    * setTags() 的回调函数。
    *
    * @param context
    *           上下文
    * @param errorCode
    *           错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
    * @param successTags
    *           设置成功的tag
    * @param failTags
    *           设置失败的tag
    * @param requestId
    *           分配给对云推送的请求的id
    */
   @Override
   public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
   }

   /**
    * delTags() 的回调函数。
    *
    * @param context
    *           上下文
    * @param errorCode
    *           错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
    * @param successTags
    *           成功删除的tag
    * @param failTags
    *           删除失败的tag
    * @param requestId
    *           分配给对云推送的请求的id
    */
   @Override
   public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
   }

   /**
    * listTags() 的回調函数。
    *
    * @param context
    *           上下文
    * @param errorCode
    *           错误码。0表示列举tag成功；非0表示失败。
    * @param tags
    *           当前应用设置的所有tag。
    * @param requestId
    *           分配给对云推送的请求的id
    */
   @Override
   public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
   }

   /**
    * 接收透传消息的函数。
    *
    * @param context
    *           上下文
    * @param message
    *           推送的消息
    * @param customContentString
    *           自定义内容,为空或者json字符串
    */
   @Override
   public void onMessage(Context context, String message, String customContentString) {
      String logText = " onMessage cur processName:" + AppUtil.getCurrProcessName(context);
      Logger.d(TAG + logText);
      Logger.d(TAG + " onMessage message:" + message + " customContentString:" + customContentString);

      // A null or empty message is ignored without logging an error.
      if (!TextUtils.isEmpty(message)) {
         JSONObject jo;
         try {
            // A missing key or malformed JSON anywhere below throws JSONException, and the whole
            // message is dropped after a warning. For example, a type 1 message without toUserId
            // is dropped before its notification is shown, even though that branch never uses the
            // field.
            JSONObject jsonObject = new JSONObject(message);
            /** 推送消息相关参数信息 */
            jo = jsonObject.getJSONObject("custom_content").getJSONObject("notify");
            // Type is compared as a string. Codes 1, 4, 5, 6 and 8 have their own branches, and
            // every other value, including 2 and 3, goes to the comment branch at the end.
            String type = jo.getString("type");
            String content = jo.getString("content");
            String fromUserUserId = jo.getString("userId");
            String toUserUserId = jo.getString("toUserId");
            String resourceUserId = jo.getString("productUserId");
            Logger.v(TAG + " onMessage type:" + type + " content:" + content);
            if ("1".equals(type)) {// 好友发布了新作品
               // The local broadcast reaches only receivers registered in this app for this
               // action. It is sent before the notification is posted.
               Intent intent = new Intent("me.pinv.pin.action.new_publish");
               LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
               showProductNotification(context, content, jo.getString("productId"));

            } else if ("4".equals(type)) {// 好友发起名片交换请求
               // Card-exchange text comes from the top-level description field, not from
               // notify.content. The summary is written after the notification is posted, so a
               // missing headImage, nick or phone throws only after the user has been notified.
               showCardExchangeNotification(context, jsonObject.getString("description"));
               NewsSpStorage.updateCardExchangeSummary(jo.getString("headImage"), jo.getString("nick"),
                     jo.getString("phone"), fromUserUserId);

            } else if ("5".equals(type)) {// 同意名片交换
               // Types 5 and 6 are only logged; they post nothing and store nothing.
               Logger.d(TAG + " onMessage type 5 ");

            } else if ("6".equals(type)) {// 拒绝名片交换
               Logger.d(TAG + " onMessage type 6");
            } else if ("8".equals(type)) {// 被对方接收发送过来
               // Does the same two steps as type 4 in the opposite order. Here a missing summary
               // field stops the notification from being posted.
               NewsSpStorage.updateCardExchangeSummary(jo.getString("headImage"), jo.getString("nick"),
                     jo.getString("phone"), fromUserUserId);
               // 同时显示消息通知
               showCardExchangeNotification(context, jsonObject.getString("description"));
            } else {
               // Each message that reaches this branch is stored under the current phone as the
               // raw JSON string before any decision to notify, so it is recorded even when no
               // notification is shown.
               NewsDao dao = new NewsDao();
               dao.insertProductCommentNotification(C.getPhone(), message);
               // 收到自己作品的评论
               if (C.getUserId().equals(resourceUserId)) {
                  if ("3".equals(type)) {
                     showProductNotification(context, content, jo.getString("productId"));
                  } else {
                     showProductNotification(context, jsonObject.getString("description"), jo.getString("productId"));
                  }
               } else if ("2".equals(type) && !TextUtils.isEmpty(toUserUserId) && toUserUserId.equals(C.getUserId())) {
                  // 好友作品,收到@自己的时候
                  showProductNotification(context, content, jo.getString("productId"));
               } else {
                  // Covers comments on other users' products that do not mention the current user,
                  // and any unknown type codes.
                  Logger.v(TAG + " onMessage don't show sys notification");
               }
            }

         } catch (JSONException e) {
            Logger.w(TAG + " onMessage ", e);
         }

      }

   }

   /**
    * 接收通知点击的函数。
    *
    * @param context
    *           上下文
    * @param title
    *           推送的通知的标题
    * @param description
    *           推送的通知的描述
    * @param customContentString
    *           自定义内容，为空或者json字符串
    */
   @Override
   public void onNotificationClicked(Context context, String title, String description, String customContentString) {
      String notifyString = " customContentString:" + customContentString + " title:" + title + " description:"
            + description;
      Logger.d(TAG + " onNotificationClicked" + notifyString);

      // A click with no custom content opens nothing.
      if (!TextUtils.isEmpty(customContentString)) {
         handlePushMessageClick(context, customContentString);
      }
   }

   /**
    * 接收通知到达的函数。
    *
    * @param context
    * @param title
    *           推送的通知的标题
    * @param description
    *           推送的通知的描述
    * @param customContentString
    *           自定义内容，为空或者json字符串
    */
   @Override
   public void onNotificationArrived(Context context, String title, String description, String customContentString) {
   }

   private void handlePushMessageClick(Context context, String message) {
      Logger.d(TAG + " handlePushMessageClick message:" + message);
      // The target ignores the message content. NEW_TASK is required because a receiver context is
      // not an activity.
      Intent intent = new Intent(context, NotifyActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
   }

   private void showCardExchangeNotification(Context context, String content) {
      Intent intent = new Intent(context, CardExchangeActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // Request code 0 with FLAG_UPDATE_CURRENT means card-exchange notifications share one
      // PendingIntent, which is updated in place rather than created anew.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentText(content)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
            .setAutoCancel(true).setTicker(content).setSmallIcon(R.drawable.app_logo)
            .setLargeIcon(BitmapFactory.decodeResource(C.get().getResources(), R.drawable.app_logo));
      Notification notification = builder.build();
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The drawable id doubles as the notification id, and both notification kinds use it. Each
      // new notification therefore replaces whichever one is showing instead of stacking.
      nm.notify(R.drawable.app_logo, notification);
   }

   /**
    * 主页点击notification跳转
    *
    * @param context
    * @param content
    */
   private void showProductNotification(Context context, String content, String pid) {

      // Same layout and id as the card-exchange notification; only the click target differs.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentText(content)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentIntent(buildProductPendingIntent(context, pid)).setAutoCancel(true).setTicker(content)
            .setSmallIcon(R.drawable.app_logo)
            .setLargeIcon(BitmapFactory.decodeResource(C.get().getResources(), R.drawable.app_logo));
      Notification notification = builder.build();
      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      nm.notify(R.drawable.app_logo, notification);
   }

   private PendingIntent buildProductPendingIntent(Context context, String pid) {
      Logger.v(TAG + " buildFriendPublishPendingIntent pid:" + pid);
      Intent intent = new Intent(context, ArticleDetailActivity.class);
      // Because the request code is 0 and FLAG_UPDATE_CURRENT is used, this extra overwrites the
      // product id in any earlier article PendingIntent. A click on a stale notification would
      // therefore open the latest product, but the shared notification id means only the latest is
      // shown.
      intent.putExtra("extra_product_id", pid);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   }

   /**
    * 绑定百度推送userid
    */
   private void bindBaiduPushUserId(Context context, String appid, String userId, String channelId, String requestId) {

      // After one successful server registration this flag stops every later attempt, even if the
      // SDK reports different ids.
      boolean isBinded = ConfigSet.getBoolean("has_bind_success", false);

      if (isBinded) {
         Logger.d(TAG + " bindBaiduPushUserId has binded");
         return;
      }

      // Both ids are needed for the request.
      if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(channelId)) {
         Logger.w(TAG + " bindBaiduPushUserId error appid:" + appid + " channelId:" + channelId);
      } else {
         // With no stored phone nothing is sent and the flag stays unset, so a later successful
         // onBind will try again.
         if (TextUtils.isEmpty(C.getPhone())) {
            Logger.w(TAG + " bindBaiduPushUserId user hasn't register");
         } else {

            String phone = C.getPhone();
            // Values are inserted without URL encoding. pushSource becomes 2 and pushEnv becomes
            // product.
            String url = String.format(
                  "https://api.example/ypw/user/bindPushId.json?phone=%s&yunUserId=%s&yunChannelId=%s&pushSource=%d&pushEnv=%s",
                  phone, userId, channelId, PUSH_SOURCE_ANDROID, PUSH_ENV_PRO);
            Logger.d(TAG + " bindBaiduPushUserId url:" + url);
            Logger.d(TAG + "bindBaiduPushEnv" + PUSH_ENV_DEV);
            Logger.d(TAG + url);
            GsonRequest<BaseHttpResult> request = new GsonRequest<BaseHttpResult>(Method.GET, url,
                  new Response.Listener<BaseHttpResult>() {

                     @Override
                     public void onResponse(BaseHttpResult httpResult) {
                        Logger.d(TAG + " bindBaiduPushUserId onResponse:" + httpResult);
                        // Only a non-null result that is not failed sets the flag and saves the
                        // ids. Network errors and failed results leave the flag unset, so the next
                        // successful onBind retries.
                        if (null != httpResult && !httpResult.isFailed()) {
                           ConfigSet.setBoolean("has_bind_success", true);
                           ConfigSet.setString("bind_baidu_push_channelId", channelId);
                           ConfigSet.setString("bind_baidu_push_userid", userId);
                        }

                     }
                  }, new Response.ErrorListener() {
                     @Override
                     public void onErrorResponse(VolleyError volleyError) {
                        Logger.d(TAG + " onErrorResponse " + volleyError);
                     }
                  }, BaseHttpResult.class);
            // All registration attempts share one request queue on the application context.
            if (sRequestQueue == null) {
               // Built on C.get() rather than the receiver's context, so the static queue does not
               // depend on the context passed to this call.
               sRequestQueue = Volley.newRequestQueue(C.get());
            }
            RequestQueue requestQueue = sRequestQueue;
            requestQueue.add(request);
         }
      }
   }

}
