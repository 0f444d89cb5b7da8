/*
 * Keeps at most one pending like and one pending wishlist behavior per resource id, in two maps.
 * It queues them on a BehaviorThread that the lazily built singleton starts in its constructor.
 * isLike and isWishlist answer from a pending behavior before falling back to the product's stored
 * flag. The worker reports back through notifyBehaviorSuccess and notifyBehaviorFailed, which
 * update TimelineDao on success, drop the map entry and, for likes, post the listener registered
 * for the originating Context to the main looper. Every map access sits inside a synchronized
 * method, so UI and worker calls are serialized on the instance.
 */
package me.pinv.pin.behavior;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;

import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.netapi.LikeResult;
import me.pinv.pin.network.AddWishHttpResult;
import me.pinv.pin.network.AddWishResult;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.entity.Product;
import me.pinv.pin.provider.dao.TimelineDao;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.AppUtil;

/**
 * 管理用户的like和wishlist行为，交给后台行为线程执行
 */
public class BehaviorsManager {

    public static final int BEHAVIOR_UNDEFINED = 0x00;
    /**
     * Stored in ResourceBehavior.action and sent to the API as decimal text.
     */
    public static final int BEHAVIOR_DO = 0x01;
    public static final int BEHAVIOR_UNDO = 0x02;

    private final String TAG = getClass().getSimpleName();

    private static BehaviorsManager mBehaviorManager;
    private BehaviorThread mBehaviorThread;
    private Handler mHandler;
    private Context mContext;
    private Map<String, ResourceBehavior> mResourceLikeBehaviorMapping;
    private Map<String, ResourceBehavior> mResourceWishlistBehaviorMapping;
    /**
     * Keyed by the page Context that asked for a like; each page has one listener, and a later
     * registration replaces the earlier one.
     */
    private Map<Context, OnLikeBehaviorListener> mContextLikeBehaviorListenerMappings;

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass, until destroy resets it.
     */
    public static BehaviorsManager getInstance(Context context) {
        if (mBehaviorManager == null) {
            mBehaviorManager = new BehaviorsManager(context);
        }
        return mBehaviorManager;
    }

    private BehaviorsManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mResourceLikeBehaviorMapping = Maps.newHashMap();
        mResourceWishlistBehaviorMapping = Maps.newHashMap();
        mContextLikeBehaviorListenerMappings = Maps.newHashMap();
        mBehaviorThread = new BehaviorThread(this);
        mBehaviorThread.starWork();
    }

    /**
     * 停止行为线程并清空like映射
     */
    public synchronized void destroy() {
        if (mBehaviorThread != null) {
            mBehaviorThread.stopWork();
            mBehaviorThread = null;
        }
        mResourceLikeBehaviorMapping.clear();
        // Resets the singleton only when it is still this instance, so a later getInstance builds
        // a fresh manager and thread.
        if (mBehaviorManager == this) {
            mBehaviorManager = null;
        }
    }

    public synchronized boolean isLike(String resourceId, Product product) {
        ResourceBehavior behavior = mResourceLikeBehaviorMapping.get(resourceId);
        // A pending behavior overrides the product. With product.pin false but a queued like whose
        // action is BEHAVIOR_DO, this returns true; product is read only when nothing is pending.
        return behavior == null ? product.pin : behavior.action == BEHAVIOR_DO;
    }

    public synchronized boolean isWishlist(String resourceId, Product product) {
        ResourceBehavior behavior = mResourceWishlistBehaviorMapping.get(resourceId);
        return behavior == null ? product.addWishList : behavior.action == BEHAVIOR_DO;
    }

    public void doLikeResources(Context context, String resourceId, boolean isLike) {
        doLikeResources(context, resourceId, isLike, null);
    }

    public synchronized void doLikeResources(Context context, String resourceId, boolean isLike,
            OnLikeBehaviorListener behaviorListener) {
        // An existing pending behavior is reused: its action is overwritten and it is offered
        // again, so the queue can hold the same object twice and the worker reports success only
        // once no other copy remains.
        ResourceBehavior behavior = mResourceLikeBehaviorMapping.get(resourceId);
        if (behavior == null) {
            behavior = ResourceBehavior.newLikeBehavior(context, resourceId, isLike);
            mResourceLikeBehaviorMapping.put(resourceId, behavior);
        } else { // 更新action，
            behavior.action = isLike ? BEHAVIOR_DO : BEHAVIOR_UNDO;
        }
        mBehaviorThread.offerMessage(behavior);

        if (behaviorListener != null) {
            mContextLikeBehaviorListenerMappings.put(context, behaviorListener);
        }
    }
    
    public void removeLikeResourceCallBack(Context context) {
        // Wraps the context only to reuse the WeakReference overload, which removes the entry
        // keyed by the referenced page.
        removeLikeResourceCallBack(new WeakReference<Context>(context));
    }

    public synchronized void removeLikeResourceCallBack(WeakReference<Context> context) {
        if (context != null) {
            mContextLikeBehaviorListenerMappings.remove(context.get());
        }
    }
    
    public synchronized void doWishListResources(Context context, String resourceId, boolean addWishList) {
        ResourceBehavior behavior = mResourceWishlistBehaviorMapping.get(resourceId);
        if (behavior == null) {
            behavior = ResourceBehavior.newWishListBehavior(context, resourceId, addWishList);
            mResourceWishlistBehaviorMapping.put(resourceId, behavior);
        } else { // 更新action，
            behavior.action = addWishList ? BEHAVIOR_DO : BEHAVIOR_UNDO;
        }
        mBehaviorThread.offerMessage(behavior);
    }

    /**
     * 网络重新连上时通知行为队列
     */
    public void notifyNetReconnect() {
        // 通知用户行为处理任务，网络已连接，可以做noop处理
        if (mBehaviorThread != null) {
            mBehaviorThread.notifyNetworkAvailable();
        }
    }

    /**
     * Called on the worker thread. httpResult is cast by behavior type, so a like result must be a
     * LikeHttpResult and any other result an AddWishHttpResult.
     */
    public void notifyBehaviorSuccess(ResourceBehavior behavior, BaseHttpResult httpResult) {
        if (behavior.type == ResourceBehavior.TYPE_LIKE) {
            LikeResult.LikeHttpResult likeHttpResult = (LikeResult.LikeHttpResult) httpResult;
            notifyLikeBehaviorSuccess(behavior, likeHttpResult.data);
        } else {
            AddWishHttpResult addWishHttpResult = (AddWishHttpResult) httpResult;
            notifyWishlistBehaviorSuccess(behavior, addWishHttpResult.data);
        }
    }

    public void notifyBehaviorFailed(ResourceBehavior behavior) {
        if (behavior.type == ResourceBehavior.TYPE_LIKE) {
            notifyLikeBehaviorFailed(behavior);
        } else {
            notifyWishlistBehaviorFailed(behavior);
        }
    }

    /********************************************/
    /*
     * 行为结束后处理映射表中内容，清除state
     */
    /********************************************/

    public synchronized void notifyLikeBehaviorSuccess(ResourceBehavior behavior, LikeResult likeResult) {
        Logger.d(TAG + " notifyLikeBehaviorSuccess " + behavior);
        boolean isDo = behavior.action == BEHAVIOR_DO;
        TimelineDao.updateProduct(behavior.resourceId, isDo, likeResult.pinCount,
                likeResult.userList);
        // Dropping the entry makes later isLike calls fall back to the product's own pin flag.
        mResourceLikeBehaviorMapping.remove(behavior.resourceId);
        // The page is held weakly; once it has been released, no listener lookup or callback
        // happens.
        if (behavior.context != null && behavior.context.get() != null) {
            final OnLikeBehaviorListener likeBehaviorListener = 
                    mContextLikeBehaviorListenerMappings.get(behavior.context.get());
            Logger.d(TAG + " notifyLikeBehaviorSuccess register listener:" + likeBehaviorListener + " " + mContextLikeBehaviorListenerMappings.size());
            if (likeBehaviorListener != null) {
                // Posted through the main-looper handler, so the listener runs on the UI thread
                // and not on the worker thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        likeBehaviorListener.onBehaviorSuccess(likeResult);
                    }
                });
            }
        }
        
        // The page's listener is removed after every success, whether or not it was called, so
        // each registration serves one result.
        removeLikeResourceCallBack(behavior.context);
    }

    public synchronized void notifyLikeBehaviorFailed(ResourceBehavior behavior) {
        Logger.d(TAG + " notifyLikeBehaviorFailed ");
        // 异常情况，终止行为执行
        mResourceLikeBehaviorMapping.remove(behavior.resourceId);
        // The page's listener is dropped without being called, so a failed like produces no
        // callback here.
        removeLikeResourceCallBack(behavior.context);
    }

    public synchronized void notifyWishlistBehaviorSuccess(ResourceBehavior behavior, AddWishResult addWishResult) {
        boolean isDo = behavior.action == BEHAVIOR_DO;
        // wishCount is converted by AppUtil.parseString before it is written together with the new
        // wishlist state.
        TimelineDao.updateProduct(behavior.resourceId, isDo,
                AppUtil.parseString(addWishResult.wishCount));
        // Afterwards isWishlist falls back to product.addWishList.
        mResourceWishlistBehaviorMapping.remove(behavior.resourceId);
    }

    public synchronized void notifyWishlistBehaviorFailed(ResourceBehavior behavior) {
        // 异常情况，终止行为执行
        mResourceWishlistBehaviorMapping.remove(behavior.resourceId);
    }

    /**
     * 用于通知上层UI
     */
    public interface OnLikeBehaviorListener {

        /**
         * Invoked on the main thread, through the handler, after a like request succeeds while the
         * page is still alive.
         */
        public void onBehaviorSuccess(LikeResult likeResult);

        public void onBehaviorFailed(LikeResult likeResult);
    }
}
