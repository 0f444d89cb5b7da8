/*
 * Sends one like request synchronously with Volley. It builds a POST GsonRequest whose form
 * carries the resource id and action, and uses a RequestFuture as both the success and the error
 * listener. It then blocks for up to 30 seconds and returns the parsed LikeHttpResult, or null on
 * timeout, error or interrupt.
 */
package me.pinv.pin.behavior;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.pinv.pin.app.C;
import me.pinv.pin.app.collections.Maps;
import me.pinv.pin.netapi.LikeResult;
import me.pinv.pin.network.base.BaseHttpResult;
import me.pinv.pin.network.base.GsonRequest;
import me.pinv.pin.support.log.Logger;

/**
 * 同步提交like请求的用户行为任务
 */
public class LikeBehaviorTask extends AbstractBehaviorTask {

    public LikeBehaviorTask(BehaviorManager behaviorManager, ResourceBehavior behavior) {
        super(behaviorManager, behavior);
    }

    @Override
    protected BaseHttpResult doHttpRequestInBackground() {
        Logger.v(TAG + " doHttpRequestInBackground " + mBehavior);

        // Because get blocks, this must run off the main thread, where Volley delivers responses;
        // blocking there would never see the result.
        final RequestFuture<LikeResult.LikeHttpResult> future = RequestFuture.newFuture();
        GsonRequest<LikeResult.LikeHttpResult> request = new GsonRequest<LikeResult.LikeHttpResult>(Request.Method.POST,
                String.format("http://service.example/ypw/product/prilatia.json?phone=%s", C.getPhone()),
                future, future, LikeResult.LikeHttpResult.class) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> maps = Maps.newHashMap();
                maps.put("pid", mBehavior.resourceId);
                // The action is read when Volley builds the body and is sent as decimal text, so
                // BEHAVIOR_UNDO (2) gives "2".
                maps.put("prilatia", mBehavior.action + "");
                return maps;
            }
        };
        // A new Volley request queue is created on every call and stopped once the call ends.
        RequestQueue queue = Volley.newRequestQueue(C.get());
        queue.add(request);

        LikeResult.LikeHttpResult likeHttpResult = null;
        try {
            likeHttpResult = future.get(30, TimeUnit.SECONDS); // 30秒超时机制
        } catch (Exception e) {
            Logger.w(TAG + " doHttpLoadProduct ", e);
        } finally {
            queue.stop();
        }

        return likeHttpResult;
    }
}
