// Stand-in for ActionBarSherlock 4.4.0 (com.actionbarsherlock.app.SherlockFragment): a support-v4 Fragment.
package com.actionbarsherlock.app;

import android.support.v4.app.Fragment;

public class SherlockFragment extends Fragment {
    public SherlockFragment() {
    }

    /**
     * Casts at each call; ActionBarSherlock instead rejects a non-Sherlock activity in onAttach.
     */
    public SherlockFragmentActivity getSherlockActivity() {
        return (SherlockFragmentActivity) getActivity();
    }
}
