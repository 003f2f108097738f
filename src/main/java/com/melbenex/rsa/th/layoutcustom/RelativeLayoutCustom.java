package com.melbenex.rsa.th.layoutcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of the forms that tells its listener when the soft keyboard opens or closes. With
 * the window resized for the keyboard, the layout gets clearly shorter than the tallest height seen
 * at the same width while the keyboard is up, and grows back when it goes away.
 */
public class RelativeLayoutCustom extends RelativeLayout {

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    /** Height loss that counts as a keyboard, in dp (more than a status or system bar). */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private OnSoftKeyboardListener listener;
    private int fullHeight;
    private boolean keyboardShown;

    public RelativeLayoutCustom(Context context) {
        super(context);
    }

    public RelativeLayoutCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // New width (first layout or rotation): start measuring again from this height.
            fullHeight = h;
            keyboardShown = false;
            return;
        }
        if (h > fullHeight) {
            fullHeight = h;
        }
        int minKeyboard = (int) (KEYBOARD_MIN_HEIGHT_DP * getResources().getDisplayMetrics().density);
        boolean shown = fullHeight - h > minKeyboard;
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onShown();
            } else {
                listener.onHidden();
            }
        }
    }
}
