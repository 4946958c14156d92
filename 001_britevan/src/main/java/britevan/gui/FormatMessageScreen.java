/*
 * Formats a media card after the user confirms, then shows the result. Installing the screen
 * pushes a ConfirmMessageScreen; its exit callback either runs format or records an abort. format
 * finds the device file, refuses a mounted card, runs the format process and sets mode from its
 * exit code. setExitMessageScreen then turns that mode into a result message with $CARDTYPE$ and,
 * on failure, $OUTPUT$ filled in. The inner confirm screen writes mode directly, so both classes
 * share it.
 */
package britevan.gui;

import britevan.util.FileSystemHelper;
import britevan.util.LogManager;
import britevan.util.Logger;
import britevan.util.Resources;
import britevan.util.StorageDevice;
import britevan.util.SystemProcess;
import britevan.util.Text;
import britevan.util.TextMessage;

public class FormatMessageScreen extends MessageScreen
{
	/**
	 * A deviceType of 0 selects the PCMCIA name and mount directory; any other value is treated as
	 * CF.
	 */
	private int deviceType = -1;
	private String deviceName = "";
	private static final Logger logger =
			LogManager.getLogger(FormatMessageScreen.class);
	private final static Resources systemResources = Resources.getResources("britevan.system");

	//~ Static fields/initializers ========================================================================================

	public static final int MODE_CONFIRM = 0;
	/**
	 * mode moves from CONFIRM to PENDING, then to SUCCESS, FAILURE or ABORT, and finally to EXIT.
	 */
	public static final int MODE_ABORT = 1;
	public static final int MODE_SUCCESS = 2;
	public static final int MODE_FAILURE = 3;
	public static final int MODE_EXIT = 4;
	public static final int MODE_PENDING = 5;

	//~ Instance fields ===================================================================================================

	int mode = MODE_CONFIRM;
	private ScreenManager sm;

	//~ Constructors ======================================================================================================

	public FormatMessageScreen(final String message, final boolean buffered, final int type, 
							   final int deviceType)
	{
		super(message, buffered, type, -1);
		this.deviceType = deviceType;
		deviceName = (deviceType == 0) ? Text.PCMCIA : Text.CF;
	}

	//~ Methods ===========================================================================================================

	public void installScreen(final ScreenManager sm)
	{
		// sm must be stored before launchConfirmScreen runs, because that method pushes onto it.
		this.sm = sm;
		super.installScreen(sm);
		launchConfirmScreen();
	}

	private void launchConfirmScreen()
	{
		// The arguments 2 and 30 become the confirm screen's type and timeout.
		ConfirmMessageScreen confirmScreen = new ConfirmMessageScreen(this,
				TextMessage.MEDIA_CARD_FORMAT_CONFIRM,
				2, 30);

		sm.pushScreen(confirmScreen);
	}

	public void setExitMessageScreen(final SystemProcess sp)
	{
		String message = null;
        // The card name is registered before the message is chosen, so any outcome text can
        // include it.
        getHTMLRenderer().addVariableReplacment("$CARDTYPE$", deviceName);
		switch(mode)
		{
            case MODE_ABORT:
				message = TextMessage.MEDIA_CARD_FORMAT_ABORT;
				break;

			case MODE_SUCCESS:
				message = TextMessage.MEDIA_CARD_FORMAT_SUCCESS;
				break;

			case MODE_FAILURE:
                if(sp != null)
                {
                    // On failure, the process output is shown if a process ran. A failure without
                    // a process, such as a mounted card, gets an empty $OUTPUT$.
                    getHTMLRenderer().addVariableReplacment("$OUTPUT$", sp.getOutputAsHTML());
                }
                else
                {
                    getHTMLRenderer().addVariableReplacment("$OUTPUT$", "");
                }
				message = TextMessage.MEDIA_CARD_FORMAT_FAILURE;
				break;

			// For any other mode the message stays null.
			default:
				break;
		}

		// Whatever the outcome, mode becomes MODE_EXIT and the type is set to 0.
		mode = MODE_EXIT;
		setType(0);
		setMessage(message);
	}

	public void format()
	{
		try
		{
			String devFile = FileSystemHelper.determineDevice(deviceType);

			// if no device file, abort.
			if(devFile == null)
			{
				mode = MODE_ABORT;
				setExitMessageScreen(null);
				return;
			}

			String mountDir = (deviceType == 0)
					? systemResources.getString("mount.directory.pcmcia")
					: systemResources.getString("mount.directory.cf");

			StorageDevice sd = new StorageDevice(devFile, mountDir);

			// Formatting runs only on an unmounted card; a mounted card is reported as a failure
			// with no output.
			if(!sd.isMounted())
			{
				try
				{
					SystemProcess sp = sd.format();

					// Exit code 0 counts as success; any other code shows the failure message with
					// the process output.
					if(sp.getExitCode() == 0)
					{
						mode = MODE_SUCCESS;
						setExitMessageScreen(sp);
					} else
					{
						mode = MODE_FAILURE;
						setExitMessageScreen(sp);
					}
				} catch(Exception e)
				{
					// If the format call throws, the error is only logged: mode keeps its previous
					// value and no exit message is set.
					logger.error("FormatButton.press():format()", e);
				}
			}
			else
			{
				mode = MODE_FAILURE;
				setExitMessageScreen(null);
			}
		} catch(Exception e)
		{
			logger.error("format()", e);
		}
	}

	//~ Inner Classes =====================================================================================================

	static class ConfirmMessageScreen extends MessageScreen
		implements MessageScreenListener
	{
		String prompt;
		private final FormatMessageScreen ms;

		/**
		 * title is kept as the prompt. The message starts empty and is set in installScreen once
		 * the renderer knows $CARDTYPE$.
		 */
		public ConfirmMessageScreen(final FormatMessageScreen ms, final String title, final int type, 
			final int timeout)
		{
			super("", true, type, timeout);
			this.ms = ms;
			this.prompt = "";
			this.prompt = title;
			addListener(this);
		}

		//~ Methods ===========================================================================================================

		public void messageScreenExit(final int mode)
		{
			// Exit mode 2 is treated as confirmation and starts formatting; any other exit mode
			// records an abort.
			if(mode == 2)
			{
				ms.mode = MODE_PENDING;
				ms.format();
			} else
			{
				ms.mode = MODE_ABORT;
				ms.setExitMessageScreen(null);
			}
		}

		public void installScreen(ScreenManager s)
		{
			super.installScreen(s);
            // The replacement is registered before setMessage so that $CARDTYPE$ in the prompt
            // gets filled in.
            getHTMLRenderer().addVariableReplacment("$CARDTYPE$", ms.deviceName);
			setMessage(prompt);
		}
	}
}
