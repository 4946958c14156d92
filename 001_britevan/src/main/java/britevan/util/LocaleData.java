package britevan.util;

import java.util.Locale;

/**
 * Display names of the locales the GUI offers.
 */
public class LocaleData {

    /**
     * Returns the name of locale l, given in the language of inLocale.
     */
    static String getDisplayName(final Locale l, final Locale inLocale) {
        // l must not be null; the name is computed on each call.
        return l.getDisplayName(inLocale);
    }
}
