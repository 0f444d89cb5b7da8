/*
 * Holds one user intent to like or wishlist a resource: the resource id, which list it targets,
 * whether to do or undo it, and a retry counter that the worker thread advances. Two factories
 * build instances with both timestamps set to now and tryCount at zero. The originating page is
 * kept only through a WeakReference, so a queued behavior does not keep that page reachable.
 */
package me.pinv.pin.behavior;

import android.content.Context;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * 用户行为：like, wishlist
 */
public class ResourceBehavior implements Serializable {

    public static final int TYPE_LIKE = 0;
    public static final int TYPE_WISHLIST = 1;

    public WeakReference<Context> context; // 发起行为的页面

    public String resourceId; // 商品ID
    public String description; // 商品名称
    public long createTime; // 创建时间
    public long updateTime; // 最后一次修改时间
    public int type; // like, wishlist
    /**
     * Holds BehaviorsManager.BEHAVIOR_DO or BEHAVIOR_UNDO and can be overwritten while the
     * behavior is still queued.
     */
    public int action; // like, do or not do
    /**
     * Advanced by the worker after each failed attempt; the behavior is dropped once a call fails
     * with this at 3.
     */
    public int tryCount; // 重试次数
    /**
     * Neither factory sets description or status, so they stay null and 0.
     */
    public int status;

    /**
     * 创建like行为
     * 
     * @return
     */
    public static ResourceBehavior newLikeBehavior(Context context, String resouceId, boolean like) {
        ResourceBehavior behavior = new ResourceBehavior();
        behavior.context = new WeakReference<Context>(context);
        behavior.resourceId = resouceId;
        behavior.createTime = System.currentTimeMillis();
        behavior.updateTime = System.currentTimeMillis();
        behavior.type = TYPE_LIKE;
        // like true gives BEHAVIOR_DO (1), and false gives BEHAVIOR_UNDO (2).
        behavior.action = like ? BehaviorsManager.BEHAVIOR_DO : BehaviorsManager.BEHAVIOR_UNDO;
        behavior.tryCount = 0;
        return behavior;
    }

    public static ResourceBehavior newWishListBehavior(Context context, String resouceId,
            boolean addWishList) {
        ResourceBehavior behavior = new ResourceBehavior();
        behavior.context = new WeakReference<Context>(context);
        behavior.resourceId = resouceId;
        behavior.createTime = System.currentTimeMillis();
        behavior.updateTime = System.currentTimeMillis();
        behavior.type = TYPE_WISHLIST;
        behavior.action =
                addWishList ? BehaviorsManager.BEHAVIOR_DO : BehaviorsManager.BEHAVIOR_UNDO;
        behavior.tryCount = 0;
        return behavior;
    }

    @Override
    public String toString() {
        return "ResourceBehavior{" +
                "context=" + context +
                ", resourceId='" + resourceId + '\'' +
                ", description='" + description + '\'' +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", type=" + type +
                ", action=" + action +
                ", tryCount=" + tryCount +
                ", status=" + status +
                '}';
    }
}
