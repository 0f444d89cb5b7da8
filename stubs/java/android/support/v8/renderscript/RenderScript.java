/*
 * Stand-in for the support library's RenderScript (not served): the context that allocations
 * and scripts belong to. The work is done in plain Java on the calling thread, so the context
 * holds nothing but its state.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private boolean mDestroyed;

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Ends this context; allocations and scripts made from it can no longer be used.
     */
    public void destroy() {
        mDestroyed = true;
    }

    void checkAlive() {
        if (mDestroyed) {
            throw new IllegalStateException("RenderScript has been destroyed");
        }
    }
}
