// Stand-in for ActionBarSherlock 4.4.0 (com.actionbarsherlock.app.SherlockActivity): a plain Activity whose
// getSupportActionBar() wraps the platform action bar.
package com.actionbarsherlock.app;

import android.app.Activity;

public class SherlockActivity extends Activity {
    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }
}
