/*
 * Base for pool async tasks that each carry one ResourceBehavior and the BehaviorManager it
 * belongs to. A subclass performs the request in doHttpRequestInBackground and returns the parsed
 * result, or null when the request fails.
 */
package me.pinv.pin.behavior;

import me.pinv.pin.app.asynctask.PoolAsyncTask;
import me.pinv.pin.network.base.BaseHttpResult;

public abstract class AbstractBehaviorTask extends
        PoolAsyncTask<String, Integer, BaseHttpResult> {

    /**
     * Resolves to each subclass's own simple name, so log lines name the concrete task.
     */
    protected String TAG = getClass().getSimpleName();
    public static final int CODE_NO_NETWORK = 0x01;
    public static final int CODE_SUCCESS    = 0x02;
    public static final int CODE_FAILED     = 0x03;
    public static final int CODE_TASK_RESET = 0x04; // 任务因某些情况，需要重置状态等待下次执行

    private final int MAX_RETRY_COUNT = 3;
    protected BehaviorManager mBehaviorManager;
    protected ResourceBehavior mBehavior;
    
    public AbstractBehaviorTask(BehaviorManager behaviorManager, ResourceBehavior behavior) {
        mBehaviorManager = behaviorManager;
        mBehavior = behavior;
    }
    
    public String getResourceId() {
        return mBehavior.resourceId;
    }

    @Override
    protected BaseHttpResult doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(BaseHttpResult httpResult) {
    }
    
    /**
     * 返回接口请求结果
     * 
     * @return
     */
    protected abstract BaseHttpResult doHttpRequestInBackground();

    /**
     * A null result counts as a failure, as does one whose isFailed reports true.
     */
    private boolean isHttpResultSuccess(BaseHttpResult httpResult) {
        return httpResult != null && !httpResult.isFailed();
    }
}
