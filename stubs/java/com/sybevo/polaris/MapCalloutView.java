// Stand-in for the Polaris map library (com.sybevo.polaris), not served on Maven Central:
// the bubble shown above a selected annotation: optional left view, title and subtitle (or a custom
// view) and a ">" disclosure sign. The map view lays it out above the marker.
package com.sybevo.polaris;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapCalloutView extends LinearLayout {
    private final LinearLayout texts;
    private final TextView title;
    private final TextView subtitle;
    private final TextView disclosure;
    private View leftView;
    private View customView;

    public MapCalloutView(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (8 * dp);
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(6 * dp);
        bg.setStroke((int) Math.max(1, dp), Color.GRAY);
        setBackground(bg);
        texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        subtitle = new TextView(context);
        subtitle.setTextColor(Color.DKGRAY);
        texts.addView(title);
        texts.addView(subtitle);
        addView(texts);
        disclosure = new TextView(context);
        disclosure.setText(">");
        disclosure.setPadding(pad, 0, 0, 0);
        addView(disclosure);
    }

    /** Shows the annotation's texts with no extra views, no disclosure sign and not clickable. */
    void reset(CharSequence t, CharSequence s) {
        setTitle(t);
        setSubtitle(s);
        setLeftAccessoryView(null);
        setCustomView(null);
        setDisclosureEnabled(false);
        setClickable(false);
    }

    boolean isEmpty() {
        return title.getVisibility() == GONE && subtitle.getVisibility() == GONE
                && leftView == null && customView == null;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setSubtitle(CharSequence text) {
        subtitle.setText(text);
        subtitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setLeftAccessoryView(View view) {
        if (leftView != null) {
            removeView(leftView);
        }
        leftView = view;
        if (view != null) {
            addView(view, 0);
        }
    }

    /** A custom view takes the place of the title and subtitle. */
    public void setCustomView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        texts.setVisibility(view == null ? VISIBLE : GONE);
        if (view != null) {
            addView(view, indexOfChild(texts) + 1);
        }
    }

    public void setDisclosureEnabled(boolean enabled) {
        disclosure.setVisibility(enabled ? VISIBLE : GONE);
    }
}
