/*
 * Hook that rewrites a parsed result on the worker thread before it reaches the listener;
 * returning null is reported as failure.
 */
package me.pinv.pin.app.base;

import me.pinv.pin.network.base.BaseHttpResult;

public interface HttpProcessor<T extends BaseHttpResult> {
    T process(T t);
}
