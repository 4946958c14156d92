/*
 * Looks up user-facing text in the britevan.textmessages resource bundle and exposes each message
 * as a public static constant. The bundle is loaded once, during class initialization. Each
 * constant is then filled in declaration order by calling get with its key, so every lookup runs
 * when the class first loads and never runs again. A key that the bundle lacks does not throw; it
 * yields a marked copy of the key, so a missing entry shows up in the UI as visible text.
 */
package britevan.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * centralized repository for all textual messages that are exposed to users
 * 
 */
public class TextMessage
{
  /* Initialize the resource bundle. */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("britevan.textmessages");

  /**
   * Returns the bundle's string for the key, or a placeholder when the key is absent. Only
   * MissingResourceException is caught. A null key, or a value that is not a String, still throws
   * out of this method. Thrown during static initialization, that becomes an
   * ExceptionInInitializerError for the whole class.
   */
  public static String get(String key) {
    // The null start is always overwritten, either by the lookup or by the placeholder in the
    // catch block.
    String localizedString = null;
    try {
      // This depends on bundle being declared above every constant: static fields initialize top
      // to bottom, so a constant placed above bundle would call this line with bundle still null.
      localizedString = bundle.getString(key);
    } catch (MissingResourceException e) {
      // The key is wrapped in markers so the gap stands out on screen, for example a missing "yes"
      // yields ***--yes--***.
      String errorText = "***--" + key + "--***";
      localizedString = errorText;
    }
    // The result is never null, so the constants below can be concatenated or displayed without
    // null checks.
    return localizedString;
  }

  /** Generic Words */
  public static final String SUCCESS           = get("success");
  /**
   * Each constant holds the text resolved once at class load, so changing the default locale later
   * does not change these values.
   */
  public static final String FAILURE           = get("failure");
  public static final String ABORTED           = get("aborted");

  /** Yes/No answers */
  public static final String YES               = get("yes");
  /**
   * Resolved like every other constant, so YES and NO show the placeholder rather than throwing if
   * their keys are missing.
   */
  public static final String NO                = get("no");

  /* The names of the media */
  public static final String PCMCIA            = get("media.pcmcia");
  /**
   * Media display names are looked up from the bundle like the messages, so they can differ per
   * locale.
   */
  public static final String CF                = get("media.cf");

  /* General */
  public static final String FEATURE_NOT_IMPLEMENTED = get("featureNotImplemented");

  /* Media messages */
  public static final String MEDIA_CARD_FORMAT_CONFIRM = get("media.card.format.confirm");
  /**
   * Keys must match entries in the britevan.textmessages bundle exactly; a typo only shows up as the
   * asterisk-marked key text at run time.
   */
  public static final String MEDIA_CARD_FORMAT_FAILURE = get("media.card.format.failure");
  /**
   * The format messages cover confirm, failure, success and abort, and each needs its own key in
   * the bundle.
   */
  public static final String MEDIA_CARD_FORMAT_SUCCESS = get("media.card.format.success");
  public static final String MEDIA_CARD_FORMAT_ABORT   = get("media.card.format.abort");

  /**
   * The data-save group adds pending, overwrite-prompt and not-supported texts alongside abort,
   * failure and success.
   */
  public static final String MEDIA_DATA_SAVE_PENDING   = get("media.data.save.pending");
  public static final String MEDIA_DATA_SAVE_ABORT     = get("media.data.save.abort");
  public static final String MEDIA_DATA_SAVE_FAILURE   = get("media.data.save.failure");
  public static final String MEDIA_DATA_SAVE_SUCCESS   = get("media.data.save.success");
  public static final String MEDIA_DATA_SAVE_PROMPT_OVERWRITE = get("media.data.save.promptOverwrite");
  public static final String MEDIA_DATA_SAVE_NOT_SUPPORTED     = get("media.data.save.notSupported");

  /**
   * The screen-save keys mirror the data-save keys under media.screen instead of media.data,
   * without a not-supported entry.
   */
  public static final String MEDIA_SCREEN_SAVE_PENDING   = get("media.screen.save.pending");
  public static final String MEDIA_SCREEN_SAVE_ABORT     = get("media.screen.save.abort");
  public static final String MEDIA_SCREEN_SAVE_FAILURE   = get("media.screen.save.failure");
  public static final String MEDIA_SCREEN_SAVE_SUCCESS   = get("media.screen.save.success");
  public static final String MEDIA_SCREEN_SAVE_PROMPT_OVERWRITE  = get("media.screen.save.promptOverwrite");

  /**
   * The capture-failure text has its own key, separate from the screen-save failure above.
   */
  public static final String MEDIA_SCREEN_CAPTURE_FAILURE = get("media.screen.capture.failure");

  /* Timebase adjustment messages */
  public static final String ADJUSTMENT_GPS            =  get("system.service.timebaseadjustment.gpsSetting");
  /**
   * Both timebase texts live under the system.service.timebaseadjustment prefix in the bundle.
   */
  public static final String ADJUSTMENT_SETUP          = get("system.service.timebaseadjustment.setup");

  /* Battery Recondition */
  public static final String BATTERY_RECONDITION       = get("system.stats.battery.recondition");

  /* Upgrade Firmware Text Messages */
  public static final String UPGRADE_FIRMWARE_CONFIRM                     = get("upgrade.firmware.confirm");
  /**
   * The firmware upgrade texts share the upgrade.firmware key prefix and are split into status,
   * summary, task and subtask groups.
   */
  public static final String UPGRADE_FIRMWARE_ABORT                       = get("upgrade.firmware.abort");
  public static final String UPGRADE_FIRMWARE_STATUS                      = get("upgrade.firmware.status");
  public static final String UPGRADE_FIRMWARE_STATUS_START                = get("upgrade.firmware.status.start");
  public static final String UPGRADE_FIRMWARE_STATUS_COMPLETED            = get("upgrade.firmware.status.completed");
  public static final String UPGRADE_FIRMWARE_STATUS_TASK_UNSUPPORTED     = get("upgrade.firmware.status.unsupportedTask");
  public static final String UPGRADE_FIRMWARE_STATUS_PENDING              = get("upgrade.firmware.status.pending");
  public static final String UPGRADE_FIRMWARE_STATUS_CURRENT              = get("upgrade.firmware.status.current");
  public static final String UPGRADE_FIRMWARE_STATUS_NONE                 = get("upgrade.firmware.status.none");
  /**
   * Summary texts have a base key plus success, failure and noUpdates variants, each a separate
   * bundle entry.
   */
  public static final String UPGRADE_FIRMWARE_STATUS_SUMMARY              = get("upgrade.firmware.status.summary");
  public static final String UPGRADE_FIRMWARE_STATUS_SUMMARY_SUCCESS      = get("upgrade.firmware.status.summary.success");
  public static final String UPGRADE_FIRMWARE_STATUS_SUMMARY_FAILURE      = get("upgrade.firmware.status.summary.failure");
  public static final String UPGRADE_FIRMWARE_STATUS_SUMMARY_NO_UPDATES   = get("upgrade.firmware.status.summary.noUpdates");
  /**
   * The key suffixes use camelCase, such as unsupportedTask and ramDisk, and must match the
   * bundle's case exactly.
   */
  public static final String UPGRADE_FIRMWARE_CYCLE                       = get("upgrade.firmware.cycle");
  public static final String UPGRADE_FIRMWARE_SUMMARY_ERRORS              = get("upgrade.firmware.summary.errors");
  public static final String UPGRADE_FIRMWARE_SUMMARY_ERROR_COUNT         = get("upgrade.firmware.summary.error.count");
  public static final String UPGRADE_FIRMWARE_TITLE                       = get("upgrade.firmware.title");
  /**
   * KERNEL, RAMDISK and FLASH are resolved from separate keys, each needing its own bundle entry.
   */
  public static final String UPGRADE_FIRMWARE_KERNEL                      = get("upgrade.firmware.kernel");
  public static final String UPGRADE_FIRMWARE_RAMDISK                     = get("upgrade.firmware.ramDisk");
  public static final String UPGRADE_FIRMWARE_FLASH                       = get("upgrade.firmware.flash");
  public static final String UPGRADE_FIRMWARE_TASK_SUCCESS                = get("upgrade.firmware.task.success");
  public static final String UPGRADE_FIRMWARE_TASK_SUCCESS_WITH_ERRORS    = get("upgrade.firmware.task.successWithErrors");
  public static final String UPGRADE_FIRMWARE_TASK_FAILURE                = get("upgrade.firmware.task.failure");
  public static final String UPGRADE_FIRMWARE_TASK_PLATFORM_UNSUPPORTED   = get("upgrade.firmware.task.platformUnsupported");
  public static final String UPGRADE_FIRMWARE_TASK_NO_UPDATE              = get("upgrade.firmware.task.noUpdate");
  public static final String UPGRADE_FIRMWARE_TASK_UPDATING               = get("upgrade.firmware.task.updating");


  /* Subtask data */
  public static final String UPGRADE_FIRMWARE_FLASH_UPGRADE_EXIT_CODE     = get("upgrade.firmware.flash.upgrade.exitCode");
  /**
   * The standby subtask texts use the upgrade.firmware.standby prefix, shared with the
   * initialization and state groups below.
   */
  public static final String UPGRADE_FIRMWARE_STANDBY_UPGRADE_LOADING     = get("upgrade.firmware.standby.upgrade.loading");
  public static final String UPGRADE_FIRMWARE_STANDBY_ABORT_TIMEOUT       = get("upgrade.firmware.standby.abort.timeout");
  public static final String UPGRADE_FIRMWARE_STANDBY_ABORT_INIT_ERROR    = get("upgrade.firmware.standby.abort.initError");
  public static final String UPGRADE_FIRMWARE_STANDBY_ABORT_NOT_ON_AC_POWER = get("upgrade.firmware.standby.abort.notOnACPower");

  /**
   * The settings confirmations sit under screen.system.settings rather than the media prefixes
   * above.
   */
  public static final String SCREEN_SYSTEM_SETTINGS_DELETE_CONFIRM = get("screen.system.settings.delete.confirm");
  public static final String SCREEN_SYSTEM_SETTINGS_SAVE_CONFIRM  = get("screen.system.settings.save.confirm");

  /**
   * These confirm keys have no media prefix and are separate from the media.data and media.screen
   * messages.
   */
  public static final String DATA_SAVE_CONFIRM                    = get("data.save.confirm");
  public static final String SCREEN_SAVE_CONFIRM                  = get("screen.save.confirm");

  /* Upgrade Initialization Messages */
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE                 = get("upgrade.firmware.standby.initialize");
  /**
   * The initialization messages use the longer upgrade.firmware.standby.initialize prefix, and the
   * timeout texts nest one level deeper.
   */
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_TIMEOUT         = get("upgrade.firmware.standby.initialize.timeout");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_TIMEOUT_ABORT   = get("upgrade.firmware.standby.initialize.timeout.abort");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_TIMEOUT_OVERRIDE= get("upgrade.firmware.standby.initialize.timeout.override");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_ABORT           = get("upgrade.firmware.standby.initialize.abort");
  /**
   * The power and timeout abort message texts are separate entries from the plain initialize.abort
   * text.
   */
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_ABORT_MESSAGE_POWER = get("upgrade.firmware.standby.initialize.abort.message.power");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_ABORT_MESSAGE_TIMEOUT = get("upgrade.firmware.standby.initialize.abort.message.timeout");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_PENDING         = get("upgrade.firmware.standby.initialize.pending");
  public static final String UPGRADE_FIRMWARE_STANDBY_INITIALIZE_COMPLETE        = get("upgrade.firmware.standby.initialize.complete");

  /* Upgrade Standby State Messages */
  public static final String UPGRADE_FIRMWARE_STANDBY_STATE_POWER    = get("upgrade.firmware.standby.state.power");
  /**
   * The constant is named T1, but its key ends in backhaul, so search the bundle by the key and
   * not by the name.
   */
  public static final String UPGRADE_FIRMWARE_STANDBY_STATE_T1    = get("upgrade.firmware.standby.state.backhaul");
  public static final String UPGRADE_FIRMWARE_STANDBY_STATE_DRAGONFLY      = get("upgrade.firmware.standby.state.dragonfly");

  /**
   * The help texts are resolved at class load like the rest, under the help prefix.
   */
  public static final String HELP_NO_TOPIC_HELP = get("help.no.topic.help");
  public static final String HELP_NO_PAGE_FOUND = get("help.no.page.found");
}
