package com.telvizo.BritevanGuiSetup;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
   Provides the text from a Java Resource Bundle.
   This is for multi-language support.
   All the keys from the resource file are statically
   defined to reduce the possibility
   of syntactically erroneous key lookups.
<br><br>
   All localizable text can be accessed by the method
<p></p>
   public static String get(String key).
<br><br>
   Every occurrence of "%m" in a looked-up text is replaced
   by the current model name.
<br><br>
   The bundle "remoteGuiText" is loaded for the Swing default
   locale (JComponent.getDefaultLocale()) unless another locale
   is set with setLocale(). The usual resource bundle lookup
   applies, for example:
   <br><br>
   remoteGuiText_zh_CN.properties<br>
   remoteGuiText_zh.properties<br>
   remoteGuiText_en_US.properties<br>
   remoteGuiText.properties<BR>
 */


public final class Text
{
  private static ResourceBundle bundle;
     // Keys

  static {
    // use the Swing default locale until another one is set
    bundle = ResourceBundle.getBundle("remoteGuiText", JComponent.getDefaultLocale());
  }

  /**
   * Each value must match a key in the remoteGuiText bundle; a mismatch shows as a starred key
   * rather than an error.
   */
  public static final String KEY_ABOUT = "about";
  public static final String KEY_CANCEL = "cancel";
  public static final String KEY_COPYRIGHT = "copyright";
  public static final String KEY_DEBUG_AUTO_SCROLL = "debugAutoScroll";
  public static final String KEY_DEBUG_AUTO_SCROLL_TIP = "debugAutoScrollTip";
  public static final String KEY_DEBUG_GROUP = "debugGroup";
  public static final String KEY_DEBUG_INSTANCE = "debugInstance";
  public static final String KEY_DEBUG_KEYTIMING = "debugKeyTiming";
  public static final String KEY_DEBUG_LANGUAGE = "debugLanguage";
  public static final String KEY_DEBUG_LEVEL = "debugLevel";
  public static final String KEY_DEBUG_LEVEL_DEBUG = "debugLevelDebug";
  public static final String KEY_DEBUG_LEVEL_DEFAULT = "debugLevelDefault";
  public static final String KEY_DEBUG_LEVEL_ERROR = "debugLevelError";
  public static final String KEY_DEBUG_LEVEL_FATAL = "debugLevelFatal";
  public static final String KEY_DEBUG_LEVEL_INFO = "debugLevelInfo";
  public static final String KEY_DEBUG_LEVEL_WARN = "debugLevelWarn";
  public static final String KEY_DEBUG_SHOWFPS = "debugShowFps";
  public static final String KEY_DEBUG_TIMER = "debugTimer";
  public static final String KEY_DEBUG_USAGE = "debugUsage";
  public static final String KEY_ERROR_CANNOT_WRITE_FILE = "errorCannotWriteFile";
  public static final String KEY_ERROR_DOWNLOAD_FAILED = "errorDownloadFailed";
  public static final String KEY_ERROR_NO_JIMI_FILE = "errorNoJimiFile";
  public static final String KEY_ERROR_NO_XERCES_FILE = "errorNoXercesFile";
  public static final String KEY_ERROR_NOT_GUI_JAR = "errorNotGuiJar";
  public static final String KEY_ERROR_TITLE = "errorTitle";
  public static final String KEY_ERROR_UNABLE_TO_CONTINUE = "errorUnableToContinue";
  public static final String KEY_FILE_LOAD_DIALOG_TITLE = "fileLoadDialogTitle";
  public static final String KEY_FILE_SAVE_DIALOG_TITLE = "fileSaveDialogTitle";
  public static final String KEY_GUI_GROUP_TITLE = "guiGroupTitle";
  public static final String KEY_GUI_LABEL = "guiLabel";
  public static final String KEY_GUI_TIP = "guiTip";
  public static final String KEY_HELP = "help";
  public static final String KEY_INFO_TITLE = "infoTitle";
  public static final String KEY_INVALID_GUINAME = "invalidGuiName";
  public static final String KEY_INVALID_SERVERNAME = "invalidServerName";
  public static final String KEY_INVALID_SERVERPORT = "invalidServerPort";
  public static final String KEY_MESSAGE_DOWNLOADING = "messageDownloadingJar";
  public static final String KEY_MESSAGE_JAR_DOES_NOT_EXIST = "messageJarMissing";
  public static final String KEY_MESSAGE_JAR_FETCH = "messageJarFetch";
  public static final String KEY_MESSAGE_JIMI_DOES_NOT_EXIST = "messageJimiMissing";
  public static final String KEY_MESSAGE_XERCES_DOES_NOT_EXIST = "messageXercesMissing";
  public static final String KEY_MODEL_ANY = "modelAny";
  public static final String KEY_MODEL_BRITEVAN = "modelBritevan";
  public static final String KEY_MODEL_TITLE = "modelTitle";
  public static final String KEY_MODEL_TORO = "modelToro";
  public static final String KEY_OK = "ok";
  public static final String KEY_OUTPUT_OUT = "outputOut";
  public static final String KEY_OUTPUT_ERR = "outputErr";
  public static final String KEY_PROMPT_DOWNLOAD = "promptDownloadGui";
  public static final String KEY_PROMPT_RUN_ANYWAY = "promptRunAnyway";
  public static final String KEY_REMOTE_GUI_LAUNCHER_TITLE = "remoteGuiLauncherTitle";
  public static final String KEY_SERVER_GROUP_TITLE = "serverGroupTitle";
  public static final String KEY_SERVER_LABEL = "serverLabel";
  public static final String KEY_SERVER_PORT = "serverPort";
  public static final String KEY_SERVER_PORT_TIP = "serverPortTip";
  public static final String KEY_SERVER_TIP = "serverTip";
  public static final String KEY_SETUP_DIALOG_TITLE = "dialogTitle";
  public static final String KEY_UNABLE_RUN_GUI = "unableRunGui";
  public static final String KEY_USAGE = "usage";
  public static final String KEY_USAGE_TEXT = "usageText";
  public static final String KEY_VERSION = "version";    // generic
  public static final String KEY_VERSION_GUI = "versionGui";
  public static final String KEY_VERSION_LAUNCHER = "versionLauncher";
  /**
   * The value is used as the key exactly as spelled, so the resource file must use this spelling.
   */
  public static final String KEY_VERSION_SERVER = "versionSever";
  public static final String KEY_WARNING_LOCALHOST = "warningLocalHost";
  public static final String KEY_WARNING_TITLE = "warningTitle";
  public static final String KEY_WARNING_VERSION_MISMATCH = "warningVersionMismatch";

  public static final String MODEL_NUMBER_TOKEN = "%m";

  /**
   * This is resolved during class initialisation; it must stay after the static block that loads
   * the bundle, or get() would find no bundle and return null here.
   */
  public static String modelName = get(KEY_MODEL_ANY); // initial setting

   public static String getModelName() {
      return modelName;
    } // end of getModelName()

    /**
     * Changing the model name affects only later get() calls; texts already set on components keep
     * the old name.
     */
    public static void setModelName(String modelName) {
      Text.modelName = modelName;
    } // end of setModelName()



  /**
   * overrides the default locale of this class
   * @param locale a java.util.Locale
   */
  public static void setLocale(Locale locale) {
    System.out.println("Setting Locale to " + locale.getDisplayName());
    // A later locale change does not redo modelName or texts already fetched, and a missing bundle
    // makes getBundle throw MissingResourceException to the caller.
    bundle = ResourceBundle.getBundle("remoteGuiText", locale);
  }




  /**
   * Returns null only if no bundle is loaded; a missing key never throws, it returns the key
   * between "***--" and "--***" and prints a console line.
   */
  public static String get (String key) {
    String s = null;

    if (bundle == null) {
      return s; // null
    }

    try {
      s = bundle.getString(key);
    } catch (MissingResourceException e) {
      // report it on the console and
      // put the stars around the key
      System.out.println("Text.get() Key '" +
        key + "' not found");

      // the asterisks make the missing key apparent
      s = "***--" + key + "--***";
    }

    // substitute the model name for each model token
    int modelNumberIndex = s.indexOf(MODEL_NUMBER_TOKEN);
    // The search restarts from the start after each replacement, so a model name that itself holds
    // "%m" would loop forever. Example with model "Britevan": "Run %m" becomes "Run Britevan".
    while (modelNumberIndex >= 0) {
      int endIndex = modelNumberIndex + MODEL_NUMBER_TOKEN.length();
      String adjustedS = s.substring (0, modelNumberIndex) + modelName + s.substring (endIndex);
      s = adjustedS;
      modelNumberIndex = s.indexOf(MODEL_NUMBER_TOKEN);
    }

    return s;
  } // end of get()
} // end of localized text class
