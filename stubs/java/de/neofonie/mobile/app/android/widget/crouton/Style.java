// Stand-in for Crouton (de.neofonie.mobile.app.android.widget.crouton.Style, old package, not served), with
// the app's own ALERT_INPUT_FORM: a background colour and how long the message stays.
package de.neofonie.mobile.app.android.widget.crouton;

public class Style {
    public static final Style ALERT = new Style(0xffff4444, 3000);
    public static final Style CONFIRM = new Style(0xff99cc00, 3000);
    public static final Style INFO = new Style(0xff33b5e5, 3000);
    /** Validation messages of the input forms. */
    public static final Style ALERT_INPUT_FORM = new Style(0xffcc0000, 3000);

    final int backgroundColor;
    final int durationMillis;

    private Style(int backgroundColor, int durationMillis) {
        this.backgroundColor = backgroundColor;
        this.durationMillis = durationMillis;
    }
}
