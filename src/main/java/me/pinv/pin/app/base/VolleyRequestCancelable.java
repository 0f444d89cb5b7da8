/*
 * Marks a Volley request that the base classes' onDestroy may cancel; it is dropped only when
 * canCancel returns true.
 */
package me.pinv.pin.app.base;

public interface VolleyRequestCancelable {
    public  boolean canCancel();
}
