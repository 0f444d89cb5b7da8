/*
 * Base for fragments hosted by ShaibaActivity, giving them typed access to that activity and a
 * no-op double-tap hook that subclasses may override.
 */
package me.pinv.pin.shaiba.modules.shaiba;

import me.pinv.pin.app.base.BaseUIFragment;
import me.pinv.pin.shaiba.modules.shaiba.widget.TabContainer;

public class BaseTabFragment extends BaseUIFragment {

    protected ShaibaActivity getTabBelongActivity(){
        return (ShaibaActivity) getActivity();
    }

    protected void onTabDoubleClick(TabContainer tab) {
    }

    public void closeCameraBoostIfOpened(){
        (getTabBelongActivity()).closeCameraBoostIfOpened();
    }

}
