/*
 * Sets text size, text colour and typeface on TextViews according to the language code stored by
 * SharedPreferencesUtil: English gets a smaller size and any other language a larger one. Every
 * sizing method reads the preference again on each call, so a language change applies the next
 * time a view is styled. Typefaces are read from the assets folder only on first request and kept
 * in static fields shared by all callers for the life of the process. The colour-setting methods
 * choose between the home_title and black colour resources, and they treat an EditText separately
 * from other text views.
 */
package com.melbenex.rsa.th.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.melbenex.rsa.th.ford.R;

public class FontManager {

    /**
     * Maps each bundled font to its path inside the assets folder, and CreateTypeface passes that
     * path to Typeface.createFromAsset.
     */
    private enum TypeFace {
        UNIVERS_57_CONDENSED("font/univers_57_condensed.ttf"),
        UNIVERS_67_CONDENSED_BOLD("font/univers_67_condensed_bold.ttf"),
        ANTENNA_BOLD("font/Antenna-Bold.otf"),
        SUPERSTORE_BOLD("font/Superstore.Bold.ttf");
        private String fontPath;

        TypeFace(String fontPath) {
            this.fontPath = fontPath;
        }

        public String getFontPath() {
            return fontPath;
        }
    }

    /**
     * Process-wide caches that the getters below fill on first use, so each asset font is read
     * once and the same instance is returned afterwards.
     */
    private static Typeface UNIVERS_57_CONDENSED;
    private static Typeface UNIVERS_67_CONDENSED_BOLD;
    private static Typeface ANTENNA_BOLD;
    private static Typeface SUPERSTORE_BOLD;

    /**
     * Reads and parses the font file from assets on every call. The getters call it only while
     * their cache field is still null.
     */
    private static Typeface CreateTypeface(Context context, TypeFace type) {
        return Typeface.createFromAsset(context.getAssets(), type.getFontPath());
    }

    /**
     * Same as the three-argument form with blackColor false, so a non-EditText view ends up in the
     * home_title colour.
     */
    public static void setFontSizeInfomationBlanks(Context context, TextView view) {
        setFontSizeInfomationBlanks(context, view, false);
    }


    /**
     * Forwards with defaultColor false, so the blackColor flag decides the colour of any view that
     * is not an EditText.
     */
    public static void setFontSizeInfomationBlanks(Context context, TextView view, boolean blackColor) {
        setFontSizeInfomationBlanks(context, view, blackColor, false);
    }

    /**
     * English text gets 12sp and text in any other stored language gets 20sp. An EditText always
     * gets a home_title hint and black text, whatever the flags say. For other views, defaultColor
     * true keeps their existing colour; otherwise blackColor chooses black over home_title.
     * Example: a TextView with (false, false) in a non-English language ends up at 20sp in
     * home_title.
     */
    public static void setFontSizeInfomationBlanks(Context context,
                                                   TextView view, boolean blackColor, boolean defaultColor) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // EditText is tested first, so the colour flags never affect an input field.
        if (view instanceof EditText) {
            ((EditText) view).setHintTextColor(context.getResources().getColor(R.color.home_title));
            ((EditText) view).setTextColor(context.getResources().getColor(R.color.black));
        } else if (!defaultColor) {
            if (!blackColor) {
                view.setTextColor(context.getResources().getColor(R.color.home_title));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Button text gets 16sp for English and 18sp otherwise; the colour is left unchanged.
     */
    public static void setFontSizeButton(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * Banner text is much larger outside English: 12sp against 19sp, with the colour untouched.
     */
    public static void setMDCTextBannerFontSizeButton(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
    }

    /**
     * 14sp for English and 20sp otherwise, size only.
     */
    public static void setBigFontSizeButton(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * 15sp for English and 24sp otherwise. An EditText is coloured as in
     * setFontSizeInfomationBlanks. Every other view is always recoloured, with blackColor choosing
     * between black and home_title, and there is no option to keep its current colour.
     */
    public static void setFontSizeSubMenu(Context context, TextView view, boolean blackColor) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        if (view instanceof EditText) {
            ((EditText) view).setHintTextColor(context.getResources().getColor(R.color.home_title));
            ((EditText) view).setTextColor(context.getResources().getColor(R.color.black));
        } else if (!blackColor)
            view.setTextColor(context.getResources().getColor(R.color.home_title));
        else
            view.setTextColor(context.getResources().getColor(R.color.black));
    }

    /**
     * Uses the same 12/20sp sizes as the blanks methods but never changes the colour.
     */
    public static void setFontSizeInfomationLabel(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * Delegates with black_color false, which gives home_title text.
     */
    public static void setFontSmallSizeInfomationBlanks(Context context, TextView view) {
        setFontSmallSizeInfomationBlanks(context, view, false);
    }

    /**
     * 10sp for English and 15sp otherwise. The text colour is always set, even on an EditText, and
     * the hint colour is not changed.
     */
    public static void setFontSmallSizeInfomationBlanks(Context context, TextView view, boolean black_color) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        if (black_color) {
            view.setTextColor(context.getResources().getColor(R.color.black));
        } else view.setTextColor(context.getResources().getColor(R.color.home_title));
    }

    /**
     * 12sp for English and 20sp otherwise, size only.
     */
    public static void setFontSizeInfomationBlanksButton(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * 15sp for English and 25sp otherwise, size only.
     */
    public static void setFontSizeInfomationBlanksCallCenter(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
    }

    /**
     * 13sp for English and 20sp otherwise, size only.
     */
    public static void setFontSmallSizeInfomationCallCenter(Context context, TextView view) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
    }

    /**
     * Returns Antenna Bold when the stored language is English and Superstore Bold for any other
     * language, loading each font on first use and then returning the cached instance.
     */
    public static Typeface GET_TYPEFACE_UNIVERS_57_CONDENSED(Context context) {
        String _langCode = SharedPreferencesUtil.getSelectedLanguage(context);
        if (_langCode.equals(ConstantsUtil.LANGUAGE_CODE.ENGLISH.toString())) {
            // ANTENNA_BOLD is shared with GET_ANTENA_BOLD, so whichever method runs first loads it
            // and the other reuses it.
            if (ANTENNA_BOLD == null) {
                ANTENNA_BOLD = CreateTypeface(context, TypeFace.ANTENNA_BOLD);
            }
            return ANTENNA_BOLD;
        } else {
            if (SUPERSTORE_BOLD == null) {
                SUPERSTORE_BOLD = CreateTypeface(context, TypeFace.SUPERSTORE_BOLD);
            }
            return SUPERSTORE_BOLD;
        }

    }

    /**
     * Ignores the language and always returns Antenna Bold from the same cache field.
     */
    public static Typeface GET_ANTENA_BOLD(Context context) {
        if (ANTENNA_BOLD == null) {
            ANTENNA_BOLD = CreateTypeface(context, TypeFace.ANTENNA_BOLD);
        }
        return ANTENNA_BOLD;
    }

    /**
     * Delegates entirely, so it returns the same language-dependent font as
     * GET_TYPEFACE_UNIVERS_57_CONDENSED: Antenna Bold for English and Superstore Bold otherwise.
     */
    public static Typeface GET_TYPEFACE_UNIVERS_67_CONDENSED_BOLD(Context context) {
        return FontManager.GET_TYPEFACE_UNIVERS_57_CONDENSED(context);
    }


}
