// Stand-in for the ActionBarSherlock maps plugin (com.actionbarsherlock.app.SherlockMapActivity, not served):
// the Maps v1 MapActivity stand-in with getSupportActionBar() wrapping the platform action bar.
package com.actionbarsherlock.app;

import com.google.android.maps.MapActivity;

public abstract class SherlockMapActivity extends MapActivity {
    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }
}
