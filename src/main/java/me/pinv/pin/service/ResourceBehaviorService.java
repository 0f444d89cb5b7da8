/*
 * Sends like and wishlist toggles for products from a background thread, with the same queue,
 * worker and 30-second idle stop used by PublishService. onStartCommand takes the serialized
 * ResourceBehavior from the intent and passes it to BehaviorThread.offerMessage. offerMessage
 * first drops any queued behavior for the same resource. The worker hands each item to
 * dispatchBehaviorTask, which sends likes through a blocking Volley request. The Volley
 * RequestQueue lives from onCreate to onDestroy.
 */
package me.pinv.pin.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.io.Serializable;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.netapi.LikeResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.support.log.Logger;

public class ResourceBehaviorService extends Service {

    private final String TAG = getClass().getSimpleName();

    /**
     * Serializable so it can travel as an intent extra. action is 1 for add and 2 for remove, and
     * type is TYPE_LIKE or TYPE_WISHLIST; the factories set both timestamps to the same moment and
     * tryCount to 0.
     */
    public static class ResourceBehavior implements Serializable {
        public String resourceId;
        public String description;
        public long createTime;
        public long updateTime;
        public int action; //1: add; 2: remove
        public int type; //0: like; 1: wishlist
        public int tryCount;
        public int status;

        public final static int TYPE_LIKE = 0x00;
        public final static int TYPE_WISHLIST = 0x01;

        public static ResourceBehavior newLikeBehavior(String resouceId, boolean isAdd) {
            ResourceBehavior behavior = new ResourceBehavior();
            behavior.resourceId = resouceId;
            behavior.createTime = System.currentTimeMillis();
            behavior.updateTime = System.currentTimeMillis();
            behavior.type = TYPE_LIKE;
            behavior.action = isAdd ? 1 : 2;
            behavior.tryCount = 0;
            return behavior;
        }

        public static ResourceBehavior newWishListBehavior(String resouceId, boolean isAdd) {
            ResourceBehavior behavior = new ResourceBehavior();
            behavior.resourceId = resouceId;
            behavior.createTime = System.currentTimeMillis();
            behavior.updateTime = System.currentTimeMillis();
            behavior.type = TYPE_WISHLIST;
            behavior.action = isAdd ? 1 : 2;
            behavior.tryCount = 0;
            return behavior;
        }

        @Override
        public String toString() {
            return "Behavior{" + "resourceId='" + resourceId + '\'' + ", description='" + description + '\''
                    + ", createTime=" + createTime + ", updateTime=" + updateTime + ", type=" + type + ", tryCount="
                    + tryCount
                    + ", status=" + status + '}';
        }
    }

    private static final String ACTION_LIKE = "me.pinv.pin.service.action.like";
    private static final String ACTION_WISHLISH = "me.pinv.pin.service.action.wish";

    private static final String EXTRA_ENTITY = "me.pinv.pin.service.extra.entity";

    final private int WHAT_TASK = 1;

    /**
     * Thirty seconds after the last scheduling, it stops the service if the worker is waiting;
     * otherwise it schedules itself again.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mBehaviorThread.isWorkIdle()) {
                Logger.d(TAG + " handleMessage stopself");
                stopSelf();
            } else {
                startWorkCheck();
            }
        }
    };

    private BehaviorThread mBehaviorThread;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the worker starts, because the worker's first request uses this queue.
        mRequestQueue = Volley.newRequestQueue(C.get());
        mBehaviorThread = new BehaviorThread();
        mBehaviorThread.starWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopWorkCheck();
        mBehaviorThread.stopWork();
        // Stopped after the worker, so a request already added is not left waiting on a live
        // thread.
        mRequestQueue.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG + " onStartCommand flags:" + flags + " startId:" + startId);
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LIKE.equals(action)) {
                // Only the like action queues work; each one restarts the 30-second idle timer.
                startWorkCheck();
                final ResourceBehavior entity = (ResourceBehavior) intent.getSerializableExtra(EXTRA_ENTITY);
                mBehaviorThread.offerMessage(entity);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startWorkCheck() {
        Logger.d(TAG + " startWorkCheck  ");
        mHandler.removeMessages(WHAT_TASK);
        mHandler.sendEmptyMessageDelayed(WHAT_TASK, 30 * 1000);
    }

    private void stopWorkCheck() {
        Logger.d(TAG + " stopWorkCheck  ");
        mHandler.removeMessages(WHAT_TASK);
    }

    /**
     * Runs on the worker thread; any other type value is ignored.
     */
    public void dispatchBehaviorTask(ResourceBehavior behavior) {
        if (behavior.type == ResourceBehavior.TYPE_LIKE) {
            doLikeBehaviorTask(behavior);
        } else if (behavior.type == ResourceBehavior.TYPE_WISHLIST) {
            doWishListBehaviorTask(behavior);
        }
    }

    private void doLikeBehaviorTask(ResourceBehavior behavior) {
        Logger.v(TAG + " doLikeBehaviorTask " + behavior);
        TimelineDao.queryProductById(behavior.resourceId);
        // action 2 (remove) becomes prilatia true, which is sent as "2"; add is sent as "1".
        doHttpLike(behavior.resourceId, behavior.action == 2);
    }

    private void doWishListBehaviorTask(ResourceBehavior behavior) {

    }

    /**
     * The RequestFuture serves as both the success and the error listener. get blocks the worker
     * thread for up to 30 seconds, and a timeout, an interrupt or a network error all return null.
     * Volley delivers results on the main thread, so blocking there would stall until the timeout;
     * this runs only on the worker.
     */
    private LikeResult.LikeHttpResult doHttpLike(final String productId, final boolean prilatia) {
        RequestFuture<LikeResult.LikeHttpResult> future = RequestFuture.newFuture();
        GsonRequest<LikeResult.LikeHttpResult> request = new GsonRequest<LikeResult.LikeHttpResult>(
                Request.Method.POST,
                String.format("http://api.example/ypw/product/prilatia.json?phone=%s", C.getPhone()),
                future, future,
                LikeResult.LikeHttpResult.class) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = Maps.newHashMap();
                params.put("pid", productId);
                params.put("prilatia", prilatia ? "2" : "1");
                return params;
            };
        };
        mRequestQueue.add(request);
        LikeResult.LikeHttpResult likeResult = null;
        try {
            likeResult = future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.w(TAG + " doHttpLoadProduct ", e);
            likeResult = null;
        }
        return likeResult;
    }

    class BehaviorThread extends Thread {
        /**
         * Volatile because the main-thread Handler reads it through isWorkIdle.
         */
        private volatile boolean isIdle;
        private volatile boolean isStop;
        private boolean isPause;

        private Queue<ResourceBehavior> mQueue = new ConcurrentLinkedQueue<ResourceBehavior>();

        private Object mLocker = new Object();

        public BehaviorThread() {
        }

        @Override
        public void run() {
            try {
                while (!isStop) {
                    if (isPause) {
                        synchronized (mLocker) {
                            isIdle = true;
                            mLocker.wait();
                        }
                    }

                    synchronized (mLocker) {
                        if (mQueue.size() == 0) {
                            isIdle = true;
                            mLocker.wait();
                        }
                    }

                    isIdle = false;
                    ResourceBehavior task = mQueue.poll();
                    dispatchBehaviorTask(task);
                }
            } catch (InterruptedException e) {
            }
        }

        public boolean isWorkIdle() {
            return this.isIdle;
        }

        public void starWork() {
            start();
        }

        /**
         * Drops unsent behaviors; the interrupt ends a waiting worker through
         * InterruptedException.
         */
        public void stopWork() {
            isStop = true;
            mQueue.clear();
            interrupt();
        }

        /**
         * Only the newest toggle per resource is kept. For example, liking and then unliking one
         * product before the worker reaches it leaves just the unlike. The worker is woken only
         * when the queue goes from empty to one item.
         */
        public void offerMessage(ResourceBehavior msg) {
            removeDiscardBehavior(msg.resourceId);
            mQueue.add(msg);
            if (mQueue.size() == 1) {
                synchronized (mLocker) {
                    mLocker.notify();
                }
            }
        }

        /**
         * ConcurrentLinkedQueue's weakly consistent iterator allows removal during the loop; a
         * queued behavior with a null resourceId would throw here.
         */
        private void removeDiscardBehavior(String resourceId) {
            for (ResourceBehavior behavior : mQueue) {
                if (behavior.resourceId.equals(resourceId)) {
                    mQueue.remove(behavior);
                }
            }
        }
    }
}
