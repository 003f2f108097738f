/*
 * Shows the user guide as eight swipeable pages with a row of dots tracking the current page, and
 * records that the guide has been seen when it is closed. onCreate binds the adapter to the
 * ViewPager before handing the pager to DotPageIndicator, because the indicator reads the
 * adapter's count to draw its dots. The close button and back both lead to close().
 */
package com.melbenex.rsa.th;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.melbenex.rsa.th.bottommenu.DotPageIndicator;
import com.melbenex.rsa.th.ford.R;
import com.melbenex.rsa.th.fragment.UserGuidelineFragment;
import com.melbenex.rsa.th.utilities.SharedPreferencesUtil;

/**
 * The user guide: its pages (UserGuidelineFragment "1".."8") in a pager with a dot per page.
 * Closing it, by the button or back, marks the guide as seen.
 */
public class UserGuidelineActivity extends SherlockFragmentActivity {

    /**
     * Page count; the indicator draws one dot per page, since it asks the adapter for getCount.
     */
    private static final int PAGE_COUNT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guideline);
        setTitle(R.string.user_guideline);

        ViewPager pager = (ViewPager) findViewById(R.id.pagerUserGuideline);
        pager.setAdapter(new GuidelinePagerAdapter(getSupportFragmentManager()));
        DotPageIndicator indicator = (DotPageIndicator) findViewById(R.id.indicatorUserGuideline);
        indicator.setViewPager(pager);

        findViewById(R.id.btnCloseUserGuideline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; close() finishes the activity itself after marking the guide
        // as seen, so leaving by back also counts as seen.
        close();
    }

    private void close() {
        SharedPreferencesUtil.setIsOpenedUserGuideline(this, true);
        finish();
    }

    private static class GuidelinePagerAdapter extends FragmentPagerAdapter {

        GuidelinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from one: position 0 gives "1", position 7 gives "8".
            return UserGuidelineFragment.newInstance(String.valueOf(position + 1));
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
