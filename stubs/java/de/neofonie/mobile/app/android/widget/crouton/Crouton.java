// Stand-in for Crouton (de.neofonie.mobile.app.android.widget.crouton.Crouton, old package, not served):
// show() puts a coloured text bar at the top of the activity's content (replacing one still shown there)
// and removes it after the style's duration.
package de.neofonie.mobile.app.android.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class Crouton {
    private static final List<Crouton> SHOWN = new ArrayList<Crouton>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final CharSequence text;
    private final Style style;
    private TextView view;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private Crouton(Activity activity, CharSequence text, Style style) {
        this.activity = activity;
        this.text = text;
        this.style = style;
    }

    public static Crouton makeText(Activity activity, CharSequence text, Style style) {
        return new Crouton(activity, text, style);
    }

    /**
     * Unlike the Crouton library, which queues croutons and shows them one after another with
     * slide animations, this stub first removes any crouton still shown for the same activity and
     * then adds the new bar at once, without animation.
     */
    public void show() {
        clearCroutonsForActivity(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
        view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(style.backgroundColor);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        SHOWN.add(this);
        HANDLER.postDelayed(hideRunnable, style.durationMillis);
    }

    public static void cancelAllCroutons() {
        for (Crouton crouton : new ArrayList<Crouton>(SHOWN)) {
            crouton.hide();
        }
    }

    public static void clearCroutonsForActivity(Activity activity) {
        for (Crouton crouton : new ArrayList<Crouton>(SHOWN)) {
            if (crouton.activity == activity) {
                crouton.hide();
            }
        }
    }

    private void hide() {
        HANDLER.removeCallbacks(hideRunnable);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        SHOWN.remove(this);
    }
}
