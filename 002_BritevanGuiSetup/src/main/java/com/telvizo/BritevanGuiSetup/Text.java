/*
 * Looks up user-facing strings by key in the resource bundle named "remoteGuiText", choosing the
 * locale's variant of each entry. One static bundle is shared by every caller. It is loaded when
 * the class is first used, and setLocale can replace it later. Strings fetched before a locale
 * change keep their old language, so callers must fetch text again to show the new locale.
 */
package com.telvizo.BritevanGuiSetup;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Every member is static, so callers use Text.get(...) and Text.setLocale(...) without creating an
 * instance.
 */
public final class Text
{
    /**
     * Each constant's value must match a key in the bundle's properties files. A constant with no
     * matching entry still compiles, but get returns the placeholder for it.
     */
    public static final String KEY_CANCEL                     = "cancel";
    public static final String KEY_DEBUG_AUTO_SCROLL          = "debugAutoScroll";
    public static final String KEY_DEBUG_AUTO_SCROLL_TIP      = "debugAutoScrollTip";
    public static final String KEY_DEBUG_GROUP              = "debugGroup";
    public static final String KEY_DEBUG_KEYTIMING            = "debugKeyTiming";
    public static final String KEY_DEBUG_LANGUAGE             = "debugLanguage";
    public static final String KEY_DEBUG_LEVEL                = "debugLevel";
    public static final String KEY_DEBUG_LEVEL_DEBUG          = "debugLevelDebug";
    public static final String KEY_DEBUG_LEVEL_DEFAULT        = "debugLevelDefault";
    public static final String KEY_DEBUG_LEVEL_ERROR          = "debugLevelError";
    public static final String KEY_DEBUG_LEVEL_FATAL          = "debugLevelFatal";
    public static final String KEY_DEBUG_LEVEL_INFO           = "debugLevelInfo";
    public static final String KEY_DEBUG_LEVEL_WARN           = "debugLevelWarn";
    public static final String KEY_DEBUG_SHOWFPS              = "debugShowFps";
    public static final String KEY_DEBUG_TIMER                = "debugTimer";
    public static final String KEY_ERROR_CANNOT_WRITE_FILE    = "errorCannotWriteFile";
    public static final String KEY_ERROR_DOWNLOAD_FAILED      = "errorDownloadFailed";
    public static final String KEY_ERROR_NO_JIMI_FILE         = "errorNoJimiFile";
    public static final String KEY_ERROR_NOT_GUI_JAR          = "errorNotGuiJar";
    public static final String KEY_ERROR_TITLE                = "errorTitle";
    public static final String KEY_ERROR_UNABLE_TO_CONTINUE   = "errorUnableToContinue";
    public static final String KEY_FILE_LOAD_DIALOG_TITLE     = "fileLoadDialogTitle";
    public static final String KEY_FILE_SAVE_DIALOG_TITLE     = "fileSaveDialogTitle";
    public static final String KEY_GUI_GROUP_TITLE            = "guiGroupTitle";
    public static final String KEY_GUI_LABEL                  = "guiLabel";
    public static final String KEY_GUI_TIP                    = "guiTip";
    public static final String KEY_INFO_TITLE                 = "infoTitle";
    public static final String KEY_INVALID_GUINAME            = "invalidGuiName";
    public static final String KEY_INVALID_SERVERNAME         = "invalidServerName";
    public static final String KEY_MESSAGE_DOWNLOADING        = "messageDownloadingJar";
    public static final String KEY_MESSAGE_JAR_DOES_NOT_EXIST = "messageJarMissing";
    public static final String KEY_MESSAGE_JAR_FETCH          = "messageJarFetch";
    public static final String KEY_MESSAGE_JIMI_DOES_NOT_EXIST= "messageJimiMissing";
    public static final String KEY_OK                         = "ok";
    public static final String KEY_OUTPUT_OUT                 = "outputOut";
    public static final String KEY_OUTPUT_ERR                 = "outputErr";
    public static final String KEY_PROMPT_DOWNLOAD            = "promptDownloadGui";
    public static final String KEY_PROMPT_RUN_ANYWAY          = "promptRunAnyway";
    public static final String KEY_SERVER_GROUP_TITLE         = "serverGroupTitle";
    public static final String KEY_SERVER_LABEL               = "serverLabel";
    public static final String KEY_SERVER_TIP                 = "serverTip";
    public static final String KEY_SETUP_DIALOG_TITLE         = "dialogTitle";
    public static final String KEY_USAGE                      = "usage";
    public static final String KEY_VERSION                    = "version";
    public static final String KEY_VERSION_GUI                = "versionGui";
    public static final String KEY_VERSION_SERVER             = "versionSever";
    public static final String KEY_WARNING_LOCALHOST          = "warningLocalHost";
    public static final String KEY_WARNING_TITLE              = "warningTitle";
    public static final String KEY_WARNING_VERSION_MISMATCH   = "warningVersionMismatch";

    /**
     * This runs during class initialization with the default locale Swing gives new components. If
     * getBundle finds no "remoteGuiText" bundle it throws MissingResourceException, and the first
     * use of Text fails.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("remoteGuiText", JComponent.getDefaultLocale());

    /**
     * This swaps the shared bundle, so only later get calls see the new locale. A null locale
     * throws NullPointerException at getDisplayName, before the bundle is replaced.
     */
    public static void setLocale(Locale locale)
    {
        System.out.println("Setting Locale to " + locale.getDisplayName());
        // Standard bundle lookup falls back to more general variants, and then to the base bundle,
        // when no exact match for the locale exists.
        bundle = ResourceBundle.getBundle("remoteGuiText", locale);
    }

    /**
     * Returns the localized string for key. A missing key does not throw; it gives a visibly
     * marked placeholder and logs the miss to standard output.
     */
    public static String get(String key)
    {
        String s = null;

        if (null == bundle)
            return s;

        try {
            // getString also searches parent bundles and throws MissingResourceException only when
            // no bundle in the chain has the key. A null key raises NullPointerException, which is
            // not caught here.
            s = bundle.getString(key);
        } catch (MissingResourceException e) {
            System.out.println("Text.get() Key '"+key+"' not found");
            // For example, a missing "ok" entry yields "***--ok--***". The gap then shows on
            // screen instead of leaving a blank label.
            s = "***--"+key+"--***";
        }

        return s;
    }
}
