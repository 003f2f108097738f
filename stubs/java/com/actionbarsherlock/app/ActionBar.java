// Stand-in for ActionBarSherlock 4.4.0 (com.actionbarsherlock.app.ActionBar): the served 4.4.0 fails at run
// time on support 28 (NoSuchFieldError mFragments), so this wraps the platform action bar of the activity.
package com.actionbarsherlock.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar mBar;

    ActionBar(android.app.ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        mBar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        mBar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mBar.setHomeButtonEnabled(enabled);
    }

    public void setBackgroundDrawable(Drawable d) {
        mBar.setBackgroundDrawable(d);
    }

    public void setStackedBackgroundDrawable(Drawable d) {
        mBar.setStackedBackgroundDrawable(d);
    }

    public void setIcon(Drawable icon) {
        mBar.setIcon(icon);
    }

    public void setLogo(Drawable logo) {
        mBar.setLogo(logo);
    }

    public void setDisplayOptions(int options) {
        mBar.setDisplayOptions(options);
    }

    /** Inflates the layout into the action bar; getCustomView() returns it. */
    public void setCustomView(int resId) {
        mBar.setCustomView(resId);
    }

    public View getCustomView() {
        return mBar.getCustomView();
    }
}
