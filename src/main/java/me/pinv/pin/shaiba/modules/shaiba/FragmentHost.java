package me.pinv.pin.shaiba.modules.shaiba;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import me.pinv.pin.support.log.Logger;

/**
 * Keeps one fragment per tab in a container. Each tab's fragment is made once from its class
 * (or found again by tag after the activity is recreated) and then only shown or hidden, so a tab
 * keeps its state while another is shown. A null class marks a slot with no page (the camera
 * button); that slot is never shown.
 */
public class FragmentHost {
    private final String TAG = getClass().getSimpleName();

    private final FragmentManager mFragmentManager;
    private final int mContainerId;
    private final Class<?>[] mFragmentClasses;
    private final Fragment[] mFragments;

    /** Index of the tab shown now; -1 before the first showFragment. */
    int mLastIndex = -1;

    public FragmentHost(FragmentManager fragmentManager, int containerId, Class<?>[] fragmentClasses) {
        mFragmentManager = fragmentManager;
        mContainerId = containerId;
        mFragmentClasses = fragmentClasses;
        mFragments = new Fragment[fragmentClasses.length];
    }

    /**
     * Shows the tab at index and hides every other tab's fragment. An index out of range or of a
     * null slot is ignored.
     */
    public void showFragment(int index) {
        if (index < 0 || index >= mFragmentClasses.length || mFragmentClasses[index] == null) {
            Logger.w(TAG + " showFragment no fragment at index:" + index);
            return;
        }
        Logger.d(TAG + " showFragment index:" + index + " last:" + mLastIndex);

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragmentClasses.length; i++) {
            if (i == index) {
                continue;
            }
            Fragment other = findFragment(i);
            if (other != null) {
                ft.hide(other);
            }
        }

        Fragment fragment = findFragment(index);
        if (fragment == null) {
            fragment = newFragment(mFragmentClasses[index]);
            mFragments[index] = fragment;
            ft.add(mContainerId, fragment, getTag(index));
        } else {
            // Both are no-ops when the fragment is already attached and shown.
            ft.attach(fragment);
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
        // Run now, so the page exists when the caller goes on (getCurrentFragment, back key).
        mFragmentManager.executePendingTransactions();
        mLastIndex = index;
    }

    /**
     * The fragment of the tab shown now; null before any tab was shown.
     */
    public BaseTabFragment getCurrentFragment() {
        if (mLastIndex < 0) {
            return null;
        }
        return (BaseTabFragment) findFragment(mLastIndex);
    }

    /**
     * Detaches the fragments of the tabs not shown, so their views are freed while the app is in
     * the background. They keep their instance and are attached again when shown.
     */
    public void detachUnusedFragment() {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        boolean changed = false;
        for (int i = 0; i < mFragmentClasses.length; i++) {
            if (i == mLastIndex) {
                continue;
            }
            Fragment fragment = findFragment(i);
            if (fragment != null && !fragment.isDetached()) {
                ft.detach(fragment);
                changed = true;
            }
        }
        if (changed) {
            Logger.d(TAG + " detachUnusedFragment");
            ft.commitAllowingStateLoss();
        }
    }

    private Fragment findFragment(int index) {
        if (mFragments[index] == null && mFragmentClasses[index] != null) {
            // After the activity is recreated the manager has already restored the fragment.
            mFragments[index] = mFragmentManager.findFragmentByTag(getTag(index));
        }
        return mFragments[index];
    }

    private String getTag(int index) {
        return mFragmentClasses[index].getName();
    }

    private static Fragment newFragment(Class<?> clazz) {
        try {
            return (Fragment) clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("cannot instantiate " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("cannot instantiate " + clazz.getName(), e);
        }
    }
}
