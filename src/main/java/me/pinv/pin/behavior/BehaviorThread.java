/*
 * Runs one background worker that drains a queue of like and wishlist behaviors and calls the
 * matching API for the behavior at the head. The thread waits on mLocker while paused, while the
 * queue is empty, or while the network is down; offerMessage and notifyNetworkAvailable wake it
 * through the same lock. Failed calls are retried after a 30 second sleep, and results go back to
 * the BehaviorsManager that built the thread.
 */
package me.pinv.pin.behavior;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.pinv.pin.app.C;
import me.pinv.pin.netapi.NetApi;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.support.log.Logger;
import me.pinv.pin.utils.HttpUtil;

public class BehaviorThread extends Thread {

    private final String TAG = getClass().getSimpleName();

    private boolean isStop;
    private boolean isPause;
    private boolean isIdle;

    private BehaviorsManager mBehaviorsManager;
    private Object mLocker = new Object();
    /**
     * Concurrent because the UI side adds entries while this thread peeks, scans and removes them;
     * one behavior object can appear more than once when it is offered again.
     */
    private Queue<ResourceBehavior> mQueue;

    private final int MAX_RETRY_COUNT = 3;

    public BehaviorThread(BehaviorsManager behaviorsManager) {
        mBehaviorsManager = behaviorsManager;
        mQueue = new ConcurrentLinkedQueue<ResourceBehavior>();
    }

    @Override
    public void run() {
        try {
            while (isStop == false) {

                if (isPause == true) {
                    synchronized (mLocker) {
                        isIdle = true;
                        mLocker.wait();
                    }
                }

                // Checked under the lock, so an offer between the check and wait cannot lose its
                // notify.
                synchronized (mLocker) {
                    if (mQueue.size() == 0 || HttpUtil.isNetworkAvailable(C.get()) == false) {
                        isIdle = true;
                        mLocker.wait();
                    }
                }

                isIdle = false;
                // Peeking instead of polling keeps the behavior queued during the request, so
                // isUniqueBehavior counts it and a failed behavior stays at the head for its
                // retry.
                ResourceBehavior behavior = mQueue.peek();
                Logger.d(TAG + " run " + behavior);

                BaseHttpResult httpResult = doHttpApi(behavior);
                if (httpResult == null || httpResult.isFailed()) {
                    Logger.d(TAG + " run behavior failed " + behavior);
                    // tryCount starts at 0 and grows by one per failure, so a behavior gets four
                    // attempts: the fourth failure, seen with tryCount 3, drops it and every
                    // queued entry with the same resource and type.
                    if (behavior.tryCount >= MAX_RETRY_COUNT) {
                        mQueue.remove(behavior);
                        mBehaviorsManager.notifyBehaviorFailed(behavior);
                        removeSomeBehavior(behavior);
                    } else {
                        behavior.tryCount++;
                        Thread.sleep(1000 * 30);
                    }
                } else {
                    // If the same resource and type was offered again while this request ran, a
                    // later entry will send the newer action, so success is reported only when no
                    // other copy is queued.
                    if (isUniqueBehavior(behavior)) {
                        mBehaviorsManager.notifyBehaviorSuccess(behavior, httpResult);
                    } else {
                        Logger.v(TAG + " run behavior success but not unique behavior");
                    }
                    mQueue.remove(behavior);
                }
            }
        } catch (InterruptedException localInterruptedException) {
        } 
    }

    /**
     * 按行为类型调用like或wishlist接口
     * 
     * @param resourceBehavior
     * @return
     */
    private BaseHttpResult doHttpApi(ResourceBehavior resourceBehavior) {
        // TYPE_LIKE selects the like API and any other type selects the wishlist API; the action
        // is sent as decimal text, so BEHAVIOR_DO (1) becomes "1".
        return resourceBehavior.type == ResourceBehavior.TYPE_LIKE ? NetApi.doHttpLikeApi(null,
                resourceBehavior.resourceId, "" + resourceBehavior.action) : NetApi
                .doHttpAddWishApi(null, resourceBehavior.resourceId, "" + resourceBehavior.action);
    }

    /**
     * 队列中是否仅仅只有一个同一个商品的用户行为
     * 
     * @param resourceBehavior
     * @return
     */
    private boolean isUniqueBehavior(ResourceBehavior resourceBehavior) {
        int count = 0;
        for (ResourceBehavior behavior : mQueue) {
            if (behavior.resourceId.equals(resourceBehavior.resourceId)
                    && behavior.type == resourceBehavior.type) {
                count++;
            }
        }

        return count == 1;
    }

    private void removeSomeBehavior(ResourceBehavior resourceBehavior) {
        for (ResourceBehavior behavior : mQueue) {
            if (behavior.resourceId.equals(resourceBehavior.resourceId)
                    && behavior.type == resourceBehavior.type) {
                mQueue.remove(behavior);
            }
        }
    }

    public boolean isWorkIdle() {
        return isIdle;
    }

    public void starWork() {
        start();
    }

    public void stopWork() {
        isStop = true;
        mQueue.clear();
        // Interrupting breaks a pending wait or retry sleep, and run then leaves its loop through
        // the caught InterruptedException.
        interrupt();
    }

    public void notifyNetworkAvailable() {
        // 通知用户行为处理任务，网络已连接，可以做noop处理
        if (mQueue.size() > 0) {
            synchronized (mLocker) {
                mLocker.notify();
            }
        }
    }

    public void offerMessage(ResourceBehavior behavior) {
        Logger.d(TAG + " offerMessage " + behavior);
        mQueue.add(behavior);
        // The worker waits on an empty queue, so only the offer that makes the queue non-empty
        // needs to wake it; a wait caused by a lost network is ended by notifyNetworkAvailable
        // instead.
        if (mQueue.size() == 1) {
            synchronized (mLocker) {
                mLocker.notify();
            }
        }
    }

    /**
     * 从队列中移除同一个资源的所有用户行为
     * 
     * @param resourceId
     */
    private void removeDiscardBehavior(String resourceId) {
        for (ResourceBehavior behavior : mQueue) {
            if (behavior.resourceId.equals(resourceId)) {
                mQueue.remove(behavior);
            }
        }
    }
}
