/*
 * Shows an ImagesViewerFragment over the whole content area and passes it the launching intent's
 * extras as its arguments.
 */
package me.pinv.pin.modules.imagedetail;

import android.os.Bundle;

import me.pinv.pin.app.base.BaseActivity;

public class ImagesViewerActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
        // Only on first creation. After recreation the fragment manager restores the fragment it
        // already holds, so adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            ImagesViewerFragment fr = new ImagesViewerFragment();
            fr.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fr,
                    ImagesViewerFragment.class.getName()).commit();
        }
	    
	}

}
