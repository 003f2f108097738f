// Stand-in for ActionBarSherlock 4.4.0 (com.actionbarsherlock.app.SherlockFragmentActivity): a support-v4
// FragmentActivity whose getSupportActionBar() wraps the platform action bar.
package com.actionbarsherlock.app;

import android.support.v4.app.FragmentActivity;

public class SherlockFragmentActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }
}
