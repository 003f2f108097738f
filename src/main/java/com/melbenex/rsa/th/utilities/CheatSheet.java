/*
 * Shows a view's label as a short toast placed next to the view on long press. Each setup overload
 * installs a long-click listener that takes its text from the content description, a string
 * resource or a given sequence. remove clears that listener, and showCheatSheet works out where
 * the toast goes.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {
    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    public static void setup(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showCheatSheet(view, view.getContentDescription());
            }
        });
    }


    public static void setup(View view, int titleId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return showCheatSheet(view, view.getContext().getString(titleId));
            }
        });
    }


    public static void setup(View view, CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return showCheatSheet(view, text);
            }
        });
    }

    public static void remove(View view) {
        view.setOnLongClickListener(null);
    }

    /**
     * Returns false for null or empty text, so no toast appears and the long click is not
     * consumed.
     */
    private static boolean showCheatSheet(View view, CharSequence message) {
        if (TextUtils.isEmpty(message)) return false;

        final int[] screenPos = new int[2];  // origin is device display
        final Rect displayFrame = new Rect();  // includes decorations (e.g. status bar)
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        // The horizontal offset is measured from the screen centre. A view at x=100 with width 200
        // on a 1080-px screen has its centre at 200, which gives an offset of 200-540=-340.
        final int viewCenterX = screenPos[0] + viewWidth/2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 48 dp converted to pixels, for example 96 px at density 2.
        final int estimatedToastHeight = (int)(ESTIMATED_TOAST_HEIGHT_DIPS *
                            context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // A view whose top lies within one toast height of the screen top has no room above it, so
        // the toast goes below.
        boolean showBelow = screenPos[1] < estimatedToastHeight;
        // Below the view, the y offset is the view's top measured from the visible frame plus the
        // view's height. Above it, bottom gravity with displayFrame.bottom minus the view's top
        // puts the toast's bottom edge at the view's top.
        if (showBelow) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - screenWidth / 2,
                    displayFrame.bottom - screenPos[1]);
        }

        cheatSheet.show();
        return true;
    }
}
