package in.dortalin.activity.checkout;

/**
 * Payment flow settings. selectedTheme -1 means the callers' default theme.
 */
public class AppPreference {

    public static int selectedTheme = -1;

    /**
     * true: the payment flow returns straight to the calling screen, whose onActivityResult shows
     * the outcome, instead of showing a result screen of its own.
     */
    public boolean isOverrideResultScreen() {
        return true;
    }
}
