/*
 * Callbacks to which the image viewer fragment passes page selections and lifecycle events.
 */
package me.pinv.pin.modules.imagedetail;

public interface WinePreviewFragmentLifeCycleListener { 
    void onPageSelected(int index);

    void onPause();

    void onResume();

    void onDestroy();
}
